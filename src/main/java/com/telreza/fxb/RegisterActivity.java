/*
 * Runs a phone-number sign-up screen: the user types a phone number and a dynamic code shown by a
 * local web page, asks for an SMS verification code, then submits phone, password and that code.
 * onCreate sets up views, data, listeners and then the web view, so the device ID read in initData
 * exists before it is handed to the page's JavaScript bridge. Both network calls run as AsyncTasks
 * that post a RequestData to the same server path and handle the ResponseData on the UI thread. A
 * null result means the post threw. A successful registration stores the account locally, calls
 * ExitApplication.finishAll() and opens the city-location screen.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.MD5Utils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.JSInterface;
import com.telreza.common.util.ExitApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeCount;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.UserDb;
import com.telreza.location.LocationCityActivity;
import com.homelink.kxd.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.File;
import java.util.LinkedHashMap;

@SuppressLint("ShowToast")
public class RegisterActivity extends Activity{
	EditText phoneEditText;
	EditText passwordEditText;
	EditText vercodEditText;
	private Button btnGetVerCode;
	/**
	 * Countdown started after each successful code request; built in initData with a one-second
	 * tick and bound to btnGetVerCode.
	 */
	private TimeCount time;
	ProgressDialog mDlg;
	public static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Number of successful verification-code requests; once it exceeds 2, the next click shows the
	 * popup instead of sending a request.
	 */
	int nCount;
	/**
	 * Holds the dynamic code the user copies from the web page; sent as checkCode.
	 */
	EditText dtmEt;
	/**
	 * Read from TelephonyManager in initData; given both to the page bridge and to the code
	 * request.
	 */
	String deviceId;
	private WebView webView;
	/**
	 * Local asset page that the web view loads and later reloads.
	 */
	private String webViewUrl = "file:///android_asset/dtm.html";
	/**
	 * Handler created on the UI thread and given to the JavaScript bridge.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		initListener();
		// Must follow initData, because the bridge is built with deviceId.
		initWebView();
		FontManager.changeFonts(this);
	}
	
	private void initWebView() {
		// Zero is a fully transparent color, so the layout behind the page shows through.
		webView.setBackgroundColor(0); 
		WebSettings webSettings = webView.getSettings();  
		webSettings.setDefaultTextEncodingName("UTF-8");  
	    webSettings.setJavaScriptEnabled(true);// 设置网页支持java脚本  
	    webSettings.setSupportZoom(false);// 设置屏蔽掉缩放功能  
	    webSettings.setBuiltInZoomControls(true);//设置网页支持自带的缩放按钮  
	    
	    webView.setWebChromeClient(new WebChromeClient());
	    // Exposes the bridge to the page's scripts as myObject; this works only because JavaScript
	    // is enabled above.
	    webView.addJavascriptInterface(new JSInterface(this, mHandler, webView,deviceId), "myObject");// 与网页通信的对象 
	    webView.loadUrl(webViewUrl);  
	}

	/**
	 * setTranslucentStatus
	 * <p/>
	 * <p class="note">
	 * 需要KitKat以上支持
	 * </p>
	 *
	 * @param resIdOfColor 状态栏颜色资源ID
	 */
	void initStatusStyle(int resIdOfColor) {
		// API level 19 is KitKat; earlier versions skip status-bar tinting entirely.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(resIdOfColor);//设置背景
		}
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets only the translucent-status bit; AND with its complement clears only that bit,
		// so other window flags keep their values.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// Changes to winParams take effect only once they are written back to the window.
		win.setAttributes(winParams);
	}
	void initView(){
		TextView title_bar = (TextView) findViewById(R.id.tv_main_title_bar);
		title_bar.setText(getResources().getString(R.string.tv_register));
		ImageButton leftButton = (ImageButton)findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, leftButton);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		passwordEditText = (EditText) findViewById(R.id.et_password);
		vercodEditText = (EditText) findViewById(R.id.et_vercode);
		btnGetVerCode = (Button) findViewById(R.id.btn_getVerCode);
		dtmEt = (EditText)findViewById(R.id.et_dtm);
		webView = (WebView)findViewById(R.id.wv_dtm);
	}
	void initData(){
		time = new TimeCount(TimeCount.Time,1000,btnGetVerCode,this);
		nCount=0;
		TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        deviceId=phoneMgr.getDeviceId();
	}
	/**
	 * Reloads dtm.html so the page runs again.
	 */
	public void onDtmClick(View v){
		webView.reload();
	}
	void initListener(){
		btnGetVerCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = phoneEditText.getText().toString();
				String dtmString = dtmEt.getText().toString();
				//验证输入信息
				if(VerificationUtil.verificationPhone(RegisterActivity.this, phoneString)){
					// Even a valid phone number needs a dynamic code before any request is sent.
					if(VerificationUtil.verificationIsEmptyStr(dtmString)){
						T.showShort(RegisterActivity.this, "请输入动态码");
					}else{
						// Locks the button before branching; only the no-network branch and the
						// task's failure branches unlock it again.
						btnGetVerCode.setClickable(false);
						/**
						 * 点击按钮，进行客户端验证，发请求获取验证码
						 */
						if(nCount>2){
							/**
							 * 停止定时器
							 */
							time.cancel();
							/**
							 * 弹出无法获取验证码的提示框
							 */
							showNameInputDlg(btnGetVerCode);
						}else if (NetUtil.isNetConnected(RegisterActivity.this)) {
							// A new task is built on each click, since an AsyncTask can be
							// executed only once.
							GetVerCodeAsyncTask verCodeTask = new GetVerCodeAsyncTask(RegisterActivity.this);
							verCodeTask.execute();
						} else {
							T.showShort(RegisterActivity.this, "无可用的网络");
							btnGetVerCode.setClickable(true);
						}
					}
				}
			}
		});
	}
	/**
	 * 获取验证码异步处理
	 *
	 */
	private class GetVerCodeAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		public GetVerCodeAsyncTask(Context context){
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			// Module and method name select the server action; LinkedHashMap keeps the parameters
			// in insertion order.
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("generateCheckCodeForRegist");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("phonenumber", phoneEditText.getText().toString());
			parameterMap.put("checkCode",dtmEt.getText().toString());
			parameterMap.put("deviceId",deviceId);
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				// Any exception is printed and leaves responseData null, which onPostExecute
				// reports as a failed request.
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// Three outcomes: null because the post threw, success, or a server refusal that
			// carries its own message.
			if(result == null){
				T.show(mContext, "验证码请求失败，请稍后重试", 3);
				/**
				 * 并且让布button可点击
				 */
				btnGetVerCode.setClickable(true);
				// Reloads the dynamic-code page after a failed request, as onDtmClick does.
				webView.reload();
			}else if(result.isSuccess()){
					//通知已发送短信
				T.show(mContext, "验证码已发送", 2);
				 // 将button设为灰色 
				 btnGetVerCode.setBackgroundColor(getResources().getColor(R.color.black_50));
				 // 将button字体颜色改为白色 
				 btnGetVerCode.setTextColor(getResources().getColor(R.color.white));
				 /**
				   * 开始倒计时
				   */
				  time.start();
				  // Counted only on success. After three sent codes nCount is 3, and 3 > 2, so the
				  // fourth click shows the popup.
				  nCount++;
			}else{
				// 给用户提示
				T.show(mContext, result.getFMessage(), 3);
				/**
				 * 并且让布button可点击
				 */
				btnGetVerCode.setClickable(true);
				webView.reload();
			}
		}
	}
	public void onLeftButton(View view) { 
		Intent intent=new Intent(this, LoginActivity.class);  
        startActivity(intent);  
        finish(); 
	}
	
	/**
	 * Checks run in order (phone, password, verification code), and the first failing check
	 * returns. Each helper call gets the message meant for an empty field.
	 */
	public void onSubmitClick(View view){

		if (VerificationUtil.verificationEditText(this, phoneEditText, "手机号输入为空")) {
			// The phone format is checked only after the field is known to be non-empty.
			boolean flag = VerificationUtil.isPhoneNumberValid(this,
					phoneEditText.getText().toString());
			if (!flag) {
				return;
			}
		} else {
			return;
		}

		if (!VerificationUtil.verificationEditText(this, passwordEditText,
				"密码输入为空")) {
			return;
		}
		if (!VerificationUtil.verificationEditText(this, vercodEditText,
				"验证码输入为空")) {
			return;
		}
		if (NetUtil.isNetConnected(this)) {
			RegisterAsyncTask asyncTask = new RegisterAsyncTask(this);
			asyncTask.execute();
		} else {
			T.showShort(this, "无可用的网络");
		}

	}
	/**
	 * 注册异步处理
	 */
	private class RegisterAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public RegisterAsyncTask(Context context) {
			mContext = context;
			// mDlg is the activity's field, so each task replaces it with a new dialog that this
			// task shows and dismisses.
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// 设置ProgressDialog 提示信息
			mDlg.setMessage("正在注册...");
			// 设置ProgressDialog 的进度条是否不明确
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("regist");
			String pwd = passwordEditText.getText().toString();
			// Values shorter than 40 characters are hashed with MD5Utils before sending; values of
			// 40 or more characters are sent as typed.
			if(pwd.length() < 40){
				try {
					pwd = MD5Utils.encrypt(pwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("phonenumber", phoneEditText.getText().toString());
			parameterMap.put("password", pwd);
			parameterMap.put("vercode", vercodEditText.getText().toString());
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// Dismissed before the result is checked, so the spinner closes on every outcome.
			mDlg.dismiss();
			if(result == null){
				T.showShort(RegisterActivity.this, "连接服务器失败");
			}else if(result.isSuccess()){
					// save account id and phone
					String id =  (String) result.getValueInResult("acc_id");
					PushApplication.getInstance().getSpUtil().setId(id);
					PushApplication.getInstance().getSpUtil().setUserPhone(phoneEditText.getText().toString());
					T.showShort(RegisterActivity.this, "注册成功");
					// Builds the per-account database folder. With id "1024" the path is APP_PATH
					// + "db/1024/", while a null or empty id leaves APP_PATH + "db/". The id part
					// is read back from the store that was just written.
					F.DB_PATH = F.APP_PATH + "db/" + ((id != null && !id.isEmpty())? PushApplication.getInstance().getSpUtil().getId() + "/" : "");
	   			 	File dirDb = new File(F.DB_PATH);
	   			 	// mkdirs also creates any missing parent folders.
	   			 	if(!dirDb.exists()){
	   			 		dirDb.mkdirs();
	   			 	}
	   			 	// Opened, given one row holding the phone number, then closed.
	   			 	UserDb mDb = new UserDb(mContext);
	   			 	mDb.open();
	   			 	ContentValues initialValues = new ContentValues();
	   			 	initialValues.put("phone", phoneEditText.getText().toString());
	   			 	mDb.insertInfoData(initialValues);
	   			 	mDb.close();
	   			 	SplashActivity.defaultValue();
	   			 	ExitApplication.getInstance().finishAll();
					Intent intent = new Intent(RegisterActivity.this, LocationCityActivity.class);
					intent.putExtra("from", "SplashActivity");
					startActivity(intent);
					finish();
			}else{
				// 给用户提示
				T.showShort(RegisterActivity.this, result.getFMessage());
		}
	}
}
	@Override
	public void onBackPressed() {
	    super.onBackPressed(); 
	   // btnGetVerCode is passed only as a View argument, which onLeftButton ignores before
	   // opening LoginActivity.
	   onLeftButton(btnGetVerCode);
	}
	
	/**
	 * Shows the popup reached after more than two successful code requests; its size and position
	 * are derived from the display.
	 */
	public void showNameInputDlg(View parent) {
		// 获取屏幕的宽度
		int xWidth = getWindowManager().getDefaultDisplay().getWidth();  
		// 获取屏幕的高度
		int yHeight = getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		View popView = inflater.inflate(R.layout.pop_cannot_get_vercode, null, false);
		popView.setBackgroundResource(R.drawable.rounded_corners_view);
		// The width leaves 40 pixels of margin, so a 1080-wide display gives a 1040-wide popup.
		// Passing true makes the window focusable.
		final PopupWindow pw = new PopupWindow(popView, xWidth-40, LayoutParams.WRAP_CONTENT, true);  
		pw.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.rounded_corners_pop));		//点击非popwindow区域popwindow窗体会消失
		Button btnOK = (Button) popView.findViewById(R.id.BtnOK);  
		btnOK.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				// OK only closes the popup; no other action is taken.
				pw.dismiss();  
			}  
		});
		Button btnCancel = (Button) popView.findViewById(R.id.BtnCancel);  
		btnCancel.setOnClickListener(new OnClickListener() {  
			@Override  
			public void onClick(View v) {  
				// Cancel behaves exactly like OK.
				pw.dismiss();  
			}  
		});
		
		// The popup is centered horizontally and sits one sixth of the screen height below the
		// top, so a 1920-high display puts it at y = 320.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER, 0, yHeight / 6);

	}
	
	@Override
	protected void onResume() {
	    super.onResume();

	    //调用StatService.onResume(this)需要在每个要统计页面的onResume()函数中调用此方法。
	    //Activity中，该方法必须被调用，并且只能在主线程中调用。
	    //Fragment中，如果 detach = false ，可以在Activity中调用此方法。
	    /**
	     * 百度移动统计
	     */
	    StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
	    super.onPause();

	    //调用StatService.onPause(this)需要在每个要统计页面的onPause()函数中调用此方法。
	    //Activity中，该方法必须被调用，并且只能在主线程中调用。
	    //Fragment中，如果 detach = false ，可以在Activity中调用此方法。
	    StatService.onPause(this);
	}
}
