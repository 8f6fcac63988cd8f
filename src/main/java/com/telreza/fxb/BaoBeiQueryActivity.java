/*
 * Shows a report query screen with a chart and a paged record list, filtered by day tab, premises
 * and customer status. Three AsyncTasks post requests to HttpUtils.SERVER_PATH: one fills the
 * premises filter, one loads chart data into a WebView, and one fetches record pages. Every filter
 * change, tab switch or pull refresh resets paging and reloads only the chart. Record loads start
 * from onHideViewClick or from reaching the list bottom. The shared field loadFlag decides how a
 * finished record load updates the list, and the shared fields day, premisesId, status, start and
 * count form each request.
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
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.expandtabview.ExpandTabView;
import com.telreza.expandtabview.FilterDataSource;
import com.telreza.expandtabview.LeftFilterView;
import com.telreza.expandtabview.Right2FilterView;
import com.telreza.listadapter.RecordAdapter;
import com.telreza.listadapter.RecordEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 报备类型查询监控界面
 */
public class BaoBeiQueryActivity extends BaseActivity implements OnTabChangeListener,OnScrollListener {
	
	private static final String TAG = BaoBeiQueryActivity.class.getSimpleName();
    
    private ExpandTabView expandTabView;
	
	private Context context = null ;
	private LocalActivityManager manager = null ;
	TabHost tabHost  = null;
	
	private LayoutInflater inflater;
	
	private XListView listView;
	private View moreView;
	private TextView tv_loadMore; 
	private ProgressBar pb_loadMore;
	
	private TextView totalNumView;//总计信息
	
	private WebView webView;//图表
	
	private TextView titleTextView;//标题
	private ImageButton imgBtnLeft;//返回按钮
	
	/**
	 * Parallel to tab_text. onTabChanged turns a tab's index here into day, so the order today,
	 * sevenDay, yesterday gives day values 0, 1 and 2.
	 */
	private String[] tag_id  = {"today","sevenDay","yesterday"};
	private String[] tab_text  = {"今日","7日","昨日"};
	
	/**
	 * start and count are the paging window sent with each record request. searchData resets them
	 * to 0 and 10, and a load-more moves start and may shrink count.
	 */
	private int start = 0; //数据起始位置
	private int count = 10; //该界面每次查询默认为10条数据
	/**
	 * Total matching records, read from the totalCount of the first returned entity, or 0 when
	 * nothing returns.
	 */
	private int totalAccount = 0;
	/**
	 * GetRecordDataListAsyncTask reads this value when the task is created and switches on that
	 * copy when it finishes, so it must be set before a load starts.
	 */
	private int loadFlag = 0 ; //加载数据的方式0首次加载，1加载更多数据，2顶部刷新，3顶部条件变化刷新
	
	private String webViewUrl = "file:///android_asset/record.html";
	/**
	 * The adapter holds this same list, so pages are appended or cleared in place and then
	 * announced with notifyDataSetChanged.
	 */
	private ArrayList<RecordEntity> recordEntityList;
	private RecordAdapter recordAdapter;
	
	private ArrayList<View> mViewArray = new ArrayList<View>();//下拉筛选区域view
	private LeftFilterView premisesFilterView;//楼盘名称筛选区域
	private Right2FilterView viewRight;//当前客户状态筛选区域
	
	private TextView hideView;
	
	/**
	 * The default of 1 matches setCurrentTab(1) in initTabData, because that first selection
	 * happens before the tab listener exists.
	 */
	private int day = 1 ;//0-当日，1-最近7日，2-昨日
    /**
     * When null, requests send the string "NULL" as premiseId.
     */
    private String premisesId = null;//楼盘ID
	private int status = 0 ;//当前客户状态
	
	private Handler mHandler = new Handler();
	/**
	 * Set while a pull refresh is pending. It blocks load-more and is cleared by stopPullRefresh,
	 * or by loadChangeData when loadFlag is 2.
	 */
	private boolean isRefresh = false;
	TextView buildTextView;//楼盘名称
	TextView statusTextView;//当前客户状态
	/**
	 * Last visible positions captured at touch-scroll start (index1) and at scroll end (index2).
	 * They decide whether totalNumView shows.
	 */
	int index1 = 0;
	int index2 = 0;
	
