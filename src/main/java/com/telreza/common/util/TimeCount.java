/*
 * A CountDownTimer that keeps a verification-code button unclickable while counting and shows the
 * remaining seconds on it. When the count ends it restores the button's text, clickability and
 * colors.
 */
package com.telreza.common.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.homelink.kxd.R;

/**
 * 倒计时
 */
public class TimeCount extends CountDownTimer {
	/**
	 * Time is 120000 ms, two minutes; the timer itself uses only the millisInFuture passed to the
	 * constructor.
	 */
	public static int Time = 120*1000;
	Button		btnGetVerCode;
	Context		context;
	
	public TimeCount(long millisInFuture, long countDownInterval, Button btn, Context ctx) {
		super(millisInFuture, countDownInterval);
		btnGetVerCode = btn;
		context = ctx;
	}

	@Override
	public void onFinish() { //计时完毕时触发 
		btnGetVerCode.setText("获取验证码");
		btnGetVerCode.setClickable(true);
		btnGetVerCode.setBackgroundColor(context.getResources().getColor(R.color.orange));
		btnGetVerCode.setTextColor(context.getResources().getColor(R.color.black));
	}

	@Override
	public void onTick(long millisUntilFinished){ //计时过程 
		btnGetVerCode.setClickable(false);
		// Remaining milliseconds are shown as whole seconds rounded down, so 59500 shows 59.
		btnGetVerCode.setText(millisUntilFinished / 1000 + "秒后重新获取");

	}
}
