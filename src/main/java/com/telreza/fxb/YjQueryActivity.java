/*
 * Shows a query menu screen with a title bar and a back button; each of the other public View
 * handlers opens one query screen. setContentView has to run before initView, and initView before
 * initData, because initData uses the views that initView finds. StatService calls in onResume and
 * onPause report this page's visits to Baidu Mobile Stats.
 */
package com.telreza.fxb;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

public class YjQueryActivity extends BaseActivity {

	private TextView titleTextView;
	private ImageButton imgBtnLeft;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yj_query);
		
		initStatusStyle(R.color.common_btn_yellow);

		initView();
		initData();
		
		//设置字体
		FontManager.changeFonts(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// This call must be paired with StatService.onPause below so each visit is recorded with a
		// start and an end.
		StatService.onResume(this);
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}



	@Override
	void initView() {

		titleTextView = (TextView)findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);

	}


	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Must run after initView, because imgBtnLeft is null until it is found there.
		PushApplication.setReturnIcon(this, imgBtnLeft);

		titleTextView.setText(getResources().getString(R.string.tv_yeji_query));
	}
	
	//左上角返回
	public void onLeftButton(View v){
		// Finishing returns to the screen that started this one.
		this.finish();
	}
	//报备查询
	public void onBaoBeiQueryClick(View v){
		// Each handler takes a View so it can be used as a click callback; it opens its screen
		// with an explicit intent and leaves this menu in the back stack.
		Intent intent = new Intent(YjQueryActivity.this, BaoBeiQueryActivity.class);
		startActivity(intent);
	}
	//结算查询
	public void onJieSuanQueryClick(View v){    
		Intent intent = new Intent(YjQueryActivity.this, BalanceQueryActivity.class);
		startActivity(intent);
	}
	//员工达米查询
	public void onDmQueryClick(View v){    
		Intent intent = new Intent(YjQueryActivity.this, EmployeeDmQueryActivity.class);
		startActivity(intent);
	}
}
