/*
 * Shows the app name and version beneath a themed title bar; the back button finishes it.
 */
package com.telreza.fxb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

/**
 * 关于我们：应用名称及版本
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initStatusStyle(R.color.common_btn_yellow);
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		// If reading the version fails, the exception is only printed, so the screen still opens
		// and the label keeps its layout text.
		try {
			((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " V" + SplashActivity.getVersionName(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		FontManager.changeFonts(this);
	}

	public void onLeftButton(View view) {
		finish();
	}
}
