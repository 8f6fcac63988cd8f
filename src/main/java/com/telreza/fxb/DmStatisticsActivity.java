/*
 * Shows three daily DM statistics (dispatches, reads, calls) as a three-item gallery, with a
 * detail area under it for the selected item. loadData either runs GetDmStatisticsDataTask or,
 * when offline, goes straight to setGalleryAdapter. The task posts a request, stores a successful
 * response in DmStatisticsDb and then calls setGalleryAdapter. setGalleryAdapter reads every
 * cached row into zrDataMap and binds the gallery. Each selection first rewrites the "_sel" flags
 * in that map, which the adapter shares. It then reloads one row by type into the text cells, the
 * percent views and a local HTML chart in the WebView.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.DmStatistics;
import com.telreza.bean.JSInterface;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.DmStatisticsDb;
import com.telreza.gallery.GalleryInViewPager;
import com.homelink.kxd.R;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class DmStatisticsActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	private static final String TAG = DmStatisticsActivity.class.getSimpleName();

	/**
	 * Keys are a type string mapped to that type's today-new count, and type + "_sel" mapped to
	 * "1" or "0" for the selected item. It stays null until setGalleryAdapter finds at least one
	 * row.
	 */
	private Map<String, String> zrDataMap = null;

	/**
	 * The length of this array fixes the gallery item count and the range of the selection-flag
	 * loop. Index 1 is the yellow circle, used for the selected item.
	 */
	private Integer[] imgs = { R.drawable.dm_statistics_circle_white, R.drawable.dm_statistics_circle_yellow,
			R.drawable.dm_statistics_circle_white };

	private Bitmap smallBitmap, bigBitmap;
	private GetDmStatisticsDataTask mTask;
	/**
	 * Layer 0 is the white circle and layer 1 the big yellow bitmap. A single instance is shared
	 * by whichever item is selected.
	 */
	private TransitionDrawable transitionBigDrawable;// 渐变效果图

	/**
	 * These arrays are indexed by gallery position: 0 dispatch, 1 read, 2 phone.
	 */
	private String[] titleArr = { "今日DM单派发数", "今日DM单阅读次数", "今日DM单带来电话量" };
	private String[] cell1Arr = { "派发总数", "阅读总数", "带来电话量总数" };
	private String[] cell2Arr = { "本月新增", "本月新增", "本月新增" };
	private String[] chartTitleArr = { "7日DM单派发数统计", "7日DM单阅读次数统计", "7日DM单带来电话量数统计" };

	private Integer[] imgsWidth = new Integer[imgs.length];

	private GalleryAdapter adapter;

	private GalleryInViewPager gallery;
	private View percentZrView;
	private View percentSzView;
	private View percentView;
	private WebView webView;

	private TextView title;

	private TextView cell1;
	private TextView cell2;
	private TextView cell5;
	private TextView cell6;
	private TextView cell7;
	private TextView cell8;
	/**
	 * Filled in order by setCellData with total, month-new, today-new and zrData.
	 */
	private TextView[] cellArr;

	private TextView tbZr;
	private TextView tbSz;
	private ImageView arrowLeft;
	private ImageView arrowRight;

	private int screenWidth;
	/**
	 * Horizontal padding derived in initData; the centre item uses it minus 50 on each side.
	 */
	private int padding;

	private int sourceType;

	/**
	 * Replaced only when the query for a position returns exactly one row; otherwise the previous
	 * row is kept and shown again.
	 */
	private DmStatistics dmStatistics = null;
	private String webViewUrl = "file:///android_asset/statistics.html";

	/**
	 * Created on the UI thread and handed to JSInterface so the page's calls can be posted back to
	 * it.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onDestroy() {
		// cancel(false) lets doInBackground finish but stops onPostExecute from running, so the
		// dialog is dismissed here instead.
		if (mTask != null) {
			mTask.cancel(false);
			mTask.mDlg.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_statistics);

		// initView must run before initData, because initData sets layout params on the gallery
		// view that initView found.
		initView();
		initData();
		initListener();

		FontManager.changeFonts(this);
	}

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

	/**
	 * 加载统计数据
	 */
	public void loadData() {
		// When online the task fetches and caches data before binding; when offline, whatever is
		// already cached is bound.
		if (NetUtil.isNetConnected(this)) {
			mTask = new GetDmStatisticsDataTask(this);
			mTask.execute();
		} else {
			T.showShort(this, "无可用的网络");
			setGalleryAdapter();
		}
	}

	@Override
	void initView() {
		gallery = (GalleryInViewPager) findViewById(R.id.gly_statistics);
		percentZrView = findViewById(R.id.layout_statistics_percent_zr);
		percentSzView = findViewById(R.id.layout_statistics_percent_sz);
		percentView = findViewById(R.id.layout_statistics_percent);
		webView = (WebView) findViewById(R.id.webview);

		title = (TextView) findViewById(R.id.tv_statistics_title);

		cell1 = (TextView) findViewById(R.id.tv_dm_statistics_cell1);
		cell2 = (TextView) findViewById(R.id.tv_dm_statistics_cell2);
		cell5 = (TextView) findViewById(R.id.tv_dm_statistics_cell5);
		cell6 = (TextView) findViewById(R.id.tv_dm_statistics_cell6);
		cell7 = (TextView) findViewById(R.id.tv_dm_statistics_cell7);
		cell8 = (TextView) findViewById(R.id.tv_dm_statistics_cell8);
		cellArr = new TextView[] { cell5, cell6, cell7, cell8 };
		tbZr = (TextView) findViewById(R.id.tv_tongbi_zr);
		tbSz = (TextView) findViewById(R.id.tv_tongbi_sz);
		arrowLeft = (ImageView) findViewById(R.id.iv_arrow_left);
		arrowRight = (ImageView) findViewById(R.id.iv_arrow_right);

		initWebView();
	}

	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		// Example: a 1080px-wide screen gives side items 320 and the centre item 500. padding is
		// then (1080 - 160 - 500) / 2 = 210.
		imgsWidth[0] = screenWidth / 3 - 40;
		imgsWidth[1] = screenWidth / 2 - 40;
		imgsWidth[2] = screenWidth / 3 - 40;

		padding = (screenWidth - imgsWidth[0] / 2 - imgsWidth[1]) / 2;

		smallBitmap = BitmapFactory.decodeResource(getResources(), imgs[0]);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel rather than the 4 of ARGB_8888, which halves the memory
		// of the large circle; the small circle is decoded with defaults.
		opt.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图,565代表对应三原色占的位数,一个像素占2个字节
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is1 = getResources().openRawResource(imgs[1]);
		bigBitmap = BitmapFactory.decodeStream(is1, null, opt);
		// The gallery height is the centre width plus 40, so 540 in the 1080px example.
		gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgsWidth[1] + 40));
		transitionBigDrawable = new TransitionDrawable(new Drawable[] {
				getResources().getDrawable(R.drawable.dm_statistics_circle_white),
				new BitmapDrawable(getResources(), bigBitmap) });
		transitionBigDrawable.setCrossFadeEnabled(true);

		sourceType = getIntent().getIntExtra("sourceType", 0);// 获取sourceType
	}

	/**
	 * 初始化webview
	 */
	private void initWebView() {
		WebSettings setting = webView.getSettings();
		setting.setDefaultTextEncodingName("UTF-8");
		// JavaScript must be on for the asset page to reach the "myObject" interface added in
		// setDmStatisticsData.
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);
		setting.setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient());
	}

	@Override
	void initListener() {
		gallery.setOnItemSelectedListener(this);
	}

	public void setFocus() {
		// This only works after initView has found the title.
		if (title != null) {
			title.setFocusable(true);
			title.setFocusableInTouchMode(true);
			title.requestFocus();
			title.requestFocusFromTouch();
		}
	}

	/**
	 * 设置各个区域数据
	 * 
	 * @param position
	 */
	private void setDmStatisticsData(int position) {
		// position=0,派发
		// position=1,阅读
		// position=2,电话

		title.setText(titleArr[position]);
		// position must be 0 to 2 to index the label arrays.
		cell1.setText(cell1Arr[position]);
		cell2.setText(cell2Arr[position]);

		// 给webView加载本地数据
		DmStatisticsDb db = new DmStatisticsDb(this);
		db.open();
		// The row's type is looked up by the position's string, so stored types "0", "1" and "2"
		// line up with gallery positions.
		Cursor cursor = db.queryDmStatisticsData(String.valueOf(position));
		if (cursor != null && cursor.getCount() == 1) {
			while (cursor.moveToNext()) {
				dmStatistics = db.convertCursorToEntity(cursor);
				break;
			}
		}
		db.closeCursor(cursor);
		db.close();

		if (dmStatistics != null) {
			setPercentDataAndIcon(dmStatistics);// 环比数据和图标处理
			setCellData(dmStatistics);// 设置各个cell里的数据填充

			// A new interface is added under the same name for each selection, then the page is
			// reloaded so its script reads this position's chart data and title.
			webView.addJavascriptInterface(//
					new JSInterface(this, mHandler, webView, dmStatistics.getChartData(), chartTitleArr[position]), //
					"myObject");
			webView.loadUrl(webViewUrl);
		}

	}

	/**
	 * 设置各个cell里的数据填充
	 * 
	 * @param dmStatistics
	 */
	private void setCellData(DmStatistics dmStatistics) {
		// The order here must match cellArr: cell5, cell6, cell7, cell8.
		String[] arr = { dmStatistics.getTotalAccount(), dmStatistics.getNewAddAccountMonth(),
				dmStatistics.getNewAddAccount(), dmStatistics.getZrData() };
		for (int i = 0; i < 4; i++) {
			cellArr[i].setText(arr[i]);
			// Only numeric values are recoloured: values of 0 or less turn red and positive values
			// deep green. For example "0" is red and "12" is green. Non-numeric text keeps its
			// current colour.
			if (VerificationUtil.verificationIsNumber(arr[i])) {
				cellArr[i].setTextColor(getResources().getColor(Integer.parseInt(arr[i]) <= 0 ? R.color.red
						: R.color.common_deep_green));
			}
		}
	}

	/**
	 * 设置环比数据和图标
	 * 
	 * @param dmStatistics
	 */
	private void setPercentDataAndIcon(DmStatistics dmStatistics) {

		// For each value: empty leaves the view untouched and "-" hides it. A "+" or exactly "0"
		// gives an up arrow, green text and the part after "+" plus "%", e.g. "+12.5" becomes
		// "12.5%". Otherwise a value containing "-" gives a down arrow and red text, e.g. "-3"
		// becomes "3%". An unsigned non-zero value such as "5" changes nothing.
		String tbZrData = dmStatistics.getTbZr();
		String tbSzData = dmStatistics.getTbSz();

		if (!VerificationUtil.verificationIsEmptyStr(tbZrData)) {
			if ("-".equals(tbZrData.trim())) {
				percentZrView.setVisibility(View.GONE);
			} else {
				if (tbZrData.indexOf("+") == -1 && !"0".equals(tbZrData.trim())) {
					if (tbZrData.indexOf("-") != -1) {
						percentZrView.setVisibility(View.VISIBLE);
						arrowLeft.setImageResource(R.drawable.dm_statistics_arrow_down);
						tbZr.setTextColor(getResources().getColor(R.color.red));
						tbZr.setText(tbZrData.substring(tbZrData.indexOf("-") + 1) + "%");
						tbZr.setPadding(0, 0, 0, 0);
					}
				} else {
					percentZrView.setVisibility(View.VISIBLE);
					arrowLeft.setImageResource(R.drawable.dm_statistics_arrow_up);
					tbZr.setTextColor(getResources().getColor(R.color.common_deep_green));
					tbZr.setText("0".equals(tbZrData.trim()) ? "0%" : tbZrData.substring(tbZrData.indexOf("+") + 1)
							+ "%");
					tbZr.setPadding(0, 0, 0, 0);
				}
			}
		}

		if (!VerificationUtil.verificationIsEmptyStr(tbSzData)) {
			if ("-".equals(tbSzData.trim())) {
				percentSzView.setVisibility(View.GONE);
			} else {
				// Same rules as the first value, applied to the right arrow and tbSz.
				if (tbSzData.indexOf("+") == -1 && !"0".equals(tbSzData.trim())) {
					if (tbSzData.indexOf("-") != -1) {
						percentSzView.setVisibility(View.VISIBLE);
						arrowRight.setImageResource(R.drawable.dm_statistics_arrow_down);
						tbSz.setTextColor(getResources().getColor(R.color.red));
						tbSz.setText(tbSzData.substring(tbSzData.indexOf("-") + 1) + "%");
						tbSz.setPadding(0, 0, 0, 0);
					}
				} else {
					percentSzView.setVisibility(View.VISIBLE);
					arrowRight.setImageResource(R.drawable.dm_statistics_arrow_up);
					tbSz.setTextColor(getResources().getColor(R.color.common_deep_green));
					tbSz.setText("0".equals(tbSzData.trim()) ? "0%"
							: tbSzData.substring(tbSzData.indexOf("+") + 1) + "%");
					tbSz.setPadding(0, 0, 0, 0);
				}
			}
		}

		// Both hidden hides the whole row, and one visible is centred alone. With both visible
		// they get RIGHT and LEFT gravity so they meet near the middle. The casts require both
		// views to be RelativeLayouts.
		if (percentZrView.getVisibility() == View.GONE && percentSzView.getVisibility() == View.GONE) {
			percentView.setVisibility(View.GONE);
		} else if (percentZrView.getVisibility() == View.GONE && percentSzView.getVisibility() == View.VISIBLE) {
			((RelativeLayout) percentSzView).setGravity(Gravity.CENTER);
			percentView.setVisibility(View.VISIBLE);
		} else if (percentZrView.getVisibility() == View.VISIBLE && percentSzView.getVisibility() == View.GONE) {
			((RelativeLayout) percentZrView).setGravity(Gravity.CENTER);
			percentView.setVisibility(View.VISIBLE);
		} else {
			((RelativeLayout) percentZrView).setGravity(Gravity.RIGHT);
			((RelativeLayout) percentSzView).setGravity(Gravity.LEFT);
			percentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 读取本地数据并设置画廊适配器
	 */
	private void setGalleryAdapter() {
		// 获取本地数据
		DmStatisticsDb db = new DmStatisticsDb(this);
		db.open();
		// Passing null queries every type rather than one.
		Cursor cursor = db.queryDmStatisticsData(null);
		// With no rows, zrDataMap keeps its old value, null on the first run, and the adapter then
		// shows "0" for each item.
		if (cursor != null && cursor.getCount() > 0) {
			zrDataMap = new HashMap<String, String>();
			while (cursor.moveToNext()) {
				DmStatistics dmStatistics = db.convertCursorToEntity(cursor);
				if (dmStatistics != null) {
					zrDataMap.put(dmStatistics.getType(), dmStatistics.getNewAddAccountToday());
					// Only type "1" starts selected, matching the setSelection(1) call below.
					zrDataMap.put(dmStatistics.getType() + "_sel", "1".equals(dmStatistics.getType()) ? "1" : "0");
				}
			}
		}
		db.closeCursor(cursor);
		db.close();

		// The adapter keeps this same map instance, so later flag changes show after
		// notifyDataSetChanged.
		adapter = new GalleryAdapter(this, zrDataMap);
		gallery.setAdapter(adapter);
		// Starts on the centre item; the resulting selection callback fills the detail area for
		// position 1.
		gallery.setSelection(1);
	}

	/**
	 * 设置当前选中项
	 * 
	 * @param position
	 */
	private void toggleSelectedCircle(int position) {

		// Leaves exactly one "_sel" flag at "1"; with no map, neither the flags nor the adapter
		// are touched.
		if (zrDataMap != null) {
			for (int i = 0; i < imgs.length; i++) {
				if (i == position) {
					zrDataMap.put(i + "_sel", "1");
				} else {
					zrDataMap.put(i + "_sel", "0");
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		// Flags are updated before the detail data so the gallery and the details agree on the
		// selected position.
		toggleSelectedCircle(position);
		setDmStatisticsData(position);
	}

	/**
	 * Always reports three items, matching imgs, and uses the position as both item and id.
	 */
	public class GalleryAdapter extends BaseAdapter {
		private Map<String, String> mZrDataMap;
		private Context mContext;

		public GalleryAdapter(Context context, Map<String, String> map) {
			mContext = context;
			mZrDataMap = map;
		}

		class ViewHolder {
			private ImageView img;
			private TextView text;
		}

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// Inflates only when no recycled view is given and keeps the child lookups in a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.dm_gallery_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.iv_item);
				holder.text = (TextView) convertView.findViewById(R.id.tv_item1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 处理图片
			setImg(holder, position);
			// 处理文字
			setText(holder, position, convertView);

			return convertView;
		}

		/**
		 * 处理图片
		 * 
		 * @param holder
		 * @param position
		 */
		private void setImg(ViewHolder holder, int position) {
			// The selected item gets the shared transition drawable, and its 800ms fade from white
			// to yellow restarts on every bind. Other items get the small circle scaled to the
			// side width, e.g. 320x320.
			if (mZrDataMap != null && "1".equals(mZrDataMap.get(position + "_sel"))) {
				holder.img.setImageDrawable(transitionBigDrawable);
				transitionBigDrawable.startTransition(800);
			} else {
				holder.img.setImageBitmap(ImageUtil.zoomPic(smallBitmap, imgsWidth[0], imgsWidth[0]));
			}
		}

		/**
		 * 处理文字
		 * 
		 * @param holder
		 * @param position
		 */
		private void setText(ViewHolder holder, int position, View convertView) {

			if (position == 1) {
				// Only position 1, the centre item, is padded: 160 per side in the 1080px example.
				convertView.setPadding(padding - 50, 10, padding - 50, 10);
			} else {
				convertView.setPadding(0, 10, 0, 10);
			}

			// The selected item gets white text at size 50 and the others yellow text at size 25.
			if (mZrDataMap != null && "1".equals(mZrDataMap.get(position + "_sel"))) {
				holder.text.setTextColor(getResources().getColor(R.color.white));
				holder.text.setTextSize(50);
			} else {
				holder.text.setTextColor(getResources().getColor(R.color.common_btn_yellow));
				holder.text.setTextSize(25);
			}
			// Shows today's new count for the type whose string equals the position, or "0" when
			// no map exists.
			holder.text.setText(mZrDataMap != null ? mZrDataMap.get(String.valueOf(position)) : "0");
		}
	}

	/**
	 * 同步得到当前经纪人的DM单统计数据
	 */
	@SuppressLint("NewApi")
	private class GetDmStatisticsDataTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		ProgressDialog mDlg;

		public GetDmStatisticsDataTask(Context context) {
			this.mContext = context;
			// The dialog is created in the constructor so onDestroy can dismiss it even before
			// onPreExecute has run.
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("统计数据加载中...");
			mDlg.setIndeterminate(false);
			mDlg.show();

		}

		@Override
		protected ResponseData doInBackground(Integer... params) {
			// Connectivity is checked again on the worker thread; when offline, a response with
			// code 0 and a message is returned without contacting the server.
			if (!NetUtil.isNetConnected(mContext)) {
				return new ResponseData(0, "无可用的网络");
			}

			ResponseData data = null;
			RequestData reqData = new RequestData();
			reqData.setModule("discover");
			reqData.setMethodName("findBrokerDmCount");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			// The account id comes from stored preferences, and sourceType is sent as a string.
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("sourceType", sourceType + "");
			reqData.setParameterMap(parameterMap);
			try {
				// A thrown exception is only logged, leaving data null, which onPostExecute
				// reports as a server connection failure.
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reqData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			// Only successful responses are written, and this happens before returning so that
			// setGalleryAdapter on the UI thread reads the new rows.
			if (data != null && data.isSuccess()) {
				DmStatisticsDb db = new DmStatisticsDb(DmStatisticsActivity.this);
				db.open();
				if (db.resertDmStatisticsData(data))
					L.i("写入数据库成功");
				db.close();
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData rData) {
			super.onPostExecute(rData);
			mDlg.dismiss();

			// A null response, an unsuccessful response (its message is shown) and a success (the
			// gallery is rebound from the cache) are the three outcomes.
			if (rData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!rData.isSuccess()) {
				L.e(TAG, rData.getFMessage());
				T.showLong(mContext, rData.getFMessage());
			} else {
				setGalleryAdapter();
			}
		}
	}
}
