/*
 * Shows a web page inside the app: the title bar shows the intent's houseName extra, the WebView
 * loads its url extra with JavaScript on, and the left button closes the screen.
 */
package com.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.telreza.app.PushApplication;
import com.telreza.fxb.BaseActivity;

/**
 * 网页浏览：显示调用方传入的url，标题为楼盘名
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initStatusStyle(R.color.common_btn_yellow);
		((TextView) findViewById(R.id.tv_main_title_bar)).setText(getIntent().getStringExtra("houseName"));
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	public void onLeftButton(View view) {
		finish();
	}
}
