/*
 * Lets a signed-in user edit their profile: avatar, sex, name, nickname, contact fields, job and
 * signature, plus popups to change the password and the phone number. initData fills the form from
 * the first row of the local user table. Server calls run in AsyncTask subclasses whose
 * onPostExecute updates the UI or the local table. Shared fields link the steps: bAuthed and
 * bSelectMan are read when saving, and selectLayoutID carries the tapped view's id from
 * OnGetPicClick to onActivityResult. webView, dtmEt, btnGetVerCode and time exist only after
 * showChangePhoneDlg has run, and later callbacks depend on them.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.MD5Utils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.EnumData;
import com.telreza.bean.JSInterface;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeCount;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.UserDb;
import com.homelink.kxd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 编辑个人信息类
 * 
 */
public class MyInfoEditActivity extends BaseActivity {
	public static final String TAG = MyInfoEditActivity.class.getSimpleName();
	
	private ImageView icon;// 头像
	ImageButton womenImageButton;
	ImageButton manImageButton;
	TextView nameTextView;
	TextView nameAuthInfoTextView;
	EditText nicknameEditText;
	EditText nameEditText;
	EditText dtmEt;
	EditText phoneEditText;
	EditText qqEditText;
	EditText wxhEditText;
	EditText jobEditText;
	EditText signalEditText;

	/**
	 * Set from the stored authStatus in initData. It decides whether the name comes from the
	 * read-only nameTextView or the editable nameEditText, both in the save request and in the
	 * local write.
	 */
	boolean bAuthed;
	/**
	 * True maps to sex code "1" and false to "2" on save. It starts from the database value and
	 * OnSexClick toggles it.
	 */
	boolean bSelectMan = false;
	/**
	 * Id of the view that opened the picture chooser. The result comes back later in
	 * onActivityResult, which saves, uploads and displays the photo only when this equals
	 * R.id.layout_myinfo.
	 */
	int selectLayoutID;

	/**
	 * Replaced each time the change-phone popup is built, and started only after a successful code
	 * request.
	 */
	TimeCount time;
	Button btnGetVerCode;
	/**
	 * Counts successful verification-code sends. Once it passes 2, a tap on the get-code button
	 * cancels the timer instead of sending a request. For example, after the third success it is
	 * 3, so the fourth tap sends nothing. Nothing in this class resets it, so the limit covers
	 * every change-phone popup opened during this activity's life.
	 */
	int nCount;
	/**
	 * Read in initData, then sent with each verification-code request and handed to the
	 * JSInterface given to the web page.
	 */
	String deviceId;

