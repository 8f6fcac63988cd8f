/*
 * Shows the signed-in user's profile and lets them change the avatar or log out. Each onResume
 * reloads the avatar and QR code images from files under F.DB_PATH and the first UserDb user row
 * into the views, showing hint text when QQ or WeChat is empty. Tapping the profile area opens a
 * camera/album popup, and onActivityResult chains a camera (request 1) or album (request 2) result
 * into a crop (request 3). The cropped bitmap is saved as touxiang.jpg, shown, and uploaded by a
 * background task when the network is up. Logout sends a background logout request, clears the
 * stored credentials at once, opens LoginActivity and exits the app.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.CameraAndAlbum;
import com.telreza.common.util.ExitApplication;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.db.UserDb;
import com.homelink.kxd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 个人信息
 */
public class MyInfoActivity extends BaseActivity {
	public static final String TAG = MyInfoActivity.class.getSimpleName();
	
	private ImageView icon;
	TextView nameTextView;
	TextView nicknameTextView;
	private ImageView sexImageView;
	TextView phoneTextView;
	TextView qqtTextView;
	TextView wxhTextView;
	private ImageView qrcodeImageView; // 二维码
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		initStatusStyle(R.color.common_btn_yellow);
		
		initView();
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Loading here rather than in onCreate means edits made in MyInfoEditActivity appear when
		// this screen returns to the front.
		initData();
		StatService.onResume(this);
	}
	
	@Override
	void initView() {
		TextView title = (TextView)findViewById(R.id.tv_main_title_bar);
		title.setText(getResources().getString(R.string.tv_myinfo));
		
		// 头像
		icon = (ImageView) findViewById(R.id.iv_icon);
		
		ImageButton ibLeft = (ImageButton)findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, ibLeft);
		
		Button btnSetting = (Button)findViewById(R.id.btn_right);
		btnSetting.setVisibility(Button.VISIBLE);
		
		btnSetting.setText(getString(R.string.tv_edit));
		
		nameTextView = (TextView)findViewById(R.id.tv_name);
		nicknameTextView = (TextView)findViewById(R.id.tv_nickname);
		sexImageView = (ImageView)findViewById(R.id.img_sex);
		phoneTextView = (TextView)findViewById(R.id.tv_phone);
		qqtTextView = (TextView)findViewById(R.id.tv_qq);
		wxhTextView = (TextView)findViewById(R.id.tv_wxh);
		qrcodeImageView = (ImageView)findViewById(R.id.iv_qrcode);
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.layout_myinfo);
		// The whole profile block is the tap target for changing the avatar, not just the icon
		// view.
		layout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showNameInputDlg(v);
			}});
	}
	
	@Override
	void initData() {
		/** 加载头像 */
		String headName = F.DB_PATH + "touxiang.jpg";
		File headIcon = new File(headName);
		// A missing or undecodable file leaves whatever image the view already had; the same holds
		// for the QR code below.
		if(headIcon.exists()) {
			Bitmap headImg = BitmapFactory.decodeFile(headName, null);
			if(headImg != null) {
				icon.setImageBitmap(headImg);
			}
		}
		
		/** 加载二维码 */
		String qrCodeName = F.DB_PATH + "cardcode.jpg";
		File qrCodeFile = new File(qrCodeName);
		if(qrCodeFile.exists()) {
			Bitmap img = BitmapFactory.decodeFile(qrCodeName, null);
			if(img != null) {
				qrcodeImageView.setImageBitmap(img);
			}
		}
		
		// Any database error is printed and swallowed, so the text views keep their previous
		// contents.
		try {
			UserDb userDb = new UserDb(this);
			userDb.open();
			
			Cursor c = userDb.fetchAllUserInfoData();
			// Only the first row is read; a null cursor or an empty table leaves every field
			// unchanged.
			if(c != null && c.moveToFirst()) {
				String diPlayName = c.getString(c.getColumnIndex("name"));
				String realName =   c.getString(c.getColumnIndex("nickname"));
				String phone =      c.getString(c.getColumnIndex("phone"));
				int sex = c.getInt(c.getColumnIndex("sex"));
				String qq = c.getString(c.getColumnIndex("qqNum"));
				String wxh = c.getString(c.getColumnIndex("wxhNum"));
				
				// Example: nickname "" and name "Li" makes both the name and nickname views show
				// "Li".
				if(realName == null || realName.isEmpty())
					realName = diPlayName;
				
				nameTextView.setText(diPlayName);
				nicknameTextView.setText(realName);
				phoneTextView.setText(phone);
				
				// Any value other than 1, including 0 for an unset sex, shows the women icon.
				if(sex == 1) { // 男
					sexImageView.setBackground(getResources().getDrawable(R.drawable.sex_man));
				}else {
					sexImageView.setBackground(getResources().getDrawable(R.drawable.sex_women));
				}
				
				// An empty QQ is replaced by a hint string drawn at 14sp so the longer text fits;
				// the WeChat field below follows the same rule.
				if(qq==null || qq.isEmpty()) {
					qq = "DM单电子名片中可显示，便于客户与您联系";
					qqtTextView.setTextSize(14);
				}
				qqtTextView.setText(qq);
				
				if(wxh==null || wxh.isEmpty()){
					wxh = "方便新拓客户添加您为好友哦";
					wxhTextView.setTextSize(14);
				}
				wxhTextView.setText(wxh);
				c.close();
			}

			userDb.close();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 右上角按钮，进入个人信息编辑页面
	 */
	public void onRightSettingButton(View v) {
		Intent intent = new Intent(this, MyInfoEditActivity.class);
		startActivity(intent);
	}

	public void onLeftButton(View v) {
		// Stores 3 as the main index through the preferences helper before closing, so the screen
		// read on return sees that value.
		PushApplication.getInstance().getSpUtil().setMainIndex(3);
		finish();
	}
	
	/**
	 * 注销
	 */
	public void onLogoutClick(View view){
		// Logout is refused offline, and then nothing local is cleared either.
		if(!NetUtil.isNetConnected(MyInfoActivity.this)){
			T.showShort(this, "无可用的网络");
			return;
		}
		
		// The task must capture the id before the next line blanks it; reversing the order would
		// send an empty acc_id to the server.
		LogOutAsyncTask task = new LogOutAsyncTask(this,PushApplication.getInstance().getSpUtil().getId());
		task.execute();
		
		PushApplication.getInstance().getSpUtil().setId("");
		PushApplication.getInstance().getSpUtil().setUserPwd("");
		PushApplication.getInstance().getSpUtil().setIsForcedLogout(false);
		PushApplication.getInstance().getSpUtil().setSelectedCityTag("");
		
		Intent intent = new Intent(this,LoginActivity.class);
		startActivity(intent);
		// LoginActivity is started first so it is left running after the app's tracked activities
		// are closed.
		ExitApplication.getInstance().exit();
	}
	
	/**
	 * Posts module "user", method "logout" with the account id; the result only produces a toast
	 * or a log line, since local state is already cleared.
	 */
	private class LogOutAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		String accId;
		Context mContext;
		public LogOutAsyncTask(Context context, String id){
			mContext = context;
			accId = id;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("logout");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", accId);
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				// A network or parse exception is printed and turns into a null result.
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// A null result from a failed request is ignored without any message to the user.
			if (result != null) {
				if (result.isSuccess()) {
					T.showShort(mContext, "退出成功");
					PushApplication.getInstance().getSpUtil().setSelectedCityTag("");
				} else {
					L.e(result.getFMessage());
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Routes the back key through the same main-index update as the title-bar button; icon is
		// passed only to fill the View parameter.
		onLeftButton(icon);
	}
	
	/**
	 * 拍照或获取相册图片的弹窗
	 */
	public void showNameInputDlg(View iconBtn){
		// Builds the photo-source popup at full screen width, anchored top-centre and pushed down
		// a sixth of the screen height, e.g. 1920 px gives a 320 px offset.
		int widthPix = this.getWindowManager().getDefaultDisplay().getWidth();  //量出实际宽度
        int heightPix = this.getWindowManager().getDefaultDisplay().getHeight();
        
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.pop_take_pic, null, false);
		final PopupWindow popupWindow = new PopupWindow(popupView, widthPix, LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		// A non-null background together with focus lets a touch outside the popup or the back key
		// dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		
		Button cameraBtn = (Button)popupView.findViewById(R.id.BtnTakePic);
		cameraBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 拍照
				CameraAndAlbum.GetCamera(MyInfoActivity.this, true);
				
				popupWindow.dismiss();
			}
		});
		
		Button albumBtn = (Button)popupView.findViewById(R.id.BtnAlbum);
		albumBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 获取相册
				CameraAndAlbum.GetAlbum(MyInfoActivity.this);
				
				popupWindow.dismiss();
			}
		});
		
		final Button cancelBtn = (Button)popupView.findViewById(R.id.BtnCancel);
		cancelBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		// Each of the three buttons dismisses the popup, so it never stays open after a choice.
		popupWindow.showAtLocation(iconBtn, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, heightPix/6);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE is 0, the same value as RESULT_CANCELED, so a cancelled camera, album or crop step
		// ends here.
		if (resultCode == NONE)
			return;
	
		// The camera branch reads its photo back from temp.jpg under F.CAMERA_PATH instead of the
		// Intent, which is why it runs before the null check on data.
		if (requestCode == 1) { // 判断请求码是否为相机
			File cameraPicFile = new File(F.CAMERA_PATH,"temp.jpg");
			System.out.println("------------------------" + cameraPicFile.getPath());
			CameraAndAlbum.startPhotoZoom(Uri.fromFile(cameraPicFile), this,  100, 120);
		}

		// Album and crop results carry their payload in the Intent, so they need non-null data.
		if (data == null)
			return;
		
		if (requestCode == 2) { // 判断请求码是否为图库
			// Passes the same two numbers to startPhotoZoom as the camera branch, so both sources
			// are cropped the same way.
			CameraAndAlbum.startPhotoZoom(data.getData(), this, 100, 120);
		}

		if (requestCode == 3) { // 判断请求码是否为相机中裁剪图片
			Bundle extras = data.getExtras();
			// The cropped image comes back as a Bitmap in the "data" extra; without it nothing is
			// saved or uploaded.
			if (extras != null && extras.getParcelable("data") != null) {
				Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				// Saving to disk must come before the upload task starts, because that task
				// uploads the file touxiang.jpg rather than the bitmap it is given.
				F.SaveToFile(F.DB_PATH, "touxiang.jpg", bitmap);
				
				if(NetUtil.isNetConnected(this)){
					UpdateHeadIconAsyncTask task = new UpdateHeadIconAsyncTask(this,bitmap);
					task.execute();
				}else{
					T.showShort(this, "无可用的网络");
				}

				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75,outputStream);
				
				// The new avatar is shown whether or not the upload was started.
				icon.setImageBitmap(bitmap);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
		
	/**
	 * Uploads the saved avatar file through module "user", method "uploadPersonImg", keyed by the
	 * stored account id; success and failure are only logged.
	 */
	private class UpdateHeadIconAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		Context mContext;
		Bitmap photo;
		public UpdateHeadIconAsyncTask(Context context,Bitmap bitmap){
			mContext = context;
			photo = bitmap;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("uploadPersonImg");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			requestData.setParameterMap(parameterMap);
			List<File> listFiles = new ArrayList<File>();
			File touxiangFile = new File(F.DB_PATH + "touxiang.jpg");
			// If the file is missing the list stays empty and the request is sent with no file.
			if(touxiangFile.exists()){
				listFiles.add(touxiangFile);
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
			if (result != null) {
				if (result.isSuccess()) {
					L.v("上传头像成功");
				
				} else {
					L.e(result.getFMessage());
				}
			}
		}
	}
	
	/**
	 * Compared against resultCode in onActivityResult.
	 */
	private static final int NONE = 0;
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume so the statistics service sees when this page starts
		// and stops.
		StatService.onPause(this);
	}
}
