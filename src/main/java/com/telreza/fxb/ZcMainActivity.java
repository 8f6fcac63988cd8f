/*
 * Shows the registration-service menu: a title bar, a back button and four icons, each opening its
 * own screen. setContentView runs first, then initView finds the views and initData fills them,
 * because initData uses the fields that initView sets. initData also sizes the four icons as equal
 * squares worked out from the screen height in pixels. StatService calls in onResume and onPause
 * report this page's visits to Baidu Mobile Stats.
 */
package com.telreza.fxb;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

/**
 * 注册服务主界面
 *
 */
public class ZcMainActivity  extends BaseActivity {
    
	private TextView titleTextView;

	private ImageButton imgBtnLeft;
	/**
	 * Height of the default display in pixels, set once in initData and used only for sizing the
	 * icons.
	 */
	private int screenHeight; // 屏幕高度
	
	private ImageView registrationIcon;  // 移动登记
	private ImageView authIcon;			// 实名
	private ImageView qrIcon;			// 二维码
	private ImageView commisIcon;		// 室内佣金
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_zc_main);
		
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
		
		registrationIcon = (ImageView) findViewById(R.id.iv_zc_ydj); // 移动登记
		authIcon = (ImageView) findViewById(R.id.iv_zc_sh);			// 实名
		qrIcon = (ImageView) findViewById(R.id.iv_zc_qr);				// 二维码
		commisIcon = (ImageView) findViewById(R.id.iv_zc_sc);			// 室内佣金
	}


	@Override
	void initData() {
				
		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText(getResources().getString(R.string.tv_zhuc_service));//注册服务
		
		DisplayMetrics dm = new DisplayMetrics();
		// Reads the default display's size; only heightPixels is used below.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		screenHeight =  dm.heightPixels;
	
		// Each icon side is (height − 300) / 6 with integer division. For example, 1920 px gives
		// 1620 / 6 = 270 px, and 1280 px gives 980 / 6 = 163 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((screenHeight-300)/6, (screenHeight-300)/6);  // 高宽
		// One LayoutParams instance is shared by all four icons, so a change to it later would
		// resize them all; it replaces the params set in the layout file.
		registrationIcon.setLayoutParams(layoutParams);
		authIcon.setLayoutParams(layoutParams);
		qrIcon.setLayoutParams(layoutParams);
		commisIcon.setLayoutParams(layoutParams);		
	}
	
	//移动登记
	public void onYdjClick(View v){   
		// Each icon handler opens its screen with an explicit intent and leaves this menu in the
		// back stack.
		Intent intent = new Intent(ZcMainActivity.this, LookRegistrationActivity.class);
		startActivity(intent);
	}
	
	//实名
	public void onShClick(View v){   
		Intent intent = new Intent(ZcMainActivity.this, RegistrationAuthActivity.class);
		startActivity(intent);
	}
	
	//二维码
	public void onQrClick(View v){   
		Intent intent = new Intent(ZcMainActivity.this, LookQrActivity.class);
		startActivity(intent);
	}
	
	//室内佣金
	public void onScClick(View v){   
		Intent intent = new Intent(ZcMainActivity.this, ScCommisActivity.class);
		startActivity(intent);
	}
	
	//左上角返回
	public void onLeftButton(View v){
		// Finishing returns to the screen that started this one.
		this.finish();
	}
}
