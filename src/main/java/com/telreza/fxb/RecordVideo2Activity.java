/*
 * Launches the system video camera once and copies the recorded clip from its content URI into a
 * fixed file, overwriting any earlier recording. The activity finishes whether or not the copy
 * worked.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.telreza.common.util.F;
import com.telreza.common.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录制DM单视频：用相机录制，录好的视频存为 DMMAKE_VIDEO_PATH/VID_DM_MAKE.mp4，以1002返回
 */
public class RecordVideo2Activity extends Activity {

	private static final int REQUEST_PUBLISH_CODE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state means the activity was recreated while the camera was still open, so
		// launching it again would start a second capture.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, or one that returns no content URI, skips straight to finish
		// without setting a result.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			File file = new File(F.DMMAKE_VIDEO_PATH + "VID_DM_MAKE.mp4");
			file.getParentFile().mkdirs();
			try (InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				setResult(REQUEST_PUBLISH_CODE, new Intent());
			} catch (Exception e) {
				T.showShort(this, "视频保存失败");
			}
		}
		finish();
	}
}
