/*
 * Shows a paged list of entries fetched from the server, using loadFlag to track three load modes:
 * the first load (0, with a progress dialog), pull-to-refresh (2, through XListView) and load-more
 * (1, started when scrolling stops at the footer). loadLookQrData checks the network and starts
 * GetLookQrDataAsyncTask. That task posts start and count in the background, then sends the
 * response to setAdapter, loadMoreData or refreshData according to loadFlag. totalAccount, taken
 * from the first entity's totalCount, is compared with the loaded rows to set the footer text and
 * to decide whether another page is requested. Two date views wired to onClickListener open a
 * DatePickerPopupWindow, and its OK button writes the chosen date back into the tapped view.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.DatePickerPopupWindow;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.listadapter.LookQrAdapter;
import com.telreza.listadapter.LookQrEntity;
import com.homelink.kxd.R;
import com.widget.time.JudgeDate;
import com.xlistview.XListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LookQrActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private static final String TAG = LookQrActivity.class.getSimpleName();
	/*
	 * views
	 */
	private XListView listView;
	private ImageButton imgBtnLeft;
	private TextView titleTextView;
	private View moreView;// 底部布局滚动更多视图
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;
	/*
	 * datas
	 */
	private LookQrAdapter adapter;
	/**
	 * Backing rows of the adapter built in setAdapter; loadMoreData and refreshData add to it in
	 * place and then call notifyDataSetChanged on that adapter.
	 */
	private ArrayList<LookQrEntity> lookQrEntityList;
	/**
	 * The date view tapped last; the OK branch writes into it, so it must be set before the picker
	 * can be confirmed.
	 */
	private TextView dateView;
	/*
	 * 常用变量
	 */
	private LayoutInflater inflater;

	// start数据起始位置，count每次请求的条数
	private int start = 0;
	/**
	 * Page size sent to the server; onScrollStateChanged can shrink it to the rows left, and
	 * onRefresh puts it back to 10.
	 */
	private int count = 10;

	// 定义All标记请求模块状态值(0表示完全加载或未加载，1表示加载更多，2表示刷新)
	private int loadFlag = 0;
	// 常用时间常量
	final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Holds the y1, m1 and d1 keys; showDatePopWin fills it from the tapped view, and the OK
	 * button's tag replaces it.
	 */
	private Map<String, Integer> dateMap = new HashMap<String, Integer>();
	
	private DatePickerPopupWindow dateWindow;
	/**
	 * While isRefresh or isLoadingMore is true, onScrollStateChanged will not start a load-more.
	 */
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;
	/**
	 * Server total row count; 0 means no data and stops any load-more.
	 */
	private int totalAccount;

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both date views share one branch, and the tapped one becomes the target of the OK
			// button.
			case R.id.tv_zc_qr_dialog_dk_date:
			case R.id.tv_zc_qr_dialog_proPeriod: {
				dateView = (TextView) v;
				showDatePopWin(v);
				break;
			}

			case R.id.btn_dp2_ok: {
				if (dateWindow != null && dateWindow.isShowing()) {
					dateWindow.dismiss();
				}

				// The OK button's tag is read as the picked y1/m1/d1 map; values are joined
				// without zero padding, so a month of 3 is written as 3.
				dateMap = (HashMap<String, Integer>) v.getTag();
				dateView.setText(dateMap.get("y1") + "-" + dateMap.get("m1")
						+ "-" + dateMap.get("d1"));
				break;
			}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_qr);
		// initView must run first, since initData uses imgBtnLeft and initListener uses listView.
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

	@Override
	void initView() {
		inflater = LayoutInflater.from(LookQrActivity.this);
		listView = (XListView) findViewById(R.id.lv_zc_look_qr);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);

		moreView = inflater.inflate(R.layout.list_load_more, null); // 给底部按钮布局装载底部布局文件
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		// The footer is added here, before setAdapter ever sets an adapter.
		listView.addFooterView(moreView);

		// 上拉加载更多使用原生Android实现
		listView.setPullLoadEnable(false);
	}

	@Override
	void initData() {
		PushApplication.setReturnIcon(LookQrActivity.this, imgBtnLeft);
		titleTextView.setText(getResources().getString(R.string.tv_zc_qr));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// loadFlag is still 0 here, so the task shows its dialog and sends the result to
		// setAdapter.
		loadLookQrData();
	}

	@Override
	void initListener() {
		listView.setOnScrollListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 改变All状态（刷新）
				loadFlag = 2;
				isRefresh = true;
				// 重置起始位置
				start = 0;
				count = 10;
				// With loadFlag 2, the task shows no dialog and onPostExecute calls refreshData
				// and then stopRefresh.
				loadLookQrData();
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	public void onLeftButton(View v) {
	}

	private void showDatePopWin(View v) {
		// The view's current text seeds the picker only when it is a yyyy-MM-dd date; otherwise
		// the picker starts at the current date.
		String time = ((TextView) v).getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				L.e(TAG, e.toString());
			}
		}
		dateMap.put("y1", calendar.get(Calendar.YEAR));
		// Calendar months start at 0, so 1 is added to match the 1-based month shown in the view.
		dateMap.put("m1", calendar.get(Calendar.MONTH) + 1);
		dateMap.put("d1", calendar.get(Calendar.DAY_OF_MONTH));
		dateWindow = new DatePickerPopupWindow(LookQrActivity.this,
				onClickListener, dateMap);

		dateWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void loadLookQrData() {
		if (NetUtil.isNetConnected(LookQrActivity.this)) {
			GetLookQrDataAsyncTask task = new GetLookQrDataAsyncTask(
					LookQrActivity.this);
			task.execute();
		} else {
			T.showShort(LookQrActivity.this, "无可用的网络");
			// Without this, the pull header would stay open and isRefresh would keep blocking
			// load-more.
			if (loadFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
		}
	}

	/**
	 * Replaces the rows and the adapter with the response; any exception during conversion is only
	 * logged, and the earlier list stays.
	 */
	private void setAdapter(ResponseData data) {
		try {
			lookQrEntityList = (ArrayList<LookQrEntity>) CWebData
					.convertResponseData2LookQrEntity(data);
			adapter = new LookQrAdapter(LookQrActivity.this, lookQrEntityList,
					inflater, onClickListener);
			if (lookQrEntityList != null && lookQrEntityList.size() > 0) {
				// Every entity carries the server's total count, so it is read from the first row;
				// an empty or null list sets the total to 0 and keeps the empty adapter attached.
				totalAccount = lookQrEntityList.get(0).totalCount;
				listView.setAdapter(adapter);
				setFootViewTip();
			} else {
				totalAccount = 0;
				listView.setAdapter(adapter);
				tv_loadMore.setText("无匹配数据");
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	private void setFootViewTip() {
		// Only an exact match means finished: 10 rows with a total of 10 shows the finished text,
		// while 10 rows with a total of 25 shows load more.
		if (adapter != null && adapter.getCount() == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		} else {
			tv_loadMore.setText("加载更多");
		}
	}

	private class GetLookQrDataAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;

		public GetLookQrDataAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 加载更多加载完成数据前，设置加载状态
			if (loadFlag == 1) {
				isLoadingMore = true;
			}
			// Only the first load (or any flag other than 1 and 2) shows the blocking dialog;
			// refresh and load-more have their own indicators.
			if (loadFlag != 1 && loadFlag != 2) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("带看确认数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData data = null;
			// Checked again here, so a lost network returns a failure response with code 0 instead
			// of null.
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findDistribNotLook");
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id",
						PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("start", start + "");
				parameterMap.put("count", count + "");
				requestData.setParameterMap(parameterMap);
				try {
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,
							requestData);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}
			return data;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			// 加载更多加载完成数据后，重置加载状态
			if (loadFlag == 1) {
				isLoadingMore = false;
			}
			if (data == null) {
				L.e("连接服务器失败");
				T.showShort(mContext, "连接服务器失败");
			} else if (!data.isSuccess()) {
				L.e(TAG, data.getFMessage());
				T.showShort(mContext, data.getFMessage());
			} else if (loadFlag == 0) {
				setAdapter(data);
			} else if (loadFlag == 1) {
				loadMoreData(data);
			} else if (loadFlag == 2) {
				refreshData(data);
			}
			// Runs on failure too, so the pull header always closes after a refresh.
			if (loadFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
		}

	}

	private void loadMoreData(ResponseData data) {
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		// start is the count of loaded rows worked out in onScrollStateChanged; once it equals the
		// total, the footer shows finished.
		if (start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		}
		ArrayList<LookQrEntity> moreDataList = (ArrayList<LookQrEntity>) CWebData
				.convertResponseData2LookQrEntity(data);
		if (moreDataList != null && moreDataList.size() > 0) {
			// 通知进行数据更新
			lookQrEntityList.addAll(moreDataList);
			adapter.notifyDataSetChanged();
		}
	}

	private void refreshData(ResponseData data) {
		// 清空list数据，用新数据进行刷新
		if (lookQrEntityList != null) {
			lookQrEntityList.clear();
		}
		ArrayList<LookQrEntity> dataList = (ArrayList<LookQrEntity>) CWebData
				.convertResponseData2LookQrEntity(data);
		// If the first load did not create lookQrEntityList and adapter, they are built here.
		if (lookQrEntityList == null || adapter == null) {
			setAdapter(data);
		} else {
			if (dataList != null) {
				lookQrEntityList.addAll(dataList);
			}
			// 更改适配器数据源
			adapter.notifyDataSetChanged();
		}
		if (dataList != null && dataList.size() > 0) {
			totalAccount = dataList.get(0).totalCount;
			// Scrolls back to the first row once the new data is shown.
			listView.setSelection(0);
			setFootViewTip();
		} else {
			totalAccount = 0;
			tv_loadMore.setText("无匹配数据");
		}
		if (loadFlag == 2) {
			listView.stopRefresh();
			isRefresh = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	// 定义滚到底部状态改变监听方法,scrollState是状态（滚动中，滚动停止，惯性滚动）
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// No adapter exists before the first successful load, so scrolling does nothing until
		// then.
		if (view.getAdapter() == null) {
			return;
		}
		int adapterCount = view.getAdapter().getCount() - 3;
		// Example: getCount() of 13 gives adapterCount 10, so this fires only when the last
		// visible position is 12 and scrolling has stopped; start then becomes 10.
		if (view.getLastVisiblePosition() - 3 == adapterCount - 1
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isRefresh && !isLoadingMore) {
			// 获取上拉加载更多的滚动状态
			loadFlag = 1;
			start = view.getLastVisiblePosition() - 2;
			// 根据不同情况来设置Foot text的不同文字，并判断是否加载更多数据，当前为加载完毕，isContinue为false不再加载更多数据
			boolean isContinue = scrollSetLoadMoreText();
			if (isContinue) {
				// Clamps the last page: with 10 rows loaded and a total of 15, count becomes 5.
				if (count + adapterCount > totalAccount) {
					count = totalAccount - adapterCount;
				}
				// The progress bar replaces the footer text until loadMoreData restores it.
				tv_loadMore.setVisibility(View.GONE);
				pb_loadMore.setVisibility(View.VISIBLE);
				loadLookQrData();
			}
		}
	}

	private boolean scrollSetLoadMoreText() {
		boolean isContinue = true;
		// Returns false when there is no data (total 0) or when start has reached the total;
		// otherwise the footer offers more rows.
		if (totalAccount == 0) {
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		} else if (start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
			isContinue = false;
		} else {
			tv_loadMore.setText("加载更多");
		}
		return isContinue;
	}
}