	/**
	 * True only while a load-more task (flag 1) runs, so repeated idle-at-bottom events do not
	 * start a second request.
	 */
	private boolean isLoadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baobei_query);
		initStatusStyle(R.color.common_btn_yellow);
		
		// tabHost.setup(manager) in initView needs this manager because each tab hosts an activity
		// intent, so it must exist before initView.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
		// initListener runs last, so the tab selected in initData does not fire onTabChanged.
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
	void initView(){
		context = this ;
		inflater = LayoutInflater.from(this); 
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		tabHost=(TabHost)findViewById(android.R.id.tabhost);
		
		tabHost.setup(manager);
		
		//初始化LisView
		listView = (XListView)findViewById(R.id.lv_bb_query);
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore=(TextView)moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore=(ProgressBar)moreView.findViewById(R.id.pb_loadmore);
		listView.addFooterView(moreView);
		// XListView's own pull-to-load footer is off. Loading more relies on moreView and
		// onScrollStateChanged instead, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);

		webView =  (WebView) findViewById(R.id.wv_bb_query);
		expandTabView = (ExpandTabView) findViewById(R.id.etv_bb_expandtab_view);
		
		// Built now so initListener can attach its listener. The premises view comes only after
		// the premises request returns.
		viewRight = new Right2FilterView(this, FilterDataSource.createStatusFilterItems2());
		
		totalNumView = (TextView)findViewById(R.id.tv_info_num);
		// Alpha 100 out of 255 makes the count badge partly transparent.
		totalNumView.getBackground().setAlpha(100);//0~255透明度值
		
		hideView = (TextView) findViewById(R.id.tv_hide_text);
		buildTextView =(TextView)findViewById(R.id.tv_build);
		statusTextView =(TextView)findViewById(R.id.tv_status);

		initWebView();
	}
	
	@Override
	void initData(){
		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText(
				getResources().getString(R.string.tv_baobei_query));
		
		buildTextView.setText("楼盘名称");
		statusTextView.setText("当前客户状态");
		
		initTabData();
		// Without a network, neither the premises filter nor the chart is requested, and the
		// screen stays empty until a later search.
		if (NetUtil.isNetConnected(this)) {
			loadPremisesCondData();//加载条件筛选楼盘数据
			loadChartData();
		} else {
			T.showShort(this, "无可用的网络");
		}
	}
		
	private void initWebView(){
		// Color 0 is fully transparent, so the layout behind shows through the chart page.
		webView.setBackgroundColor(0);	
		WebSettings webSettings = webView.getSettings();
		webSettings.setDefaultTextEncodingName("UTF-8");
		// JavaScript is needed so the asset page can call the interface added in setChart.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false); 
		webSettings.setBuiltInZoomControls(true);
		webView.setWebChromeClient(new WebChromeClient());
	}
	
	//------------------------------------initlistener--------------------------------
	@Override
	void initListener(){
		tabHost.setOnTabChangedListener(this);//tab页切换事件
		listView.setOnScrollListener(this);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The list refresh is stopped later, in loadChangeData for flag 2 or in
				// stopPullRefresh when a request fails.
				isRefresh = true;
				loadFlag = 2; //下拉刷新方式加载数据
				searchData();
			}
			@Override
			public void onLoadMore() {
			}
		});
		
		viewRight.setOnSelectListener(new Right2FilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				
				// The status code is derived from the displayed label text, not from the distance
				// argument.
				status =EnumData.ConvertStatus(showText);
				loadFlag = 3; //点击条件刷新方式加载数据
				onRefresh(viewRight, showText);
				statusTextView.setText(showText);
				searchData();
			}
		});
	}

	//------------------------------------ TabHost Init Method--------------------------------
	private void initTabData() {
		for(int i = 0; i < tag_id.length; i++){
			// Every tab hosts the same DmRankingTabActivity. Only the tag, which onTabChanged
			// reads, tells the tabs apart.
			Intent intent = new Intent(context, DmRankingTabActivity.class);
			RelativeLayout tabIndicator = (RelativeLayout)inflater.inflate(R.layout.api_viewpager_tab_item, null);  
			TextView tvTab =(TextView)tabIndicator.findViewById(R.id.tv_title);
			tvTab.setText(tab_text[i]);
			tabHost.addTab(tabHost.newTabSpec(tag_id[i]).setIndicator(tabIndicator).setContent(intent));
		}
		tabHost.setCurrentTab(1);
	}
	
	//------------------------------------ expandView Init Method--------------------------------
	private void initExpandView(ResponseData res){
		
		// Each ContentValues row gives an "id" that becomes the filter key and a "name" that
		// becomes the shown label.
		List<ContentValues> list = CWebData.convertResponseData2ContentValues(res);
		String[] key = null;
		String[] val = null;

		// On a null or empty list, key and val stay null and go to LeftFilterView as null.
		if (list != null && list.size() > 0) {
			int length = list.size();
			key = new String[length];
			val = new String[length];
			for (int i = 0; i < length; i++) {
				ContentValues c = list.get(i);
				key[i] = (String) c.get("id");
				val[i] = (String) c.get("name");
			}
		}
		// Cleared so a repeated call rebuilds the two filter views instead of appending
		// duplicates. The index order here (premises 0, status 1) is what getPositon returns for
		// the titles.
		mViewArray.clear();
		premisesFilterView = new LeftFilterView(this, val,key);
		mViewArray.add(premisesFilterView);
		mViewArray.add(viewRight);
		ArrayList<String> mTextArray =new ArrayList<String>();
		mTextArray.add("楼盘名称");
		mTextArray.add("当前客户状态");
		
		expandTabView.setValue(mTextArray, mViewArray);
		expandTabView.setTitle("楼盘名称", 0);
		expandTabView.setTitle("当前客户状态", 1);
		
		/**
		 * 楼盘名称区域筛选事件
		 */
		premisesFilterView.setOnSelectListener(new LeftFilterView.OnSelectListener() {
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(premisesFilterView, showText);
				// The selected key (the premises id) is stored, and searchData sends it with the
				// next chart and record requests.
				premisesId = distance;
				loadFlag = 3;
				buildTextView.setText(showText);
				searchData();
			}
		});
	}
	
	/**
	 * 加载报备列表数据
	 */
	private void loadRecordData(){
		// The task copies loadFlag in its constructor, so callers must set the flag before calling
		// this.
		GetRecordDataListAsyncTask task = new GetRecordDataListAsyncTask(this);
		task.execute();
	}
	
	private void loadChartData(){
		GetChartDataListAsyncTask task = new GetChartDataListAsyncTask(this);
		task.execute();
	}
	
	/**
	 * 获取筛选楼盘名称
	 */
	private void loadPremisesCondData(){
		GetPremisesNameListAsyncTask task = new GetPremisesNameListAsyncTask(this);
		task.execute();
	}
	
	/**
	 * 加载数据
	 */
	private void setAdapter(ResponseData res){
		try{
			recordEntityList = CWebData.convertResponseData2RecordEntity(res);
			if(recordEntityList == null){
				recordEntityList = new ArrayList<RecordEntity>();
			}
			recordAdapter = new RecordAdapter(inflater,recordEntityList,this);
			listView.setAdapter(recordAdapter);//加载首次
			if(recordEntityList != null && recordEntityList.size() > 0){
				// Every entity carries the overall total, so the first one is enough.
				totalAccount = recordEntityList.get(0).totalCount;
				setFootViewTip();
			}else{
				totalAccount = 0;
				tv_loadMore.setVisibility(View.VISIBLE);
				tv_loadMore.setText("无匹配数据");
			}
			totalNumView.setText("共"+totalAccount+"条信息");
		}catch(Exception ex){
			L.e(TAG, ex.toString());
		}
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData(ResponseData res){
		// Handles loadFlag 1. It hides the footer spinner and appends the page to the existing
		// list and adapter, which setAdapter or loadChangeData must have created first.
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		// start is the offset just requested. When it already equals the total, nothing remains
		// and the footer text is cleared.
		if(start == totalAccount){
			tv_loadMore.setText("");
		}
		ArrayList<RecordEntity> tempList = CWebData.convertResponseData2RecordEntity(res);
		if(tempList != null && tempList.size() > 0){
			recordEntityList.addAll(tempList);
			recordAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 条件刷新数据
	 */
	private void loadChangeData(ResponseData res){
		// Handles loadFlags 2 and 3. It empties the current list, refills it from the response and
		// scrolls back to the top.
		if(recordEntityList != null){
			recordEntityList.clear();
		}
		ArrayList<RecordEntity> tempList = CWebData.convertResponseData2RecordEntity(res);
		// If no first load has created recordEntityList and recordAdapter yet, they are created
		// here.
		if(recordEntityList == null || recordAdapter == null){
			recordEntityList = new ArrayList<RecordEntity>();
			recordAdapter = new RecordAdapter(inflater,recordEntityList,this);
			listView.setAdapter(recordAdapter);
		}
		if(tempList != null){
			recordEntityList.addAll(tempList);
		}
		recordAdapter.notifyDataSetChanged();
		if(tempList != null && tempList.size() > 0){
			totalAccount = tempList.get(0).totalCount;
			listView.setSelection(0);
			setFootViewTip();
		}else{
			totalAccount = 0;
			tv_loadMore.setVisibility(View.VISIBLE);
			tv_loadMore.setText("无匹配数据");
		}
		totalNumView.setText("共"+totalAccount+"条信息");
		
		// A pull refresh ends here only on success. Failures end it through stopPullRefresh.
		if(loadFlag == 2){
			listView.stopRefresh();
			isRefresh = false;
		}
	}

	/**
	 * 设置加载更多时显示的内容
	 */
	private void setFootViewTip(){
		// With 10 rows shown and totalAccount 10, the footer is blank. With totalAccount 25, it
		// reads "加载更多".
		if(recordAdapter!= null && recordAdapter.getCount() == totalAccount){
			tv_loadMore.setText("");
		}else{
			tv_loadMore.setText("加载更多");
		}
	}
	
	private void stopPullRefresh(){
		if(isRefresh){
			listView.stopRefresh();
			isRefresh = false;
		}
	}
	
	/**
	 * The paging window goes back to its first page, but only the chart is requested here. The
	 * record list reloads on the next onHideViewClick.
	 */
	private void searchData(){
		this.start = 0;
		this.count = 10;
		loadChartData();
	}
	
	/**
	 * Chart设置
	 */
	private void setChart(ResponseData res){
		List<ContentValues> list = CWebData.convertResponseData2ContentValues(res);
		// Each call registers the interface again under the name "myObject", with the new data,
		// then reloads the local page so it picks the data up.
		webView.addJavascriptInterface(new JSInterface(this,mHandler,webView,hideView,list), "myObject");
		webView.loadUrl(webViewUrl);
	}


	/**
	 * Starts a record load of whatever kind loadFlag currently holds.
	 */
	public void onHideViewClick(View v){
		loadRecordData();
	}
	
	//----------------------End----------------------------------------- 
	
	/**
	 * 收起筛选区域并更新对应标题
	 */
	private void onRefresh(View view, String strText) {
		// Collapses the open filter panel, then sets that panel's tab title to the chosen text.
		// Views not in mViewArray give -1 and keep their title.
		expandTabView.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabView.getTitle(position).equals(strText)) {
			expandTabView.setTitle(strText, position);
		}
	}

	/**
	 * Compares by reference, so it only finds the exact view instances added in initExpandView.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}
	
	
	public void onLeftButton(View v) {
		this.finish();
	}

	
	//----------------------ListView-----------------------------------------
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		switch (scrollState) {
		//停止滚动
		case OnScrollListener.SCROLL_STATE_IDLE:
			index2 = view.getLastVisiblePosition();
			if (index1 < index2) {
				totalNumView.setVisibility(View.VISIBLE);
			} else {
				totalNumView.setVisibility(View.GONE);
			}
			break;
		//正在滚动
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			index1 = view.getLastVisiblePosition();
			break;

		}
		
		// The three rows subtracted are the list's added rows. An adapter count of 13 means 10
		// data rows.
		int totalItemCount = view.getAdapter().getCount() - 3;//减去列表附加的三行

		//滚动到最底部、不在刷新并且不是正在加载更多数据
		if (view.getLastVisiblePosition() - 2 == totalItemCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !this.isRefresh && !this.isLoadingMore){
			this.loadFlag = 1;
			this.start = view.getLastVisiblePosition() - 2;
			boolean isContinue = scrollSetLoadMoreText();
			//还有更多数据需要加载
			if(isContinue){
				// Shrinks the last page. With 20 rows and totalAccount 25, 20 + 10 > 25, so count
				// becomes 5. count stays at 5 until searchData restores 10.
				if((totalItemCount + this.count) > this.totalAccount){
					this.count = this.totalAccount - totalItemCount;
				}
				tv_loadMore.setVisibility(View.GONE);
				pb_loadMore.setVisibility(View.VISIBLE);
				loadRecordData();
			}
		}
	}

	//下拉加载更多时逻辑处理
	private boolean scrollSetLoadMoreText(){
		// Returns false, with the matching footer text, when there are no records or when start
		// has reached the total.
		boolean isContinue = true;
		if(this.totalAccount == 0){
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		}else if(this.start == this.totalAccount){
			tv_loadMore.setText("");
			isContinue = false;
		}else{
			tv_loadMore.setText("加载更多");
			isContinue = true;
		}
		return isContinue;
	}
	//----------------------ListView-----------------------------------------
	
	@Override
	public void onTabChanged(String tabId){
		// A tag not in tag_id leaves day unchanged, but the search still runs.
		for(int i = 0; i < tag_id.length; i++){
			if(tag_id[i].equals(tabId)){
				day = i;
				break;
			}
		}
		loadFlag = 3; //跟综tab页加载数据与条件筛选加载数据方式相一致
		searchData();
	}
	
	private class GetPremisesNameListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		
		Context mContext;
		public GetPremisesNameListAsyncTask(Context context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			// No network gives a status-0 ResponseData carrying the message. A thrown request
			// leaves res null, which onPostExecute reports as a server connection failure.
			ResponseData res = null;
			if(!NetUtil.isNetConnected(mContext)){
				res = new ResponseData(0,"无可用的网络");
			}else{
				RequestData reqData = new RequestData();
				reqData.setModule("distriRecord");
				reqData.setMethodName("getPremisesList");

				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				map.put("isUnlimited", "1");
				reqData.setParameterMap(map);
				try {
					res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reqData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
			}
			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if(result == null){
				L.e("连接服务器失败");
			}else{
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
				}else{
					// The filter bar is filled only on success. Failures are just logged.
					initExpandView(result);
				}
			}
		}
	}
	
	private class GetChartDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		public GetChartDataListAsyncTask(Context context){
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData res = null;
			if(!NetUtil.isNetConnected(mContext)){
				res = new ResponseData(0,"无可用的网络");
			}else{
				RequestData reqData = new RequestData();
				reqData.setModule("discover");
				reqData.setMethodName("findPremisesRecordCount");

				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				map.put("type", day + "");
				// Same filter fields as the record request, without paging, so the chart and the
				// list describe the same selection.
				map.put("premiseId", null==premisesId?"NULL":premisesId);
				map.put("customerStatus",status+"");
				
				reqData.setParameterMap(map);
				try {
					res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reqData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
			}
			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			// On success, a pending pull refresh is left running. Only a failure or a null result
			// stops it here.
			if(result != null){
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
					stopPullRefresh();
				}else{
					setChart(result);
				}
			}else{
				stopPullRefresh();
			}
		}
	}
	
	private class GetRecordDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		
		Context mContext;
		ProgressDialog mDlg;//进度提示框
		int mLoadFlag;
		public GetRecordDataListAsyncTask(Context context){
			mContext = context;
			// This copy of loadFlag is used for the whole task, so later changes to the field do
			// not affect how this result is applied.
			mLoadFlag = loadFlag;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mLoadFlag == 1){
				isLoadingMore = true;
			}
			
			// Load-more has its footer spinner and pull refresh has its list header, so the modal
			// dialog shows only for flags 0 and 3.
			if(mLoadFlag == 1 || mLoadFlag == 2){
				
			}else{
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("报备数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData res = null;
			if(!NetUtil.isNetConnected(mContext)){
				res = new ResponseData(0,"无可用的网络");
			}else{
				RequestData reqData = new RequestData();
				reqData.setModule("discover");
				reqData.setMethodName("findPremisesRecordList");

				LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
				map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				map.put("type", day + "");
				map.put("premiseId",premisesId == null ? "NULL" : premisesId);
				map.put("customerStatus",status+"");
				map.put("start",start+"");
				map.put("count",count+"");
				
				reqData.setParameterMap(map);
				try {
					res = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reqData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
			}
			return res;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			
			// The dialog and the isLoadingMore flag are reset before the result is checked, so a
			// failed load-more can be retried.
			if(mDlg.isShowing()){
				mDlg.dismiss();
			}
			if(mLoadFlag == 1){
				isLoadingMore = false;
			}
			if(result == null){
				L.e("连接服务器失败");
				T.showLong(mContext,"连接服务器失败");
				stopPullRefresh();
			}else{
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
					T.showLong(mContext,result.getFMessage());
					stopPullRefresh();
				}else{
					// Any other flag value leaves the list untouched.
					switch(mLoadFlag){
					case 0://首次进入查询
						setAdapter(result);
						break;
					case 1://加载更多
						loadMoreData(result);
						break;
					case 2://顶部刷新
					case 3://顶部条件变化刷新
						loadChangeData(result);
						break;
					}
				}
			}
		}
	}
}