	/**
	 * Assigned only in showChangePhoneDlg. onDtmClick and GetVerCodeAsyncTask reload it, so they
	 * rely on that popup having been shown first.
	 */
	private WebView webView;
	private String webViewUrl = "file:///android_asset/dtm.html";
	/**
	 * Created on the main thread and passed to JSInterface along with the web view.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Order matters: the layout must be set before initView can find views, and initView must run
	 * before initData fills them. Fonts are changed last, after the views exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo_edit);
		initStatusStyle(R.color.common_btn_yellow);

		initView();
		initData();

		FontManager.changeFonts(this);
	}

	/**
	 * Finds only the views in the activity layout. Popup views such as dtmEt and btnGetVerCode are
	 * looked up when their popup is built.
	 */
	@Override
	void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_myinfo_edit));

		// 返回到主界面
		ImageButton imageBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, imageBtnLeft);

		icon = (ImageView) findViewById(R.id.iv_icon);

		nameTextView = (TextView) findViewById(R.id.tv_name);
		nameAuthInfoTextView = (TextView) findViewById(R.id.tv_name_info);

		nicknameEditText = (EditText) findViewById(R.id.et_nickname);
		nameEditText = (EditText) findViewById(R.id.et_name);

		womenImageButton = (ImageButton) findViewById(R.id.imgbtn_women);
		manImageButton = (ImageButton) findViewById(R.id.imgbtn_man);

		phoneEditText = (EditText) findViewById(R.id.et_phone);
		qqEditText = (EditText) findViewById(R.id.et_qq);
		wxhEditText = (EditText) findViewById(R.id.et_wxh);
		jobEditText = (EditText) findViewById(R.id.et_job);
		signalEditText = (EditText) findViewById(R.id.et_signal);
	}

	/**
	 * Loads the saved avatar file and copies the first stored user row into the form. It also sets
	 * bSelectMan and bAuthed, which the save task reads later.
	 */
	@Override
	void initData() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

		// 加载显示本地保存的头像图片
		String path = F.DB_PATH + "touxiang.jpg";
		// decodeFile returns null when the file is missing or cannot be decoded, so the layout's
		// default image stays until an avatar has been saved.
		Bitmap bitmap = BitmapFactory.decodeFile(path, null);
		if (bitmap != null) {
			icon.setImageBitmap(bitmap);
		}

		UserDb userDb = new UserDb(this);
		userDb.open();
		Cursor cursor = userDb.fetchAllUserInfoData();
		// Only the first row is used. If the cursor is null or empty, the fields stay as the
		// layout defines them and both flags stay false.
		if (cursor != null && cursor.moveToFirst()) {
			String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String qq = cursor.getString(cursor.getColumnIndex("qqNum"));
			String wxh = cursor.getString(cursor.getColumnIndex("wxhNum"));
			String job = cursor.getString(cursor.getColumnIndex("job"));
			String signal = cursor.getString(cursor.getColumnIndex("signal"));
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			int authStatus = cursor.getInt(cursor.getColumnIndex("authStatus"));

			// Only 1 selects the man button. Any other stored value, such as 2 or 0, shows the
			// women button as selected.
			if (sex == 1) {
				bSelectMan = true;
				manImageButton.setBackground(getResources().getDrawable(R.drawable.sex_man));
				womenImageButton.setBackground(getResources().getDrawable(R.drawable.sex_women_noselect));
			} else {
				bSelectMan = false;
				manImageButton.setBackground(getResources().getDrawable(R.drawable.sex_man_noselect));
				womenImageButton.setBackground(getResources().getDrawable(R.drawable.sex_women));
			}

			// The stored int is compared with the enum ordinal, so reordering EnumData.AuthStatus
			// would change how existing rows are read.
			bAuthed = authStatus == EnumData.AuthStatus.Authed.ordinal();
			// An authenticated name is shown read-only. Otherwise the text views are hidden and
			// the edit field is shown and filled, so only one name source is visible at a time.
			if (bAuthed) {
				nameTextView.setText(name);
				nameAuthInfoTextView.setText("已认证，无法更改");
			} else {
				nameTextView.setVisibility(View.GONE);
				nameAuthInfoTextView.setVisibility(View.GONE);

				nameEditText.setVisibility(View.VISIBLE);
				nameEditText.setText(name);
			}

			nicknameEditText.setText(nickname);
			phoneEditText.setText(phone);
			qqEditText.setText(qq);
			wxhEditText.setText(wxh);
			jobEditText.setText(job);
			signalEditText.setText(signal);

			cursor.close();
		}
		userDb.close();
	}

	/**
	 * 修改密码事件
	 * 
	 * @param view
	 */
	public void onChangePwdClick(View view) {
		showPasswordInputDlg(view); // 显示修改密码界面
	}
	
	/**
	 * 修改手机号点击事件
	 * @param view
	 */
	public void onChangePhone(View view){
		showChangePhoneDlg(view);  //显示修改手机号界面
	}

	/**
	 * 打开从相册或相机获取照片
	 * 
	 */
	public void OnGetPicClick(View v) {
		// The id is stored before the chooser opens because the photo arrives later, in
		// onActivityResult.
		selectLayoutID = v.getId();
		
		showPictureDlg(v);
	}

	/**
	 * 异步保存
	 * 
	 */
	public void onSaveClick(View view) {
		// The task starts only when a network is available. Otherwise the user gets T.showShort
		// and nothing is sent.
		if (NetUtil.isNetConnected(this)) {
			SaveAsyncTask task = new SaveAsyncTask(this);
			task.execute();
		} else {
			T.showShort(this, "无可用的网络");
		}
	}

	public void onLeftButton(View view) {
		finish();
	}

	/**
	 * Any view other than the man button counts as selecting women, so both sex buttons can share
	 * this handler.
	 */
	public void OnSexClick(View view) {
		if (view.getId() == manImageButton.getId()) {
			bSelectMan = true;

			manImageButton.setBackground(getResources().getDrawable(R.drawable.sex_man));
			womenImageButton.setBackground(getResources().getDrawable(R.drawable.sex_women_noselect));
		} else {
			bSelectMan = false;

			manImageButton.setBackground(getResources().getDrawable(R.drawable.sex_man_noselect));
			womenImageButton.setBackground(getResources().getDrawable(R.drawable.sex_women));
		}
	}

	/**
	 * 选择头像相片，弹出相册或相机 Dlg
	 */
	public void showPictureDlg(View parent) {

		// All three popups use this layout: full screen width, placed at the top with a y offset
		// of one sixth of the screen height. On a 1920-pixel-tall screen that is 320 pixels down.
		int screenWidth = MyInfoEditActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = MyInfoEditActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_take_pic, null, false);
		// Making it focusable and giving it a background drawable lets the popup react to outside
		// touches and the back key.
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());



		Button btnTakePic = (Button) dialogView.findViewById(R.id.BtnTakePic);
		btnTakePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The camera or album result comes back through onActivityResult. Each button
				// dismisses the popup right after launching.
				CameraAndAlbum.GetCamera(MyInfoEditActivity.this,true);
				pw.dismiss();
			}
		});

		Button btnAlbum = (Button) dialogView.findViewById(R.id.BtnAlbum);
		btnAlbum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CameraAndAlbum.GetAlbum(MyInfoEditActivity.this);
				pw.dismiss();
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);
	}

	/**
	 * A cancelled result is ignored entirely. Request 1 reads the camera's temp file and starts
	 * cropping. Request 2 crops an album pick for the avatar layout only. Request 3 receives the
	 * cropped bitmap, then saves, uploads and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_CANCELED) {
			// 1：拍照
			if (requestCode == 1) {
				// The camera branch reads a fixed temp file instead of the intent, which is why it
				// sits outside the data-null check.
				File picture = new File(F.CAMERA_PATH, "temp.jpg");
				System.out.println("------------------------" + picture.getPath());
				// The avatar layout asks for a 100 by 120 crop. Any other layout uses 100 by 100.
				if( selectLayoutID == R.id.layout_myinfo ){
					CameraAndAlbum.startPhotoZoom(Uri.fromFile(picture), this, 100, 120);
				}
				else{
					CameraAndAlbum.startPhotoZoom(Uri.fromFile(picture), this, 100, 100);
				}
			}

			if (data != null) {
				// 2：相册
				if (requestCode == 2){
					if( selectLayoutID == R.id.layout_myinfo ){
						String jpgPath = CameraAndAlbum.getPath(this, data.getData());
						File picture = new File(jpgPath);
						CameraAndAlbum.startPhotoZoom(Uri.fromFile(picture), this, 100, 120);
					}
				}

				// 3：剪切结果
				if (requestCode == 3) {
					Bundle extras = data.getExtras();
					// The crop activity returns the bitmap in the "data" extra. Without it,
					// nothing is saved or shown.
					if (extras != null && extras.getParcelable("data") != null) {
						// 1：刷新UI；2：设置头像显示；3：保存在本地；4：上传服务器
						Bitmap photo = extras.getParcelable("data");
						if( selectLayoutID == R.id.layout_myinfo ){
							// The file must be written before the upload task starts, because
							// UpdateHeadIconAsyncTask uploads the file on disk, not the bitmap it
							// holds.
							F.SaveToFile(F.DB_PATH, "touxiang.jpg", photo);
							// 异步上传
							if (NetUtil.isNetConnected(this)) {
								UpdateHeadIconAsyncTask task = new UpdateHeadIconAsyncTask(this, photo);
								task.execute();
							} else {
								T.showShort(this, "无可用的网络");
							}
							// 压缩
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							photo.compress(Bitmap.CompressFormat.JPEG, 75, baos);
							// 显示
							icon.setImageBitmap(photo);
						}
							
					}
				}

				// super receives the result only when an intent came back.
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * 弹出修改密码对话框-Dlg
	 */
	public void showPasswordInputDlg(View parent) {
		int screenWidth = MyInfoEditActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = MyInfoEditActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_change_pwd, null, false);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		final EditText pwdOld = (EditText) dialogView.findViewById(R.id.edit_pwd_old);
		final EditText pwdNew = (EditText) dialogView.findViewById(R.id.edit_pwd_new);
		final EditText pwdNew2 = (EditText) dialogView.findViewById(R.id.edit_pwd_new2);
		
		CharSequence newPwd = pwdNew.getText().toString();    	//新密码
		CharSequence newPwd2 = pwdNew2.getText().toString();	//确认密码
		CharSequence oldPwd = pwdOld.getText().toString();		//旧密码
		
		pwdOld.setVisibility(View.VISIBLE);

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The && stops early, so the mismatch message appears only after the length check
				// passes. All texts are read at click time.
				if (VerificationUtil.isPwdLengthValid(MyInfoEditActivity.this, pwdNew.getText().toString()) && //密码位数校验
						VerificationUtil.isSame(MyInfoEditActivity.this, pwdNew.getText().toString(),
								pwdNew2.getText().toString(), "密码输入不一致，请重新输入")) {
					if (NetUtil.isNetConnected(MyInfoEditActivity.this)) {
						ChangePwdAsyncTask task = new ChangePwdAsyncTask(MyInfoEditActivity.this,
								pwdOld.getText().toString(), pwdNew.getText().toString(), pw);
						task.execute();
					} else {
						T.showShort(MyInfoEditActivity.this, "无可用的网络");
					}
				}
			}
		});

		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		// 顶部显示
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);
	}

	/**
	 * Besides building the popup, this assigns the shared webView, dtmEt, btnGetVerCode and time
	 * fields. Each opening replaces them, so async callbacks act on the most recently built popup.
	 */
	public void showChangePhoneDlg(View parent) {  //修改手机号对话框
		int screenWidth = MyInfoEditActivity.this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = MyInfoEditActivity.this.getWindowManager().getDefaultDisplay().getHeight();
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.pop_change_phone, null, false);
		webView = (WebView) dialogView.findViewById(R.id.wv_dtm);
		dtmEt = (EditText) dialogView.findViewById(R.id.et_dtm);
		final PopupWindow pw = new PopupWindow(dialogView, screenWidth, ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());

		final EditText phonePopEditText = (EditText) dialogView.findViewById(R.id.edit_phone);
		final EditText vercodEditText = (EditText) dialogView.findViewById(R.id.edit_vercode);
		btnGetVerCode = (Button) dialogView.findViewById(R.id.btn_getvercode);
		
		// Bound to this popup's get-code button. GetVerCodeAsyncTask starts it after a successful
		// send.
		time = new TimeCount(TimeCount.Time, 1000L, btnGetVerCode, this);

		btnGetVerCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phoneString = phonePopEditText.getText().toString();
				boolean bValid = VerificationUtil.isPhoneNumberValid(MyInfoEditActivity.this, phoneString);

				String dtmString = dtmEt.getText().toString();
				// The phone is validated before this check, but a request goes out only when the
				// dynamic code is non-empty and the phone is valid.
				if (VerificationUtil.verificationIsEmptyStr(dtmString)) {
					T.showShort(MyInfoEditActivity.this, "请输入动态码");
				}else if (bValid) {
					// See nCount: the third successful send is the last one allowed.
					if (nCount > 2) {
						time.cancel();
					} else {
						if (NetUtil.isNetConnected(MyInfoEditActivity.this)) {
							GetVerCodeAsyncTask vercodeTask = new GetVerCodeAsyncTask(MyInfoEditActivity.this,
									phoneString);
							vercodeTask.execute();
						} else {
							T.showShort(MyInfoEditActivity.this, "无可用的网络");
						}
					}
				}
			}
		});

		Button btnOK = (Button) dialogView.findViewById(R.id.BtnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = phonePopEditText.getText().toString();
				String vercodeString = vercodEditText.getText().toString();
				// The phone is validated again because it can be edited after the code was sent.
				// The verification code only has to be non-empty.
				if (VerificationUtil.isPhoneNumberValid(MyInfoEditActivity.this, phoneString) && 
					VerificationUtil.verificationEditText(MyInfoEditActivity.this, vercodEditText, "验证码输入为空")) {
					if (NetUtil.isNetConnected(MyInfoEditActivity.this)) {
						ChangePhoneAsyncTask task = new ChangePhoneAsyncTask(MyInfoEditActivity.this,
								phoneString, vercodeString, pw);
						task.execute();
					} else {
						T.showShort(MyInfoEditActivity.this, "无可用的网络");
					}
				}
			}
		});

		// 取消
		Button btnCancel = (Button) dialogView.findViewById(R.id.BtnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});

		// 顶部显示
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, screenHeight / 6);

		// Runs after showAtLocation, using the web view just found in this popup's layout.
		initWebView();
	}

	/**
	 * Reloads the dynamic-code page. webView is null until showChangePhoneDlg has run, so this
	 * works only from that popup.
	 */
	public void onDtmClick(View v) {
		webView.reload();
	}

	/**
	 * JavaScript is enabled so the asset page can run script and call the injected JSInterface.
	 */
	private void initWebView() {
		webView.setBackgroundColor(0); // 背景透明
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);

		// 缩放操作
		webSettings.setSupportZoom(false); // 支持缩放，默认为true。是下面那个的前提。
		webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。若为false，则该WebView不可缩放

		webView.setWebChromeClient(new WebChromeClient());
		// The page's script reaches this object by the name "myObject", so the name must match the
		// asset page.
		webView.addJavascriptInterface(new JSInterface(this, mHandler, webView, deviceId), "myObject");

		webView.loadUrl(webViewUrl);
	}

	/**
	 * Asks the server to send a verification code to the given phone, along with the typed dynamic
	 * code and the device id. The execute params are ignored.
	 */
	private class GetVerCodeAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		String pwPhoneString;

		public GetVerCodeAsyncTask(Context con, String phoneString) {
			mContext = con;
			pwPhoneString = phoneString;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("generateCheckCodeForRegist");// 调用类的方法
			LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
			paramterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			paramterMap.put("phonenumber", pwPhoneString);
			// The dynamic code is read when the task runs, not passed in from the click.
			paramterMap.put("checkCode", dtmEt.getText().toString());
			paramterMap.put("deviceId", deviceId);
			requestData.setParameterMap(paramterMap);
			ResponseData responseData = null;
			try {
				// Any exception leaves the result null, which onPostExecute treats as a failed
				// request.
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
			// Both failure paths make the button clickable again and reload the page, so a retry
			// starts from a fresh page load.
			if (result == null) {
				T.show(mContext, "验证码请求失败，请稍后重试", 3);
				btnGetVerCode.setClickable(true);
				webView.reload();
			} else if (result.isSuccess()) {
				T.show(mContext, "验证码已发送", 2);
				btnGetVerCode.setBackgroundColor(getResources().getColor(R.color.black_50));
				btnGetVerCode.setTextColor(getResources().getColor(R.color.white));
				time.start();
				nCount++;
			} else {
				T.show(mContext, result.getFMessage(), 3);
				btnGetVerCode.setClickable(true);
				webView.reload();
			}
		}
	}

	//AsyJob 
	private class SaveAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{

		Context mContext;
		public SaveAsyncTask(Context con) {
			mContext = con;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("updateBrokerInfo");// 调用类的方法
			LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
			paramterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			// These are the same codes initData reads: 1 for man and 2 for women.
			paramterMap.put("sex", bSelectMan?"1":"2");
			if( bAuthed ){
				paramterMap.put("username", nameTextView.getText().toString());
			}
			else{
				paramterMap.put("username", nameEditText.getText().toString());
			}
			// The phone is not part of this request. It changes on the server only through
			// ChangePhoneAsyncTask.
			paramterMap.put("nickname", nicknameEditText.getText().toString());
			paramterMap.put("qqNum", qqEditText.getText().toString());
			paramterMap.put("wxhNum", wxhEditText.getText().toString());
			paramterMap.put("job", jobEditText.getText().toString());
			paramterMap.put("signal", signalEditText.getText().toString());
			requestData.setParameterMap(paramterMap);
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
			if (result != null){
				if(result.isSuccess()){
					T.showShort(mContext, "保存个人信息成功");
					
					// The local row is written only after a successful reply, so a rejected save
					// leaves the stored profile unchanged.
					UserDb db = new UserDb(mContext);
					db.open();
					
					ContentValues v = new ContentValues();
					v.put("phone", phoneEditText.getText().toString());
					v.put("nickname", nicknameEditText.getText().toString());
					v.put("qqNum", qqEditText.getText().toString());
					v.put("wxhNum", wxhEditText.getText().toString());
					v.put("job", jobEditText.getText().toString());
					v.put("signal", signalEditText.getText().toString());
					if( bAuthed ){
						v.put("name", nameTextView.getText().toString());
					}
					else{
						v.put("name", nameEditText.getText().toString());
					}
					// The sex is stored as the string "1" or "2", while initData reads it back
					// with getInt.
					v.put("sex", bSelectMan?"1":"2");
					db.insertInfoData(v);
					
					db.close();
					
					// The activity finishes only on success, so after a failure the user keeps
					// their edits and can retry.
					finish();
				}
				else{
					T.showShort(mContext, result.getFMessage());
					L.e( result.getFMessage() );
				}
					
			}
			else
				T.showShort(mContext, "保存个人信息失败");
		}
	}

	//AsyJob 
	private class UpdateHeadIconAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{

		Context mContext;
		Bitmap photo;
		public UpdateHeadIconAsyncTask(Context con, Bitmap bitmap) {
			mContext = con;
			photo = bitmap;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("uploadPersonImg");// 调用类的方法
			LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
			paramterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			requestData.setParameterMap(paramterMap);
			
			List<File> listFiles = new ArrayList<File>();
			String path = F.DB_PATH + "touxiang.jpg";
			File file = new File(path);
			// If the file is missing, the list is empty and the request is still sent, carrying
			// only acc_id.
			if (file.exists()) {
				listFiles.add(file);
			}
			
			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostFile(HttpUtils.SERVER_PATH, requestData, listFiles);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (result != null){
				if(result.isSuccess()){
					L.v("上传头像成功" );
				}
				else{
					L.e( result.getFMessage() );
				}
					
			}
		}
	}

	/**
	 * Submits the new phone and its verification code, with a progress dialog shown for the whole
	 * request.
	 */
	private class ChangePhoneAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		PopupWindow mPw;
		ProgressDialog mDlg;
		String phone;
		String vercode;
		
		public ChangePhoneAsyncTask(Context con, String phoneString, String verString, PopupWindow pw) {
			mContext = con;
			phone = phoneString;
			vercode = verString;
			mPw = pw;
			mDlg = new ProgressDialog(con);
		}

		@Override
		protected void onPreExecute() {
			System.out.println("pretExecute------");
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("正在提交...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("changeMobile"); // 调用类的方法
			LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
			paramterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			paramterMap.put("mobile", phone);
			paramterMap.put("vercode", vercode);
			requestData.setParameterMap(paramterMap);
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
			mDlg.dismiss();
			if (result != null) {
				if (result.isSuccess()) {
					T.showShort(mContext, "修改手机号成功");
					// Updating the form field means a later save writes the new phone to the local
					// table as well.
					phoneEditText.setText(phone);
					mPw.dismiss();
				} else {
					T.showShort(mContext, result.getFMessage());
					L.e(result.getFMessage());
				}
			} else
				T.showShort(mContext, "修改手机号失败");
		}
	}

	/**
	 * Sends the old and new passwords, hashed, and closes the password popup on success.
	 */
	private class ChangePwdAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		PopupWindow pw;
		String pwdOld;
		String pwdNew;

		public ChangePwdAsyncTask(Context con, String pwdOld, String pwdNew, PopupWindow pw) {
			mContext = con;
			this.pwdOld = pwdOld;
			this.pwdNew = pwdNew;
			this.pw = pw;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			try {
				// Hashing runs here, off the UI thread, and overwrites pwdOld and pwdNew with the
				// hashed values before they go into the request.
				pwdOld = MD5Utils.encrypt(pwdOld);
				pwdNew = MD5Utils.encrypt(pwdNew);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("updatePassword");// 调用类的方法
			LinkedHashMap<String, Object> paramterMap = new LinkedHashMap<String, Object>();
			paramterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			paramterMap.put("oldPassword", pwdOld);
			paramterMap.put("newPassword", pwdNew);
			requestData.setParameterMap(paramterMap);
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
			// On failure the popup stays open, so the user can correct the input and retry.
			if (result != null) {
				if (result.isSuccess()) {
					T.showShort(mContext, "修改密码成功");
					pw.dismiss();
				} else {
					T.showShort(mContext, result.getFMessage());
					L.e(result.getFMessage());
				}
			} else
				T.showShort(mContext, "连接服务器失败");
		}
	}

	/**
	 * StatService.onResume here and StatService.onPause in onPause are paired, each called after
	 * the super call.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		StatService.onPause(this);
	}
}
