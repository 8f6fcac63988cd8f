/*
 * Asks the server for the latest version on a background thread and compares it with the installed
 * version name as plain text. Only when they differ does it fill in the name, version and notes,
 * build the download URL and reveal the update button, so apkUrl is always set before that button
 * can be clicked. Either button closes the screen. The update button first hands the APK download
 * to the system DownloadManager, which keeps running after the activity is gone.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.T;
import com.homelink.kxd.R;

import java.util.LinkedHashMap;

/**
 * 检查更新：显示新版本及更新说明，点击更新后下载安装包
 */
public class UpdateActivity extends BaseActivity implements View.OnClickListener {
	private String apkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_update_apk);
		initStatusStyle(R.color.common_btn_yellow);
		// Stays hidden until onPostExecute finds a different version.
		findViewById(R.id.BtnOk).setVisibility(View.GONE);
		findViewById(R.id.BtnOk).setOnClickListener(this);
		findViewById(R.id.BtnCancel).setOnClickListener(this);
		new GetVersionAsyncTask().execute();
		FontManager.changeFonts(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.BtnOk) {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
			// The file always goes to the public Downloads folder under the same name. The
			// notification stays visible during the download and after it completes.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "kxd.apk");
			request.setTitle("开新单");
			request.setDescription("更新");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
		}
		finish();
	}

	private class GetVersionAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		@Override
		protected ResponseData doInBackground(Integer... params) {
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("getVersion");
			LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
			map.put("type", "10");
			requestData.setParameterMap(map);
			try {
				// Any failure here, whether in the network call or in parsing, becomes null.
				// onPostExecute reports null the same way as an unsuccessful response.
				return Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			if (responseData == null || !responseData.isSuccess()) {
				T.showShort(UpdateActivity.this, "连接服务器失败");
				return;
			}
			ContentValues cv = CWebData.convertResultData2ContentValues(responseData);
			String nowVersion = "";
			try {
				nowVersion = SplashActivity.getVersionName(UpdateActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			TextView version = (TextView) findViewById(R.id.tv_version);
			// Only an exact string match counts as up to date. Any other difference, older or
			// newer, is offered as an update.
			if (nowVersion.equals(cv.getAsString("version"))) {
				version.setText("已是最新版本");
				return;
			}
			((TextView) findViewById(R.id.tv_name)).setText(cv.getAsString("name"));
			version.setText("新版本:" + cv.getAsString("version"));
			((TextView) findViewById(R.id.tv_reason)).setText("更新说明:\n\t" + cv.getAsString("reason"));
			apkUrl = HttpUtils.WEB_PATH + cv.getAsString("downUrl");
			findViewById(R.id.BtnOk).setVisibility(View.VISIBLE);
		}
	}
}
