/*
 * Shows the event list screen: applies the yellow status style, titles the bar and sets the app's
 * return icon on the left button, which finishes the activity.
 */
package com.telreza.fxb;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

public class EventActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event);

		initStatusStyle(R.color.common_btn_yellow);
		initView();

		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		TextView textView = (TextView) findViewById(R.id.tv_main_title_bar);
		textView.setText("活动列表");
		ImageButton ib = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(EventActivity.this, ib);
	}

	/**
	 * Takes a View so it can serve as a click handler for the left button.
	 */
	public void onLeftButton(View v) {
		finish();
	}

}
