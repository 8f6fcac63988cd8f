/*
 * Base class for the app's screens. It gives empty initView, initData and initListener hooks for
 * subclasses, an API 19+ translucent tinted status bar, and a check on each resume that sends the
 * user to logout or city selection when saved login or city data is missing.
 */
package com.telreza.fxb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.LogoutAlertDialog;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.VerificationUtil;
import com.telreza.location.LocationCityActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends Activity{
	
	/**
	 * Package-private no-op hook that subclasses override.
	 */
	void initView(){
		
	}
	
	void initData(){
	
	}
	
	void initListener(){
		
	}
	
	protected void initStatusStyle(int sourceId) {
	    // Below API 19 the status bar is left as is.
	    if (Build.VERSION.SDK_INT >= 19) {
	        setTranslucentStatus(true);
	        SystemBarTintManager tintManager = new SystemBarTintManager(this);
	        tintManager.setStatusBarTintEnabled(true);
	        tintManager.setStatusBarTintResource(sourceId);
	    }
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        // Sets or clears only the translucent-status bit, keeping the other window flags.
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharePreferenceUtil spUtil = PushApplication.getInstance().getSpUtil();
		//登录过期退出或者用户未登录退出
		if (spUtil.getId().isEmpty()) {
			PushApplication.getInstance().getSpUtil().setUserPwd("");
			LogoutAlertDialog.showLogoutDlg(this);
		}else{//无城市信息再次进入城市选择界面
			// With no saved city, the user is sent to LocationCityActivity with
			// from=SplashActivity, and this screen closes.
			if(VerificationUtil.verificationIsEmptyStr(spUtil.getSelectedCityTag())){
				Intent intent = new Intent(BaseActivity.this, LocationCityActivity.class);
	        	intent.putExtra("from","SplashActivity");
	        	startActivity(intent);
	        	finish();
			}
		}
	}

}
