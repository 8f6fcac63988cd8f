/*
 * Collects feedback as text, one picture and one voice recording, keeping each as a draft through
 * SharePreferenceUtil and reloading them in onCreate. The picture popup hands off to
 * CameraAndAlbum, and the result comes back in onActivityResult. The voice button toggles a
 * RecordUtil between starting and stopping. Submitting only stores the text, after it passes the
 * empty check.
 */
package com.telreza.fxb;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;

import com.img.task.PicUtil;
import com.telreza.app.PushApplication;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.common.util.VerificationUtil;
import com.voice.util.RecordUtil;
import com.homelink.kxd.R;

import java.io.IOException;

/**
 * 意见反馈：文字、图片、语音，草稿存于 SharePreferenceUtil
 */
public class FeedbackActivity extends BaseActivity {

	private SharePreferenceUtil spUtil;
	private EditText feedbackEditText;
	private ImageView pictureImageView;
	private Button voiceButton;
	/**
	 * Non-null exactly while a recording is in progress; onVoiceClick uses this to choose between
	 * start and stop.
	 */
	private RecordUtil mRecordUtil;
	/**
	 * Path of the current recording; it is saved to the draft only when recording stops.
	 */
	private String mRecordPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initStatusStyle(R.color.common_btn_yellow);
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		spUtil = PushApplication.getInstance().getSpUtil();
		feedbackEditText = (EditText) findViewById(R.id.et_feedback);
		feedbackEditText.setText(spUtil.getFeedbackText());
		pictureImageView = (ImageView) findViewById(R.id.im_picture);
		showPicture(spUtil.getFeedbackPicturePath());
		voiceButton = (Button) findViewById(R.id.btn_voice);
		// An empty stored path means nothing has been recorded, so the label offers a first
		// recording.
		voiceButton.setText(spUtil.getFeedbackVoicePath().isEmpty() ? "录音" : "重新录音");
		FontManager.changeFonts(this);
	}

	private void showPicture(String path) {
		// An empty path keeps the image view's layout content.
		if (!path.isEmpty()) {
			pictureImageView.setImageBitmap(PicUtil.getSmallBitmap(path));
		}
	}

	/** 拍照或从相册选图 */
	public void onPictureClick(View parent) {
		View view = getLayoutInflater().inflate(R.layout.pop_take_pic, null, false);
		// Focusable and full-screen, so it takes input while its three buttons are shown.
		final PopupWindow pw = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.BtnTakePic) {
					CameraAndAlbum.GetCamera(FeedbackActivity.this, false);
				} else if (v.getId() == R.id.BtnAlbum) {
					CameraAndAlbum.GetAlbum(FeedbackActivity.this);
				}
				// Every button, Cancel included, closes the popup after its action.
				pw.dismiss();
			}
		};
		view.findViewById(R.id.BtnTakePic).setOnClickListener(listener);
		view.findViewById(R.id.BtnAlbum).setOnClickListener(listener);
		view.findViewById(R.id.BtnCancel).setOnClickListener(listener);
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or album leaves the previous draft picture unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		// 拍照的照片按时间命名，路径在 pictureCachePath 中
		String path = requestCode == 1 ? spUtil.getPictureCachePath() : CameraAndAlbum.getPath(this, data.getData());
		// Any request code other than 1 is treated as an album pick whose path comes from the
		// returned Uri; the new path replaces the previous draft picture.
		spUtil.setFeedbackPicturePath(path);
		showPicture(path);
	}

	/** 点击开始录音，再点击停止 */
	public void onVoiceClick(View view) {
		try {
			if (mRecordUtil == null) {
				// Each recording gets a new file named by the current time, so re-recording keeps
				// the older files while the draft points only at the newest.
				mRecordPath = F.RECORD_PATH + "Feedback_" + TimeUtil.getTime2(System.currentTimeMillis()) + ".amr";
				mRecordUtil = new RecordUtil(mRecordPath);
				mRecordUtil.start();
				voiceButton.setText("停止录音");
			} else {
				mRecordUtil.stop();
				// Clearing it makes the next click start a new recording.
				mRecordUtil = null;
				spUtil.setFeedbackVoicePath(mRecordPath);
				voiceButton.setText("重新录音");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onSubmitClick(View view) {
		// Empty text blocks the submit; otherwise only the draft text is stored.
		if (VerificationUtil.verificationEditText(this, feedbackEditText, "")) {
			spUtil.setFeedbackText(feedbackEditText.getText().toString());
			T.showShort(this, "提交成功");
		}
	}

	public void onLeftButton(View view) {
		finish();
	}
}
