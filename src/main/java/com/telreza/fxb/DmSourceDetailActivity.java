/*
 * Shows one DM template material in a WebView by appending its dmFodderID to a fixed preview path,
 * and lets the user step left and right through a list supplied by the launching screen. The
 * intent provides the list, the start position, the number of items already loaded and the total
 * count, and the arrows are hidden at either end. Stepping right past the loaded items fetches the
 * next page of ten in a background task, appends it to the shared list and shows the new item, or
 * moves position back if nothing arrives. Leaving returns the current position with result code
 * 1002.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.listadapter.DmFodderEntity;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * DM模板详细页面
 */
public class DmSourceDetailActivity extends BaseActivity {

	private static final String TAG = DmSourceDetailActivity.class
			.getSimpleName();

	private ImageButton imgBtnLeft;

	private TextView titleTextView;

	private WebView webView;

	/**
	 * The path ends in "templateId=", so each preview URL is this path followed directly by the
	 * item's dmFodderID.
	 */
	private String path = HttpUtils.WEB_PATH
			+ "/aewebcontrol/premise/dmTemplateShow.jsp?apptype=1&templateId=";

	/**
	 * Index into entityList of the shown item, moved by the arrow handlers and stepBack and handed
	 * back to the caller.
	 */
	private int position;

	private DmFodderEntity entity;

	private ArrayList<DmFodderEntity> entityList;

	/**
	 * Number of items already held in entityList; any index above adapterCount - 1 must be fetched
	 * from the server first.
	 */
	private int adapterCount;

	private String editName;

	/**
	 * Total number of items on the server, used only to decide when the right arrow is hidden.
	 */
	private int totalAccount;

	private ImageView leftView;

	private ImageView rightView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_source_detail);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();

		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// baidu Stats Monitor onResume
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// baidu Stats Monitor onPause
		StatService.onPause(this);
	}

	@Override
	void initView() {
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		leftView = (ImageView) findViewById(R.id.iv_dm_source_detail_left);
		webView = (WebView) findViewById(R.id.wv_dm_source_detail);
		rightView = (ImageView) findViewById(R.id.iv_dm_source_detail_right);

		initWebSet();
	}

	/**
	 * 设置webview属性
	 */
	private void initWebSet() {
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		// No cache mode makes every preview load go to the network.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	void initData() {
		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText("DM单素材详情");

		Intent intent = getIntent();
		if (intent != null) {
			position = intent.getIntExtra("position", 0);
			adapterCount = intent.getIntExtra("adapterCount", 0);
			totalAccount = intent.getIntExtra("totalAccount", 0);
			entityList = (ArrayList<DmFodderEntity>) intent
					.getSerializableExtra("entityList");
			editName = intent.getStringExtra("editName");
			// entityList from the intent must be non-null and hold an element at position, or this
			// get throws.
			entity = entityList.get(position);

			// Example with totalAccount 5: position 0 hides only the left arrow, 4 hides only the
			// right one, and 2 shows both; with a single item both are hidden.
			if (position == 0 && totalAccount == 1) {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.GONE);
			} else if (position == 0) {
				leftView.setVisibility(View.GONE);
				rightView.setVisibility(View.VISIBLE);
			} else if (position == totalAccount - 1) {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.GONE);
			} else {
				leftView.setVisibility(View.VISIBLE);
				rightView.setVisibility(View.VISIBLE);
			}
		}

		String previewUrl = new StringBuilder().append(path)
				.append(entity.dmFodderID).toString();
		webView.loadUrl(previewUrl);
	}

	/**
	 * 返回按钮事件
	 */
	public void onLeftButton(View v) {
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// The caller receives the final position under "position" together with result code 1002.
		setResult(1002, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets the same result as the on-screen button before finishing, then still
		// passes the event on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(1002, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 更改要显示的素材URL
	 */
	public void onLeftClick(View view) {
		rightView.setVisibility(View.VISIBLE);
		// Relies on position being above 0, which holds because the left arrow is hidden at index
		// 0.
		position = position - 1;
		if (position == 0) {
			leftView.setVisibility(View.GONE);
		}
		entity = entityList.get(position);

		webView.loadUrl(new StringBuilder().append(path)
				.append(entity.dmFodderID).toString());
	}

	/**
	 * 更改要显示的素材URL
	 */
	public void onRightClick(View view) {
		leftView.setVisibility(View.VISIBLE);
		// Position is advanced before checking whether that item is loaded; every failure path
		// below calls stepBack to undo it.
		position = position + 1;
		if (position == totalAccount - 1) {
			rightView.setVisibility(View.GONE);
		} else {
			rightView.setVisibility(View.VISIBLE);
		}

		// Example: with adapterCount 10, moving from 9 to 10 fails this test, so the next page is
		// requested.
		if (position <= adapterCount - 1) {
			entity = entityList.get(position);

			webView.loadUrl(new StringBuilder().append(path)
					.append(entity.dmFodderID).toString());
		} else {
			if (NetUtil.isNetConnected(this)) {
				GetDmSourceAsyncTask getDmSourceAsyncTask = new GetDmSourceAsyncTask(
						this);
				getDmSourceAsyncTask.execute();
			} else {
				T.showShort(this, "无可用的网络");
				stepBack();
			}
		}
	}

	/**
	 * 回退到上一条素材的位置与箭头状态
	 */
	private void stepBack() {
		// Undoes the increment from onRightClick; the right arrow is shown again because that
		// increment may have hidden it, and the left arrow is hidden again if the list start is
		// reached.
		position = position - 1;
		rightView.setVisibility(View.VISIBLE);
		if (position == 0) {
			leftView.setVisibility(View.GONE);
		}
	}

	/**
	 * 新建获取DM素材的异步Task
	 */
	private class GetDmSourceAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;

		public GetDmSourceAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("数据加载中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@Override
		@SuppressLint("NewApi")
		protected ResponseData doInBackground(Integer... params1) {
			// 判断网络是否可用
			if (!NetUtil.isNetConnected(mContext)) {
				return new ResponseData(0, "无可用的网络");
			}

			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findDmFodderList");

			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("name", editName);
			// start is the current position, which on this path equals the number of items already
			// loaded, so the request asks for the next ten.
			parameterMap.put("start", position + "");
			parameterMap.put("count", "10");
			requestData.setParameterMap(parameterMap);

			ResponseData responseData = null;
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
						requestData);
			} catch (Exception e) {
				// An exception leaves responseData null, which onPostExecute handles as a failed
				// server connection.
				L.e(TAG, e.toString());
			}

			return responseData;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			// The dialog is dismissed first so it closes on every result branch.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}

			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
				stepBack();
			} else if (!responseData.isSuccess()) {
				L.e(TAG, responseData.getFMessage());
				T.showLong(mContext, responseData.getFMessage());
				stepBack();
			} else {
				ArrayList<DmFodderEntity> arrayList = CWebData
						.convertResponseData2DmFodderntity(responseData);
				// An empty or null page steps position back, with the previous item still shown.
				if (arrayList != null && arrayList.size() > 0) {
					entityList.addAll(arrayList);
					// adapterCount grows with the list, so later right clicks inside the new page
					// load locally without another request.
					adapterCount = entityList.size();
					// Assumes the appended page reaches position; a short page of at least one
					// item covers it because start equalled position.
					entity = entityList.get(position);
					webView.loadUrl(new StringBuilder().append(path)
							.append(entity.dmFodderID).toString());
				} else {
					stepBack();
				}
			}
		}
	}
}
