/*
 * Shows commission settlement data as a chart in a WebView and as a paged list, filtered by time
 * span, premises and settlement status. Three AsyncTasks call the server: one fills the premises
 * filter, one fetches chart totals, one fetches list rows. Tab, filter and date-picker handlers
 * write the shared fields day, premisesId, status, dateMap and loadFlag, then reload the chart.
 * The list task reads the same fields when it runs. The loadFlag value captured when a list task
 * starts decides whether its result replaces the list, appends to it, or refills it in place.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.bean.JSInterface;
import com.telreza.common.util.DateAreaPickerPopupWindow;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.TimeUtil;
import com.telreza.expandtabview.BalanceExpandTabView;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.expandtabview.LeftFilterView;
import com.telreza.expandtabview.Right2FilterView;
import com.telreza.expandtabview.Right2FilterView.OnSelectListener;
import com.telreza.listadapter.BalanceAdapter;
import com.telreza.listadapter.BalanceEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;
import com.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity that owns the tabs, the filter bar, the chart WebView and the settlement list, and
 * listens to tab changes and list scrolling.
 */
public class BalanceQueryActivity extends BaseActivity implements
		OnTabChangeListener, OnScrollListener {
	private static final String TAG = BalanceQueryActivity.class
			.getSimpleName();
	// -----------------------------tabhost分割线---------------------------
	private Context context = null;
	/**
	 * Hosts the tab content activities; tabHost.setup needs it, so it must exist and have received
	 * dispatchCreate before initView runs.
	 */
	private LocalActivityManager manager = null;
	private LayoutInflater inflater;
	private TabHost tabHost = null;
	/**
	 * Parallel to tab_text; a tab's index here becomes the day value sent to the server, and the
	 * last entry marks the custom date tab.
	 */
	private String[] tag_id = { "sevenDay", "halfMonth", "month", "custom" };
	private String[] tab_text = { "7日", "15日", "30日", "自定义" };
	// -----------------------------title分割线---------------------------
	private TextView titleTextView;// title标题
	private ImageButton imgBtnLeft;// title的左按钮
	// -----------------------------listView分割线---------------------------
	private ArrayList<BalanceEntity> balanceEntityList = new ArrayList<BalanceEntity>();
	private XListView listView;
	private BalanceAdapter balanceAdapter;
	/**
	 * Total row count reported by the server in the first entity's totalCount; the footer text and
	 * load-more paging compare against it.
	 */
	private int totalAccount;
	/**
	 * start and count are the paging window sent with each list request; searchData and
	 * onTabChanged reset them to 0 and 10.
	 */
	private int start = 0;
	private int count = 10;
	/**
	 * Mode of the next list load: 0 first fill, 1 scroll load-more, 2 pull refresh, 3 after a tab,
	 * filter or date change.
	 */
	private int loadFlag = 0;
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;
	private View moreView;
	private String webViewUrl = "file:///android_asset/balance.html";
	// -----------------------------筛选菜单分割线---------------------------
	private BalanceExpandTabView expandTabView;
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private LeftFilterView premisesFilterView;
	private Right2FilterView viewRight;
	/**
	 * Set during a pull refresh so that a scroll to the bottom does not start a load-more at the
	 * same time.
	 */
	private boolean isRefresh = false;
	// json数据分割线----------------------
	private WebView webView;
	/**
	 * Starts at 2 to match the tab selected in initTabData, so the first requests ask for the
	 * 30-day span.
	 */
	private int day = 2;// --- 0:七日，1：15日，2：30日,3：自定义
	private String premisesId = null;// 楼盘id
	private int status = 0;// 状态，默认全部
	private TextView hideView;
	private TextView totalNumView; // 总数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_query);
		// 状态栏色彩样式设置
		initStatusStyle(R.color.common_btn_yellow);
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		// initData must run before initListener, because initTabData creates customView, which
		// initListener then uses.
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}

	// ----------统计分析-----begin---------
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

	// ----------统计分析-----end---------
	/**
	 * 初始化控件
	 */
	@Override
	void initView() {
		context = this;
		inflater = LayoutInflater.from(this);
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(manager);
		listView = (XListView) findViewById(R.id.lv_balance_query);
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		// The footer holds the load-more text and spinner; XListView's own pull-up loading is
		// turned off, and paging is driven from onScrollStateChanged.
		listView.addFooterView(moreView);
		listView.setPullLoadEnable(false);
		expandTabView = (BalanceExpandTabView) findViewById(R.id.etv_balance_expandtab_view);
		// ---------------筛选菜单right start---------------
		viewRight = new Right2FilterView(this, FilterDataSource
				.createCommisStatusFilterItems());
		// ---------------筛选菜单right end---------------
		/*
		 * ---总条数提示--- start
		 */
		totalNumView = (TextView) findViewById(R.id.tv_balance_info_num);
		// An alpha of 100 out of 255 leaves the total-count banner mostly see-through.
		totalNumView.getBackground().setAlpha(100);
		/*
		 * ---总条数提示--- end
		 */
		hideView = (TextView) findViewById(R.id.tv_balance_hide_text);
		webView = (WebView) findViewById(R.id.wv_balance_query);
		buildTextView = (TextView) findViewById(R.id.tv_build);// 楼盘筛选
		statusTextView = (TextView) findViewById(R.id.tv_status);// 状态筛选
		initWebView();
	}

	TextView buildTextView, statusTextView;
	/**
	 * 初始化数据
	 */
	@Override
	void initData() {
		// Tabs are added here, before initListener registers the tab listener, so selecting the
		// default tab fires no onTabChanged; the chart is loaded explicitly below instead.
		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText(getResources().getString(
				R.string.tv_jiesuan_query));
		initTabData();
		initCustomDate();
		// 如果连接网络，加载数据
		if (NetUtil.isNetConnected(this)) {
			loadPremisesCondData();
			loadChartData();
		} else {
			T.showShort(this, "无可用的网络");
		}
	}

	/**
	 * 初始监听
	 */
	@Override
	void initListener() {
		tabHost.setOnTabChangedListener(this);
		listView.setOnScrollListener(this);
		customView.setOnClickListener(itemsOnClick);
		// A pull refresh reloads the list from row 0 without a progress dialog;
		// GetBalanceDataListAsyncTask sends its result to loadChangeData.
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				loadFlag = 2;
				isRefresh = true;
				searchData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		viewRight.setOnSelectListener(new OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				// The shown text is mapped to a status code; only the chart is reloaded here, and
				// the next list load picks up the new status.
				status = EnumData.ConvertStatus(showText);
				loadFlag = 3;
				onRefresh(viewRight, showText);
				statusTextView.setText(showText);
				loadChartData();
			}
		});
	}

	/*
	 * ---------加载图表------------
	 */
	private void initWebView() {
		webView.setBackgroundColor(0); // 设置背景色
		WebSettings settings = webView.getSettings(); // 详细设置
		settings.setDefaultTextEncodingName("UTF-8"); // 设置默认解码，防止乱码
		settings.setJavaScriptEnabled(true); // 设置Javascript可用
		settings.setSupportZoom(false); // 设置不支持缩放
		settings.setBuiltInZoomControls(true); // 设置内置的缩放控件
		webView.setWebChromeClient(new WebChromeClient());
	}

	/*
	 * ----------初始化tabData-----
	 */
	private void initTabData() {
		for (int i = 0; i < tag_id.length; i++) {
			// All four tabs use the same content activity; only the indicator label differs.
			Intent intent = new Intent(this, DmRankingTabActivity.class);
			RelativeLayout tabIndicator = (RelativeLayout) inflater.inflate(
					R.layout.api_viewpager_tab_item, null);
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
			tvTab.setText(tab_text[i]);
			tabHost.addTab(tabHost.newTabSpec(tag_id[i])
					.setIndicator(tabIndicator).setContent(intent));
		}
		// Index 2 is the 30-day tab, matching the initial value of day.
		tabHost.setCurrentTab(2);
		// The custom tab's indicator gets its tag id as a view tag, so itemsOnClick can tell it
		// apart from the date popup's buttons.
		customView = tabHost.getTabWidget().getChildTabViewAt(
				tag_id.length - 1);
		customView.setTag(tag_id[tag_id.length - 1]);
	}

	/*
	 * ---默认的自定义时间，即默认是今年一月一日到现在
	 */
	private void initCustomDate() {
		// dateMap is given an initial map where it is declared; this check only covers the case
		// where it has been set to null.
		if (dateMap == null) {
			dateMap = new HashMap<String, Integer>();
		}
		Calendar calendar = Calendar.getInstance();// 此时打印它获取的是系统当前时间
		// ----设置开始时间
		dateMap.put("y1", calendar.get(Calendar.YEAR));
		dateMap.put("m1", 1);
		dateMap.put("d1", 1);
		// ----设置结束时间
		dateMap.put("y2", calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so 1 is added to store 1-based months. On the 15th of
		// March, for example, the map holds this year/1/1 to this year/3/15.
		dateMap.put("m2", calendar.get(Calendar.MONTH) + 1);
		dateMap.put("d2", calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Builds the two filter dropdowns: premises names and ids from the response, and the status
	 * view created in initView. Their order in mViewArray sets the tab positions that getPositon
	 * returns.
	 */
	private void initExpandView(ResponseData rd) {
		List<ContentValues> cvList = CWebData
				.convertResponseData2ContentValues(rd);
		String[] itemIds = null;
		String[] itemNames = null;
		// For an empty or null response, itemIds and itemNames stay null and are passed to
		// LeftFilterView as they are.
		if (cvList != null && cvList.size() > 0) {
			int size = cvList.size();
			itemIds = new String[size];
			itemNames = new String[size];
			for (int i = 0; i < size; i++) {
				ContentValues contentValues = cvList.get(i);
				itemIds[i] = (String) contentValues.get("id");// 楼盘id
				itemNames[i] = (String) contentValues.get("name");// 楼盘名称
			}
		}

		mViewArray.clear();
		premisesFilterView = new LeftFilterView(this, itemNames, itemIds);
		mViewArray.add(premisesFilterView);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add("楼盘名称");
		mTextArray.add("结佣状态");
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("楼盘名称", 0);
		expandTabView.setTitle("结佣状态", 1);
		premisesFilterView
				.setOnSelectListener(new LeftFilterView.OnSelectListener() {

					@Override
					public void getValue(String distance, String showText) {
						onRefresh(premisesFilterView, showText);
						// distance carries the selected item's id, which becomes the premiseId
						// request parameter.
						premisesId = distance;
						loadFlag = 3;
						buildTextView.setText(showText);
						loadChartData();
					}
				});
	}

	// ----网络数据加载---
	private void loadBalanceData() {
		GetBalanceDataListAsyncTask task = new GetBalanceDataListAsyncTask(
				BalanceQueryActivity.this);
		task.execute();
	}
	
	// ----网络数据加载---
	private void loadChartData() {
		GetChartDataListAsyncTask task = new GetChartDataListAsyncTask(
				BalanceQueryActivity.this);
		task.execute();
	}

	/**
	 * 加载楼盘名称筛选
	 */
	private void loadPremisesCondData() {
		GetPremisesNameListAsyncTask task = new GetPremisesNameListAsyncTask(
				BalanceQueryActivity.this);
		task.execute();
	}

	/**
	 * 获取网络数据并设置listview适配器
	 * 
	 * @param rd
	 */
	private void setAdapter(ResponseData rd) {
		try {
			// -----------------json转化，填充数据到listview分割线--------------
			balanceEntityList = CWebData.convertResponseData2BalanceEntity(rd);
			balanceAdapter = new BalanceAdapter(inflater, balanceEntityList,
					BalanceQueryActivity.this);
			listView.setAdapter(balanceAdapter);
			// ---设置footView的提示
			if (balanceEntityList != null && balanceEntityList.size() > 0) {
				totalAccount = balanceEntityList.get(0).totalCount;
				setFootViewTip();
			} else {
				totalAccount = 0;
				tv_loadMore.setVisibility(View.VISIBLE);
				tv_loadMore.setText("无匹配数据");
			}
			totalNumView.setText("共" + totalAccount + "条信息");
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}

	/**
	 * 设置footView提示
	 */
	private void setFootViewTip() {
		// The footer is left blank once every row on the server is shown; otherwise it invites
		// loading more.
		if (balanceAdapter != null && balanceAdapter.getCount() == totalAccount) {
			tv_loadMore.setText("");
		} else {
			tv_loadMore.setText("加载更多");
		}
	}

	/**
	 * 加载更多操作
	 * 
	 * @param rd
	 */
	private void loadMoreData(ResponseData rd) {
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		// start is the offset this load-more asked for. It equals totalAccount only when nothing
		// was left to fetch.
		if (start == totalAccount) {
			tv_loadMore.setText("");
		}
		ArrayList<BalanceEntity> moreDataList = CWebData
				.convertResponseData2BalanceEntity(rd);
		if (moreDataList != null && moreDataList.size() > 0) {
			// The new page is appended to the list the adapter already holds, so
			// notifyDataSetChanged is enough to show it.
			balanceEntityList.addAll(moreDataList);
			balanceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 选择筛选加载
	 * 
	 * @param rd
	 */
	private void loadChangeData(ResponseData rd) {
		// The list is cleared and refilled in place, not replaced, so the existing adapter still
		// points at it. The adapter is created here if setAdapter has not created it yet.
		if (balanceEntityList != null) {
			balanceEntityList.clear();
		}
		ArrayList<BalanceEntity> changeDataList = CWebData
				.convertResponseData2BalanceEntity(rd);

		balanceEntityList.addAll(changeDataList);
		if (balanceAdapter == null) {
			balanceAdapter = new BalanceAdapter(inflater, balanceEntityList,
					BalanceQueryActivity.this);
			listView.setAdapter(balanceAdapter);
		} else {
			balanceAdapter.notifyDataSetChanged();
		}
		// --- 底部刷新提示
		if (changeDataList != null && changeDataList.size() > 0) {
			totalAccount = changeDataList.get(0).totalCount;
			// Jumps back to the top, because the refilled list is a new result set, not a
			// continuation.
			listView.setSelection(0);
			setFootViewTip();
		} else {
			totalAccount = 0;
			tv_loadMore.setVisibility(View.VISIBLE);
			tv_loadMore.setText("无匹配数据");
		}
		totalNumView.setText("共" + totalAccount + "条信息");

		// For a pull refresh the header is also stopped in onPostExecute; this repeats it on the
		// success path.
		if (loadFlag == 2) {
			listView.stopRefresh();
			isRefresh = false;
		}
	}

	/**
	 * Validates the picked custom range: the end must not come before the start, comparing year,
	 * then month, then day, and the span must not exceed 365 days. A failure shows a toast and
	 * returns false.
	 */
	private boolean checkDate() {
		boolean dex = true;
		int y1 = dateMap.get("y1");
		int m1 = dateMap.get("m1");
		int d1 = dateMap.get("d1");
		int y2 = dateMap.get("y2");
		int m2 = dateMap.get("m2");
		int d2 = dateMap.get("d2");
		// Example: 2/10 to 2/5 of the same year reaches the day comparison, where 5 < 10 fails it.
		if (y2 < y1) {
			dex = false;
		} else if (y2 == y1) {
			if (m2 < m1) {
				dex = false;
			} else if (m2 == m1) {
				if (d2 < d1) {
					dex = false;
				}
			}
		}

		if (!dex) {
			T.showShort(context, "结束日期不能小于开始日期");
		} else {
			Calendar c1 = Calendar.getInstance();// 获得一个日历
			c1.set(y1, m1, d1);
			Calendar c2 = Calendar.getInstance();
			c2.set(y2, m2, d2);
			long l1 = c1.getTimeInMillis();// 返回此 Calendar 的时间值，以毫秒为单位
			long l2 = c2.getTimeInMillis();
			// The millisecond difference is divided down to whole days; any span of more than 365
			// days is rejected.
			long ll = l2 - l1;
			Integer result = Integer.parseInt(String.valueOf(ll / 1000 / 60
					/ 60 / 24));
			if (result > 365) {
				dex = false;
				T.showShort(context, "时间跨度不能超过1年");
			}
		}
		return dex;
	}

	/**
	 * One listener serves both the custom tab and the date popup's buttons. A tag equal to
	 * "custom" means the tab was tapped; any other click goes to the switch on view id.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v.getTag() != null
					&& v.getTag().toString()
							.equals(tag_id[tag_id.length - 1])) {
				tabHost.setCurrentTab(tag_id.length - 1);

				// Tapping the custom tab again while the popup is open closes it; otherwise a new
				// popup is created with the current dateMap.
				if (dateWindow != null && dateWindow.isShowing()) {
					dateWindow.dismiss();
				} else {
					dateWindow = new DateAreaPickerPopupWindow(
							BalanceQueryActivity.this, itemsOnClick, dateMap);
					dateWindow
							.showAtLocation(
									(View) findViewById(R.id.tv_balance_info_num),
									Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			} else {
				switch (v.getId()) {
				case R.id.btn_dp_ok:
					loadFlag = 3;
					dateWindow.dismiss();
					// 选中标记操作一些业务逻辑操作
					dateMap = (HashMap<String, Integer>) v.getTag();
					// The chart reloads only for a valid range. loadFlag is already 3, so the next
					// list load refills the list in place.
					if (checkDate()) {
						loadChartData();
					}
					break;

				}
			}
		}
	};

	/**
	 * 提交查询
	 */
	private void searchData() {
		start = 0;
		count = 10;
		loadBalanceData();
	}

	/**
	 * filterview弹框恢复
	 * 
	 * @param v
	 * @param showText
	 */
	private void onRefresh(View v, String showText) {
		// Collapses the open dropdown, then relabels the filter tab whose view was used. A view
		// not found in mViewArray gives -1, and the title is left alone.
		expandTabView.onPressBack();
		int position = getPositon(v);
		if (position >= 0 && !expandTabView.getTitle(position).equals(showText)) {
			expandTabView.setTitle(showText, position);
		}
	}

	/**
	 * Compares references, so only the exact view instances added in initExpandView match; while
	 * the premises list has not loaded, mViewArray is empty and -1 is returned.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	// --------------消息传递handler分割线-----------------
	private Handler mHandler = new Handler();
	private Map<String, Integer> dateMap = new HashMap<String, Integer>();

	/**
	 * 返回键
	 * 
	 * @param v
	 */
	public void onLeftButton(View v) {
		this.finish();
	}

	// ----------------滑动到底部加载更多数据,包括滑动提示--------begin---------------
	private int index1 = 0;// 滑动前最后一个可见条目的位置
	private int index2 = 0;// 滑动后最后一个可见条目的位置

	/**
	 * 滚动事件
	 **/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:// 静止
			index2 = view.getLastVisiblePosition();
			// The total-count banner shows only after a scroll that moved further down the list,
			// and hides after any other.
			if (index1 < index2) {
				totalNumView.setVisibility(View.VISIBLE);
			} else {
				totalNumView.setVisibility(View.GONE);
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 触摸滚动
			index1 = view.getLastVisiblePosition();
			break;
		default:
			break;
		}

		// The condition below reduces to the last visible position being getCount() - 1, the very
		// last row including the footer. With a count of 13, for example, it fires at position 12,
		// and start becomes 10.
		int visibleLastIndex = view.getAdapter().getCount() - 3;
		if (view.getLastVisiblePosition() - 2 == visibleLastIndex && scrollState == 0) {
			// A load-more is not started while a refresh or another load-more is running, so a
			// page is not requested twice.
			if (!isRefresh && !isLoadingMore) {
				loadFlag = 1;
				start = view.getLastVisiblePosition() - 2;
				if (scrollSetLoadMoreText()) {
					// Shrinks the last page to what remains. With 10 rows shown, a total of 15 and
					// count 10, count becomes 5. It stays 5 until searchData or a tab change
					// resets it.
					if (count + visibleLastIndex > totalAccount) {
						count = totalAccount - visibleLastIndex;
					}
					tv_loadMore.setVisibility(View.GONE);
					pb_loadMore.setVisibility(View.VISIBLE);
					// ----网络数据加载----
					loadBalanceData();
				}
			}
		}
	}
	/**
	 * Set in onPreExecute and cleared in onPostExecute of a load-more task, so only one load-more
	 * runs at a time.
	 */
	private boolean isLoadingMore = false;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * 判断是否还有剩余数据（设置footview的提示文字内容）
	 * 
	 * @return
	 */
	private boolean scrollSetLoadMoreText() {
		// Returns false when there is no data or the offset has reached the total, and sets the
		// matching footer text; true means another page may be requested.
		boolean isContinue = true;
		if (totalAccount == 0) {
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		} else if (start == totalAccount) {
			tv_loadMore.setText("");
			isContinue = false;
		} else {
			tv_loadMore.setText("加载更多");
		}
		return isContinue;
	}

	/**
	 * 滑动到底部加载更多数据,包括滑动提示----------end------------
	 **/

	// ------------------OnTabChangeListener方法分割线-------------------------
	@Override
	public void onTabChanged(String tabId) {
		// Maps the tapped tab's tag to its index in tag_id and resets paging. The custom tab
		// (index 3) loads nothing here; its data loads after the date popup's OK.
		loadFlag = 3;
		for (int i = 0; i < tag_id.length; i++) {
			String tagId = tag_id[i];
			if (tagId.equals(tabId)) {
				day = i;
				break;
			}
		}
		start = 0;
		count = 10;

		if (day != 3) // 非自定义
			loadChartData();
	}

	private View customView;
	private DateAreaPickerPopupWindow dateWindow;

	// ---------图表---------
	private void setChart(ResponseData rd) {
		List<ContentValues> cvList = CWebData
				.convertResponseData2ContentValues(rd);
		// The chart rows and the current status are passed to the page through a JavaScript object
		// named myObject, which must be added before loadUrl for the reloaded page to see it.
		webView.addJavascriptInterface(new JSInterface(
				BalanceQueryActivity.this, mHandler, webView, hideView, cvList,
				status), "myObject"); // 安卓与JS交互
		webView.loadUrl(webViewUrl);
	}

	// --------------图表--------
	public void onHideViewClick(View v) {
		loadBalanceData();
	}

	// ---------------网络获取结算列表数据-----------------------
	private class GetBalanceDataListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		int mFlag;

		public GetBalanceDataListAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The flag is captured before the background work starts, so a later change to
			// loadFlag cannot change how this result is applied.
			mFlag = loadFlag;
			if (mFlag == 1) {
				isLoadingMore = true;
			}
			// Load-more and pull refresh show their own progress in the list, so the blocking
			// dialog appears only for modes 0 and 3.
			if (loadFlag != 1 && loadFlag != 2) {// 除岛底部加载更多外其他加载均启动等待框
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("结算数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}

		} // end method onPreExcute

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData rd;
			// Offline, a response is built locally with the message, and no request is sent.
			if (!NetUtil.isNetConnected(mContext)) {
				rd = new ResponseData(0, "无可用的网络");
			} else {
				RequestData rdata = new RequestData();
				rdata.setModule("discover");
				rdata.setMethodName("findPremisesCommisList");
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("acc_id", PushApplication.getInstance().getSpUtil()
						.getId());
				map.put("type", day + "");
				// When no premises is selected, the literal text "NULL" is sent, not a missing
				// parameter.
				map.put("premiseId", premisesId == null ? "NULL" : premisesId);
				map.put("customerStatus", status + "");
				map.put("start", start + "");
				map.put("count", count + "");
				// begin and end are sent only for the custom span, as millisecond values of the
				// picked dates parsed with the yyyy-MM-dd pattern.
				if (day == 3 && dateMap != null) { // 自定义时间段
					map.put(
							"begin",
							TimeUtil.convertFormatTimeToTimeMillis(
									dateMap.get("y1") + "-" + dateMap.get("m1")
											+ "-" + dateMap.get("d1"),
									"yyyy-MM-dd") + "");// 年月日
					map.put(
							"end",
							TimeUtil.convertFormatTimeToTimeMillis(
									dateMap.get("y2") + "-" + dateMap.get("m2")
											+ "-" + dateMap.get("d2"),
									"yyyy-MM-dd") + "");// 年月日
				}
				rdata.setParameterMap(map);

				// ---数据拉取连接服务器端
				rd = null;
				try {
					rd = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rdata);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}
			return rd;
		} // end method doInBackground

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			// The flag captured at launch decides how the result is applied, so a flag changed
			// in between does not send the result through a different branch.
			if (mFlag == 1) {
				isLoadingMore = false;
			}
			if (mFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
			// A failed load-more puts the footer text back in place of the spinner, so the user
			// can scroll to retry.
			if (mFlag == 1 && (result == null || !result.isSuccess())) {
				tv_loadMore.setVisibility(View.VISIBLE);
				pb_loadMore.setVisibility(View.GONE);
			}
			if (result == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!result.isSuccess()) {
				L.e(TAG, result.getFMessage());
				T.showLong(mContext, result.getFMessage());
			} else {
				// A successful result goes to setAdapter, loadMoreData or loadChangeData by the
				// captured mode; any other value is ignored.
				switch (mFlag) {
				case 0:
					setAdapter(result);
					break;
				case 1:
					loadMoreData(result);
					break;
				case 2:
				case 3:
					loadChangeData(result);
					break;
				default:
					break;
				}
			}

		} // end method onPostExecute

	} // end class GetBalanceDataListAsyncTask

	// ---------------拉取图表数据-----------------------
	private class GetChartDataListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetChartDataListAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		} // end method onPreExcute

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData rd;
			if (!NetUtil.isNetConnected(mContext)) {
				rd = new ResponseData(0, "无可用的网络");
			} else {
				RequestData rdata = new RequestData();
				rdata.setModule("discover");
				rdata.setMethodName("findPremisesCommisSum");
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("acc_id", PushApplication.getInstance().getSpUtil()
						.getId());
				map.put("type", day + "");
				map.put("premiseId", premisesId == null ? "NULL" : premisesId);
				map.put("customerStatus", status + "");
				if (day == 3 && dateMap != null) { // 自定义时间段
					map.put(
							"begin",
							TimeUtil.convertFormatTimeToTimeMillis(
									dateMap.get("y1") + "-" + dateMap.get("m1")
											+ "-" + dateMap.get("d1"),
									"yyyy-MM-dd") + "");// 年月日
					map.put(
							"end",
							TimeUtil.convertFormatTimeToTimeMillis(
									dateMap.get("y2") + "-" + dateMap.get("m2")
											+ "-" + dateMap.get("d2"),
									"yyyy-MM-dd") + "");// 年月日
				}
				rdata.setParameterMap(map);

				// ---数据拉取连接服务器端
				rd = null;
				try {
					rd = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rdata);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}
			return rd;
		} // end method doInBackground

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// A null result or a server error is only logged, and the chart keeps its previous
			// content.
			if (result != null) {
				if (!result.isSuccess()) {
					L.e(TAG, result.getFMessage());
				} else {
					setChart(result);
				}
			}

		} // end method onPostExecute

	} // end class GetChartDataListAsyncTask

	// ---------------网络获取楼盘id+名称-----------------------
	private class GetPremisesNameListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		public GetPremisesNameListAsyncTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		} // end method onPreExcute

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData rd;
			if (!NetUtil.isNetConnected(mContext)) {
				rd = new ResponseData(0, "无可用的网络");
			} else {
				RequestData rdata = new RequestData();
				rdata.setModule("distriRecord");
				rdata.setMethodName("getPremisesList");
				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("acc_id", PushApplication.getInstance().getSpUtil()
						.getId());
				// Sends isUnlimited as "1" together with the account id.
				map.put("isUnlimited", "1");
				rdata.setParameterMap(map);

				// ---数据拉取连接服务器端
				rd = null;
				try {
					rd = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, rdata);
				} catch (Exception e) {
					L.e(TAG, e.toString());
				}
			}
			return rd;
		} // end method doInBackground

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);

			// The filter bar is built only from a successful response; on failure it is never set
			// up, and onRefresh then finds no filter views.
			if (result == null) {
				L.e("连接服务器失败");
			} else if (!result.isSuccess()) {
				L.e(TAG, result.getFMessage());
			} else {
				initExpandView(result);
			}

		} // end method onPostExecute

	} // end class GetPremisesNameListAsyncTask
}
