/*
 * Shows an offline notice that cannot be cancelled. OK opens the login screen and closes the
 * calling activity; Cancel only closes the activity.
 */
package com.telreza.baidupush.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.telreza.fxb.LoginActivity;

/**
 * 离线提示框：确定后进入登录界面
 */
public class LogoutAlertDialog {

	public static void showLogoutDlg(final Activity activity) {
		AlertDialog dlg = new AlertDialog.Builder(activity).create();
		// Neither the back key nor a tap outside dismisses it, so the user must press one of the
		// two buttons.
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// The custom layout is set after show(), because the dialog installs its own content when
		// it is first shown and would replace an earlier layout.
		window.setContentView(R.layout.pop_logout);
		TextView tvPop = (TextView) window.findViewById(R.id.tv_pop);
		tvPop.setText("您已离线，请重新登录");
		Button okButton = (Button) window.findViewById(R.id.BtnOk);
		Button cancleButton = (Button) window.findViewById(R.id.BtnCancel);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.startActivity(new Intent(activity, LoginActivity.class));
				activity.finish();
			}
		});
		cancleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.finish();
			}
		});
	}
}
