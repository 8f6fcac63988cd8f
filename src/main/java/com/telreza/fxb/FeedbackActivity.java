package com.telreza.fxb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initStatusStyle(R.color.common_btn_yellow);
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		FontManager.changeFonts(this);
	}

	public void onLeftButton(View view) {
		finish();
	}
}
