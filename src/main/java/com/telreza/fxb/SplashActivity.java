/*
 * Start screen that prepares local state and, one second later, opens either the main tabs or the
 * welcome guide depending on a saved flag, then finishes itself. onCreate stores the screen size,
 * clears the update prompt, creates the app's storage directories through defaultValue and rotates
 * a stored start-page index. When a network connection exists it also reports the latest login
 * time to the server on a background AsyncTask, whose result only produces a log line or a toast.
 * The delayed Runnable sets the main tab index to 0 before choosing the next activity. Page visits
 * are reported to Baidu statistics in onResume and onPause.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.common.util.DataCleanManager;
import com.telreza.common.util.F;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.T;
import com.homelink.kxd.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tabhost.frameworks.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;

public class SplashActivity extends Activity {

	public static final String TAG = ForecastActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		initStatusStyle(R.color.common_btn_yellow);

		LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.ad_container);

		initWithApiKey();
		defaultValue();

		// Size of the default display in pixels, saved in preferences together with the height.
		int Width = this.getWindowManager().getDefaultDisplay().getWidth();
		int Height = this.getWindowManager().getDefaultDisplay().getHeight();
		PushApplication.getInstance().getSpUtil().setScreenWidthHeight(Width, Height);
		PushApplication.getInstance().getSpUtil().setUpdatePrompt(false);

		updateUseCount();

		final SharePreferenceUtil sp = new SharePreferenceUtil(this, "push_msg_sp");
		// The index lives in the "push_msg_sp" preferences; the default branch covers any value
		// outside 1 to 3.
		int startPageIndex = sp.getStartPageIndex();
		
		switch (startPageIndex) {
		case 1:
			adContainer.setBackgroundResource(R.drawable.start1);
			break;
		case 2:
			adContainer.setBackgroundResource(R.drawable.start1);
			break;
		case 3:
			adContainer.setBackgroundResource(R.drawable.start1);
			break;
		default:
			adContainer.setBackgroundResource(R.drawable.start1);
			break;
		}
		// The index advances and wraps within 1 to 3: a stored 3 becomes 4 and wraps to 1, a
		// stored 1 becomes 2, and 0 becomes 1.
		startPageIndex++;
		if (startPageIndex > 3) {
			startPageIndex = 1;
		}
		sp.setStartPageIndex(startPageIndex);
		// The Handler is created on the main thread in onCreate, so the Runnable runs there after
		// 1000 ms; finish() then removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {

				// 主界面显示第一页
				PushApplication.getInstance().getSpUtil().setMainIndex(0);
				// The guide tag being true sends the user to the main tabs; otherwise the welcome
				// guide is shown first.
				boolean bShowed = PushApplication.getInstance().getSpUtil().getGuideTag();
				if (bShowed) {
					startActivity(new Intent(SplashActivity.this, MainTabActivity.class));
				} else {
					startActivity(new Intent(SplashActivity.this, WelcomeActivity.class));
				}
				finish();

			}
		}, 1 * 1000);
	}

	/**
	 * Only on KitKat and later is the status bar made translucent and tinted with the given colour
	 * resource; earlier versions are left as they are.
	 */
	void initStatusStyle(int rsId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(rsId);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// OR sets only the translucent-status bit and AND with its complement clears only that
		// bit, leaving the other window flags unchanged.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * 更新使用次数
	 */
	private void updateUseCount() {
		// Checked here so no task is started offline; doInBackground checks again in case the
		// connection drops before it runs.
		if (NetUtil.isNetConnected(this)) {// 检测网络
			UpdateUseCountAsyncTask mUpdateUseCountAsyncTask = new UpdateUseCountAsyncTask(this);
			mUpdateUseCountAsyncTask.execute();
		}
	}

	/**
	 * Reads versionName from the package's own PackageInfo; flags 0 requests no extra data.
	 */
	public static String getVersionName(Context context) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	private class UpdateUseCountAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;

		public UpdateUseCountAsyncTask(Context context) {
			super();
			mContext = context;
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData mResponseData = null;

			// 检测网络
			if (!NetUtil.isNetConnected(mContext)) {
				mResponseData = new ResponseData(0, "无可用的网络");
			} else {
				// 更新最近登录时间
				RequestData mRequestData = new RequestData();
				mRequestData.setModule("user");
				mRequestData.setMethodName("updateAppLoginTimeRecently");

				// 设置参数
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				// The stored account id is the request's only parameter.
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				mRequestData.setParameterMap(parameterMap);

				// 提交请求
				try {
					mResponseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, mRequestData);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}

			return mResponseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// Only the null case shows a toast; a non-success reply is just logged with its
			// message.
			if (responseData == null) {
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else if (!responseData.isSuccess()) {
				L.e(TAG, responseData.getFMessage());
			}
		}
	}

	/**
	 * Copies the bundled city.db asset to the app's database path in 1024-byte chunks;
	 * FileOutputStream overwrites any file already there.
	 */
	private void copyAssets2Database() {
		String DB_PATH = this.getDatabasePath("city.db").toString();

		try {
			InputStream is = this.getAssets().open("city.db");
			OutputStream os = new FileOutputStream(DB_PATH);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
			os.flush();
			os.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initWithApiKey() {
	}

	@SuppressLint("NewApi")
	public static void defaultValue() {
		if (PushApplication.getInstance().getSpUtil().getSelectedCityTag()
				.isEmpty()) {
			PushApplication.getInstance().getSpUtil().setSelectedCityTag("");
		}

		// 创建目录
		File dir = new File(F.APP_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File dirCamra = new File(F.CAMERA_PATH);
		if (!dirCamra.exists()) {
			dirCamra.mkdirs();
		}
		File dirRecord = new File(F.RECORD_PATH);
		if (!dirRecord.exists()) {
			dirRecord.mkdirs();
		}
		File dirCache = new File(F.CACHE_PATH);
		if (!dirCache.exists()) {
			dirCache.mkdirs();
		}
		File dirDownload = new File(F.DOWNLOAD_PATH);
		if (!dirDownload.exists()) {
			dirDownload.mkdirs();
		}
		File dirDb = null;
		// DB_PATH is rebuilt only when an account id is stored: id "42" gives APP_PATH + "db/42/".
		// Under this guard the inner conditional always takes the id branch.
		if (!PushApplication.getInstance().getSpUtil().getId().isEmpty()) {
			F.DB_PATH = F.APP_PATH
					+ "db/"
					+ (PushApplication.getInstance().getSpUtil().getId()
							.isEmpty() ? "" : PushApplication.getInstance().getSpUtil().getId() + "/");
			dirDb = new File(F.DB_PATH);
			if (!dirDb.exists()) {
				dirDb.mkdirs();
			}
		}
		File dirBuildingPic = new File(F.BUILDING_PIC_PATH);
		if (!dirBuildingPic.exists()) {
			dirBuildingPic.mkdirs();
		}
		File dirBrokerHeadPic = new File(F.BROKER_HEAD_PIC_PATH);
		if (!dirBrokerHeadPic.exists()) {
			dirBrokerHeadPic.mkdirs();
		}
		File dirDmPic = new File(F.DM_PIC_PATH);
		if (!dirDmPic.exists()) {
			dirDmPic.mkdirs();
		}
		File dirCommisPic = new File(F.COMMIS_PIC_PATH);
		if (!dirCommisPic.exists()) {
			dirCommisPic.mkdirs();
		}
		File dirDmMakePic = new File(F.DMMAKE_PIC_PATH);
		if (!dirDmMakePic.exists()) {
			dirDmMakePic.mkdirs();
		}
		File dirDmMakeFodderPic = new File(F.DMMAKE_FODDER_PIC_PATH);
		if (!dirDmMakeFodderPic.exists()) {
			dirDmMakeFodderPic.mkdirs();
		}
		File dirDmMakeVideo = new File(F.DMMAKE_VIDEO_PATH);
		if (!dirDmMakeVideo.exists()) {
			dirDmMakeVideo.mkdirs();
		}
		File dirCardPic = new File(F.CARD_PATH);
		if (!dirCardPic.exists()) {
			dirCardPic.mkdirs();
		}

		// 删掉个推libs下的db文件（只执行一次）
		if (!PushApplication.getInstance().getSpUtil().GetDeletedGetuiLibs()) {
			boolean bDelSuccess = DataCleanManager
					.deleteFile(Environment
							.getExternalStorageDirectory()
							+ "/libs/com.homelink.kxd.db");
			L.v(TAG,
					"delete 个推 libs文件夹下的db"
							+ (bDelSuccess ? "成功" : "失败"));
			PushApplication.getInstance().getSpUtil().SetDeletedGetuiLibs(true);
		}

		// The application-wide first-login flag is set on every call.
		PushApplication.isFirstLogin = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
