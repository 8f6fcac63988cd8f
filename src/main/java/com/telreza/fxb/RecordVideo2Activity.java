package com.telreza.fxb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telreza.common.util.F;

import java.io.File;

/**
 * 录制DM单视频：用相机录到 DMMAKE_VIDEO_PATH/VID_DM_MAKE.mp4，录好后以1002返回
 */
public class RecordVideo2Activity extends Activity {

	private static final int REQUEST_PUBLISH_CODE = 1002;
	private File videoFile = new File(F.DMMAKE_VIDEO_PATH + "VID_DM_MAKE.mp4");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			videoFile.getParentFile().mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && videoFile.exists()) {
			setResult(REQUEST_PUBLISH_CODE, new Intent());
		}
		finish();
	}
}
