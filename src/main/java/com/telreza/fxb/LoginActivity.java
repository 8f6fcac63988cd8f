/*
 * Runs the phone-and-password login screen and a two-step password reset. A login click is
 * validated on the UI thread; LoginAsyncTask then posts the login, saves the credentials and an
 * auth status, and routes to city selection or the main tabs. Reset opens a popup that pairs a web
 * view (a local page with a JavaScript bridge) with a dynamic-code field; GetVerCodeAsyncTask
 * sends the phone, that code and deviceId to request a verification code. The typed code is kept
 * in vercode, which ForgetPwdnAsyncTask later sends with the new password. The keyboard listener
 * hides the logo while typing and slides it back afterwards.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.MD5Utils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.JSInterface;
import com.telreza.common.util.DensityUtil;
import com.telreza.common.util.ExitApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeCount;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.UserDb;
import com.telreza.location.BaiduLocation;
import com.telreza.location.LocationCityActivity;
import com.homelink.kxd.R;
import com.tabhost.frameworks.MainTabActivity;
import com.view.ClearEditText;
import com.view.KeyBoardLinearLayout;

import java.io.File;
import java.util.LinkedHashMap;

public class LoginActivity extends Activity implements KeyBoardLinearLayout.KeyBoardStateListener {

	/**
	 * Prefilled from stored preferences in initData and read directly by LoginAsyncTask when it
	 * builds the request.
	 */
	ClearEditText phoneEditText;
	ClearEditText pwdEditText;

	/**
	 * Countdown bound to the reset popup's get-code button; a new one is built every time that
	 * popup opens, so it always drives the current popup's button.
	 */
	TimeCount time;
	/**
	 * Counts successful code requests since the reset popup was last opened;
	 * GetVerCodeAsyncTask.onPostExecute uses it to decide between starting the countdown and
	 * reopening the popup.
	 */
	int nCount;
	
	/**
	 * Written by the reset popup's OK button and read later by ForgetPwdnAsyncTask, so it must be
	 * set before that task is created.
	 */
	String vercode;
	
	private LinearLayout logoLayout;
	private LinearLayout logLayout;
	
	ScrollView mScrollView;
	
	/**
	 * Static and replaced whenever a BaiduLocation is built: in onCreate, and again after a login
	 * that finds no stored city.
	 */
	public static LocationClient mLocationClient = null;
	public static BDLocationListener myListener = null;

	private KeyBoardLinearLayout resizeLayout;
	
	/**
	 * 验证码
	 */
	Button btnGetVercode;
	/**
	 * Dynamic-code field of the reset popup; null until showForgetPasswordDlg runs, and read on
	 * the background thread by GetVerCodeAsyncTask.
	 */
	EditText dtmEt;

	/**
	 * Assigned only in showForgetPasswordDlg, so onDtmClick and the reloads in GetVerCodeAsyncTask
	 * depend on the popup having been opened first.
	 */
	private WebView webView;
	
	/**
	 * Taken from TelephonyManager in initData; sent with each code request and handed to the
	 * JavaScript bridge.
	 */
	String deviceId;

	/**
	 * webviewurl 
	 */
	private String webViewUrl = "file:///android_asset/dtm.html";

	/**
	 * Created with the activity on the UI thread and passed to JSInterface, giving the bridge a
	 * way to post work back to this thread.
	 */
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Location starts before the views are set up, and its client and listener are published
		// in the static fields.
		BaiduLocation bdLocation = new BaiduLocation(this);
		myListener = bdLocation.myListener;
		mLocationClient = bdLocation.mLocationClient;
		bdLocation.Start();
		// initView must run before initData, because initData writes into the fields that initView
		// looks up.
		initView();
		initData();
		initWithApiKey();
		// Registering with ExitApplication lets its exit() close this screen together with the
		// rest of the app.
		ExitApplication.getInstance().addActivity(this);
		FontManager.changeFonts(this);
	}

	void initView() {
		phoneEditText = (ClearEditText) findViewById(R.id.et_phone);
		pwdEditText = (ClearEditText) findViewById(R.id.et_password);
		resizeLayout = (KeyBoardLinearLayout) findViewById(R.id.layout_login);
		logoLayout = (LinearLayout) findViewById(R.id.layout_logo);
		logLayout = (LinearLayout)findViewById(R.id.layout_login_in);
		// Routes keyboard show and hide events to stateChange.
		resizeLayout.setKeyBoardStateListener(this);

	}
	
	private void initData(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		
		// Prefills the last saved credentials; if reading them throws, the fields are left as they
		// are and the user types them in.
		try{
			phoneEditText.setText(PushApplication.getInstance().getSpUtil().getUserPhone());
			pwdEditText.setText(PushApplication.getInstance().getSpUtil().getUserPwd());
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void OnRegisterClick(View view) {
		 Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
		 startActivity(intent);
	}

	/**
	 * 点击进入验证码输入。
	 * @param view
	 */
	public void OnForgetClick(View view) {
		showForgetPasswordDlg(view);
	}
	
	/**
	 * 显示返回键退出软件
	 * @param view
	 */
	public void onLeftSettingButton(View view){
		ExitApplication.getInstance().exit();
	}
	@Override
	public void onBackPressed() {
		// Back does not return to a previous screen; it closes the whole app through
		// ExitApplication, the same as the left setting button.
		ExitApplication.getInstance().exit();
	}
	
	/**
	 * 登录界面
	 * @param view
	 */
	public void onLoginClick(View view) {
		// Phone is checked first and the password only if the phone passes; either failure ends
		// the click with no request sent.
		if (!VerificationUtil.verificationPhone(this, phoneEditText.getText().toString()) || !VerificationUtil.verificationEditText(this, pwdEditText, "请输入密码！")) {
			return;
		}
		if(!NetUtil.isNetConnected(this)){
			T.showShort(this, "没有可用的网络");
		}else{
			// A fresh task is created on each click because an AsyncTask instance can be executed
			// only once.
			LoginAsyncTask loginTask = new LoginAsyncTask(this);
			loginTask.execute();
			ExitApplication.getInstance().addActivity(this);
		}
		
	}

	public void showForgetPasswordDlg(View parent) {
		// Greys the login screen behind the popup; both Cancel buttons and the new-password OK
		// path restore it with setBackgroundWhite.
		setBackgroundGrey();
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater mLayout = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = mLayout.inflate(R.layout.pop_input_vercode, null, false);
		webView = (WebView) dialogView.findViewById(R.id.wv_dtm);
		dtmEt = (EditText) dialogView.findViewById(R.id.et_dtm);
		final TextView usernameView = (TextView) dialogView.findViewById(R.id.username_view);
		final TextView usernameView2 = (TextView) dialogView.findViewById(R.id.username_view2);
		// The tip texts are saved, then cleared and hidden; the saved text is written back only
		// after a code request has been sent.
		final String tip = usernameView.getText().toString();
		final String tip2 = usernameView2.getText().toString();
		usernameView.setText("");
		usernameView2.setText("");
		usernameView.setVisibility(View.GONE);
		usernameView2.setVisibility(View.GONE);
		
		// Focusable popup 40 px narrower than the screen, e.g. 1080 px wide gives 1040 px.
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth - 40, LayoutParams.WRAP_CONTENT, true);
		final EditText phonEditText = (EditText) dialogView.findViewById(R.id.et_phone);
		final EditText vercodeEditText = (EditText) dialogView.findViewById(R.id.et_vercode);
		final Button btnGetVerCode = (Button) dialogView.findViewById(R.id.btn_getVerCode);
		// Copies the phone number already typed on the login screen so the user need not enter it
		// again.
		phonEditText.setText(phoneEditText.getText().toString());

		// Ticks every 1000 ms and drives btnGetVerCode; resetting nCount here means the request
		// count restarts each time the popup opens.
		time = new TimeCount(TimeCount.Time, 1000, btnGetVerCode, this);
		nCount = 0;
		
		btnGetVercode = (Button) dialogView.findViewById(R.id.btn_getVerCode);
		btnGetVercode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneString = phonEditText.getText().toString();
				String dtmString = dtmEt.getText().toString();
				// A code request needs both a non-empty dynamic code and a phone number that
				// passes validation.
				if(VerificationUtil.verificationIsEmptyStr(dtmString)){
					T.showShort(LoginActivity.this, "请输入动态码");
					return;
				}
				if (!VerificationUtil.verificationPhone(LoginActivity.this, phoneString) ) {
					return;
				}
	
				// Button is disabled and greyed before the request so it cannot be sent twice;
				// GetVerCodeAsyncTask re-enables it when the request fails.
				btnGetVerCode.setClickable(false);
				btnGetVerCode.setBackgroundColor(LoginActivity.this.getResources().getColor(R.color.grey_add));
				
				GetVerCodeAsyncTask vercodeTask = new GetVerCodeAsyncTask(LoginActivity.this, phoneString,btnGetVerCode);

				vercodeTask.execute();
				
				usernameView.setText(tip);
				usernameView2.setText(tip2);
			}

		});

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// vercode is stored before the empty check, so an empty value is kept, but the
				// flow stops there.
				vercode = vercodeEditText.getText().toString();
				if (!VerificationUtil.verificationEditText(LoginActivity.this, vercodeEditText, "验证码输入为空")) {
					return;
				}
				pw.dismiss();
				// Passes this popup's phone EditText, which showNewPwdDlg casts back to read the
				// number.
				showNewPwdDlg(phonEditText);
			}
		});
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				setBackgroundWhite();
			}
		});
		// Placed a third of the way down, e.g. 640 px on a 1920 px screen.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 3);
		
		// Runs after the popup is shown; it relies on webView having been found in this popup's
		// layout above.
		initWebView();
	}
	
	public void onDtmClick(View v){
		
		// Reloads the local page, which is also done after every failed code request.
		webView.reload();
	}
	private void initWebView(){
		// A transparent background lets the popup's own background show through the page.
		webView.setBackgroundColor(0);
		WebSettings websettings = webView.getSettings();
		websettings.setDefaultTextEncodingName("UTF-8");
		// JavaScript must be on for the page to call the bridge added below.
		websettings.setJavaScriptEnabled(true);
		/**
		 * 不能用缩放
		 */
		websettings.setSupportZoom(false);
		/**
		 * 设置出现缩放工具
		 */
		websettings.setBuiltInZoomControls(true);
		/**
		 * 在使用webview时，时常会需要有弹出框来形成提示用户反应。webchromeclient用于处理 
		 * javascript 对话框 网站图标 网站标题 和加载进程 等项目的代码。 
		 */
		webView.setWebChromeClient(new WebChromeClient());
		// Exposes JSInterface to page scripts under the name myObject, with the handler, this web
		// view and deviceId.
		webView.addJavascriptInterface(new JSInterface(this, mHandler, this.webView,deviceId), "myObject");
		webView.loadUrl(webViewUrl);
	}

	/**
	 * 显示新密码 MD5
	 * @param parent
	 */
	public void showNewPwdDlg(final View parent) {
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater mLayout = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = mLayout.inflate(R.layout.pop_change_pwd, null, false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth - 40, LayoutParams.WRAP_CONTENT, true);
		TextView tvSetPwdTop = (TextView) dialogView.findViewById(R.id.tv_pwd_toptip);
		tvSetPwdTop.setVisibility(View.VISIBLE);
		final EditText pwdNew = (EditText) dialogView.findViewById(R.id.edit_pwd_new);
		// 新密码确认
		final EditText pwdNew2 = (EditText) dialogView.findViewById(R.id.edit_pwd_new2);
		// parent must be an EditText; the phone is read once here, when the dialog opens, not when
		// OK is pressed.
		final EditText phoneEditText = (EditText) parent;
		final String phoneString=phoneEditText.getText().toString();
		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Order of checks: new password non-empty, both entries equal, then network
				// available; any failure leaves the popup open.
				if (!VerificationUtil.verificationEditText(LoginActivity.this, pwdNew, "密码输入为空")) {
					return;
				}
				if (!VerificationUtil.verificationTwoString(LoginActivity.this, pwdNew.getText().toString(), pwdNew2.getText().toString(),"密码输入不一致")) {
					return;
				}

				if (NetUtil.isNetConnected(LoginActivity.this)) {
					// The popup is passed in so the task can close it, which it does only when the
					// server reports success.
					ForgetPwdnAsyncTask pwdenTask = new ForgetPwdnAsyncTask(LoginActivity.this,pwdNew.getText().toString(),phoneString, pw);
					pwdenTask.execute();
					// The background is restored as soon as the request starts, whatever its
					// outcome.
					setBackgroundWhite();
				} else {
					T.showShort(LoginActivity.this, "无可用的网络");
				}

			}
		});
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				setBackgroundWhite();
			}
		});

		// Anchored to the login layout a sixth of the way down, e.g. 320 px on a 1920 px screen.
		pw.showAtLocation(resizeLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);

	}


	/**
	 * 获取验证码
	 */
	private class GetVerCodeAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;

		String pwPhoneString;
		
		Button btnGetVercode;

		/**
		 * Keeps its own button reference, which shadows the activity field of the same name.
		 */
		public GetVerCodeAsyncTask(Context context, String phone, Button getVerCodeBtn) {
			mContext = context;
			pwPhoneString = phone;
			btnGetVercode = getVerCodeBtn;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("generateCheckCode");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("phonenumber", pwPhoneString);
			parameterMap.put("checkCode", dtmEt.getText().toString());
			parameterMap.put("deviceId", deviceId);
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
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// On a null response the button is usable again and the page reloads so a new dynamic
			// code can be entered.
			if (responseData == null) {
				T.showShort(mContext, "服务器连接失败");
				btnGetVercode.setClickable(true);
				webView.reload();
			} else if (responseData.isSuccess()) {
				
				// Successes with nCount 0, 1 and 2 start the countdown; the fourth (nCount 3)
				// cancels it and reopens the popup, which resets nCount to 0, and the increment
				// below then leaves it at 1.
				if(nCount>2){
					time.cancel();
					showForgetPasswordDlg(btnGetVercode);
				}else{
					btnGetVercode.setBackgroundColor(getResources().getColor(R.color.black_50));
					btnGetVercode.setTextColor(getResources().getColor(R.color.white));
					time.start();
				}
				nCount++;
				L.i("获取验证码成功");
			} else {
				// When the server rejects the request, the button is re-enabled and turned orange,
				// the server message is shown and the page reloads.
				btnGetVercode.setClickable(true);
				btnGetVercode.setBackgroundColor(getResources().getColor(R.color.orange));
				T.showShort(mContext, responseData.getFMessage());
				webView.reload();
			}

		}
	}

	/**
	 * 修改密码
	 */
	private class ForgetPwdnAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		String pwd, phone;

		PopupWindow pw;
		ProgressDialog mDlg;

		public ForgetPwdnAsyncTask(Context context, String p,String phoneNumber, PopupWindow pw) {
			mContext = context;
			this.pwd = p;
			this.phone=phoneNumber;
			this.pw = pw;
			// The dialog is built in the constructor so it is ready when onPreExecute shows it.
			mDlg=new ProgressDialog(mContext);
		}
		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("提交密码修改...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("changePassword");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();

			parameterMap.put("phonenumber", phone);
			// Only the encrypted new password is sent, together with the code saved in vercode.
			parameterMap.put("password", MD5Utils.encrypt(pwd));
			parameterMap.put("vercode", vercode);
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
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// The spinner closes before any outcome is shown; on failure the new-password popup
			// stays open for another try.
			mDlg.dismiss();
			if (responseData == null) {
				T.showLong(mContext, "服务器连接失败");
			} else if (responseData.isSuccess()) {
				T.showLong(mContext, "提交成功");
				pw.dismiss();
			} else {
				T.showLong(mContext, responseData.getFMessage());
			}

		}

	}

	/**
	 * 登陆异步操作
	 */
	private class LoginAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		
		ProgressDialog mDlg;

		public LoginAsyncTask(Context context) {
			mContext = context;
			mDlg=new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在登录，请稍后...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			// Login and its follow-up steps (auth lookup, directory setup, local database write)
			// all run on this background thread.
			SharePreferenceUtil spUtil = PushApplication.getInstance().getSpUtil();
			
			String phone = phoneEditText.getText().toString();
			String pwd = pwdEditText.getText().toString();

			int len = pwd.length();
			// Values under 32 characters are encrypted; longer ones are sent unchanged. A typed
			// 8-character password is encrypted, while a prefilled stored password, which was
			// saved in encrypted form, passes through without being encrypted twice.
			if (len < 32) {
				try {
					// MD5加密
					pwd = MD5Utils.encrypt(pwd);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("login");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("phonenumber", phone);

			parameterMap.put("password", pwd);
			// The client id from preferences goes as userId, and deviceType is fixed at "3".
			parameterMap.put("userId", spUtil.getClientId());
			parameterMap.put("deviceType", "3");

			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;

			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (responseData != null) {
				if (responseData.isSuccess()) {
					// The stored password is the encrypted form, so initData will later prefill
					// that value and the length check above keeps it as is.
					spUtil.setUserPhone(phone);
					spUtil.setUserPwd(pwd);
					String id = (String) responseData.getValueInResult("id");
					PushApplication.getInstance().getSpUtil().setId(id);

					// authStatus stays 0 if the getBrokerAuth call throws, returns null, or
					// returns a value that does not parse as an integer.
					int authStatus = 0;
					RequestData requestData1 = new RequestData();
					requestData1.setModule("user");
					requestData1.setMethodName("getBrokerAuth");
					LinkedHashMap<String, Object> parameterMap1 = new LinkedHashMap<String, Object>();
					parameterMap1.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
					requestData1.setParameterMap(parameterMap1);
					try {
						ResponseData responseData1 = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData1);
						authStatus = Integer.parseInt((String) responseData1.getValueInResult("authResult"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With id "42" the path becomes F.APP_PATH + "db/42/"; with an empty id it is
					// just F.APP_PATH + "db/".
					F.DB_PATH = F.APP_PATH + "db/" + (PushApplication.getInstance().getSpUtil().getId().isEmpty() ? "" : PushApplication.getInstance().getSpUtil().getId() + "/");
					File dirWork = new File(F.DB_PATH);
					if (!dirWork.exists()) {
						dirWork.mkdirs();
					}

					// Records the phone and auth status after the directory above has been
					// created.
					UserDb db = new UserDb(mContext);
					db.open();
					db.insertInfoData(phone, authStatus);
					db.close();
				}
			}

			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			mDlg.dismiss();
			if (responseData == null) {
				T.showShort(LoginActivity.this, "服务器连接失败");
			} else if (responseData.isSuccess()) {
				// 进入首页
				String id = (String) responseData.getValueInResult("id");
				// A success response still counts as failed unless it carries a non-empty id.
				if (!id.isEmpty()) {

					UserDb mdb = new UserDb(mContext);
					mdb.open();
					String userCity = mdb.getCity();
					mdb.close();

					// The city read from the local database is written both to preferences and to
					// CWebData.
					SharePreferenceUtil spUtil = new SharePreferenceUtil(mContext);
					spUtil.setSelectedCityTag(userCity);
					CWebData.setCityTag(mContext, userCity);
					PushApplication.getInstance().getSpUtil().setId(id);
					PushApplication.getInstance().getSpUtil().setUserPhone(phoneEditText.getText().toString());
					T.showShort(LoginActivity.this, "登录成功");
					SplashActivity.defaultValue();
					// With no stored city, location restarts and the user is sent to
					// LocationCityActivity, tagged as coming from SplashActivity; otherwise
					// straight to the main tabs.
					if(userCity.isEmpty()){
						BaiduLocation bdLocation = new BaiduLocation(LoginActivity.this);
						myListener = bdLocation.myListener;
						mLocationClient = bdLocation.mLocationClient;
						bdLocation.Start();
						
						Intent intent = new Intent(LoginActivity.this, LocationCityActivity.class);
						intent.putExtra("from", "SplashActivity");
						LoginActivity.this.startActivity(intent);
					}else{
						LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainTabActivity.class));
					}
					// The login screen finishes either way, so back from the next screen does not
					// return here.
					LoginActivity.this.finish();
				} else {
					T.showShort(LoginActivity.this, "登录失败, 请重新登录");
				}

			} else {
				T.showShort(LoginActivity.this, responseData.getFMessage());
			}

		}

	}

	private void setBackgroundGrey() {
		// Both layouts take the same grey while a popup is open.
		findViewById(R.id.layout_login).setBackgroundColor(getResources().getColor(R.color.grey_add2));
		findViewById(R.id.layout_login_in).setBackgroundColor(getResources().getColor(R.color.grey_add2));
	}

	private void setBackgroundWhite() {
		// 设置渐变色背景
		findViewById(R.id.layout_login).setBackground(getResources().getDrawable(R.drawable.bg_general));
		findViewById(R.id.layout_login_in).setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	public static final String TAG = LoginActivity.class.getSimpleName();

	private void initWithApiKey() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page statistics are reported in pairs that follow the activity lifecycle, resume here
		// and pause below.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void stateChange(int state) {
		// Start offset for the slide-in: if dip2px(85) gives 170 and the logo is 200 px tall, the
		// logo starts 370 px above its place.
		int ytop =DensityUtil.dip2px(85)+logoLayout.getHeight();
		switch (state) {
		// State 0 is keyboard hidden: the logo is shown and slides down into place over 500 ms.
		case 0:
			// 键盘收起：滑入显示 logo
			if(logoLayout.getVisibility()!=1){
				logoLayout.setVisibility(View.VISIBLE);
				AnimationSet animationSet=new AnimationSet(true);
				TranslateAnimation translateAnimation=new TranslateAnimation(0, 0, -1*ytop, 0);
				translateAnimation.setDuration(500);
				animationSet.addAnimation(translateAnimation);
				logoLayout.startAnimation(animationSet);
			}
			
			break;
		// State 1 is keyboard shown: the logo is removed from the layout to free space for the
		// fields.
		case 1:
			// 键盘弹出：隐藏 logo
			logoLayout.setVisibility(View.GONE);
			break;
		}
	}

}
