/*
 * Shows one broker's performance records in a pull-to-refresh list that pages in more rows as the
 * user scrolls to the bottom. onCreate binds the views and starts a first
 * GetAchieveDataListAsyncTask. The task posts start and count to the server, records the reported
 * total in totalAccount, and hands the result to setAdapter, loadMoreData or loadChangeData
 * according to loadFlag (0 first page, 1 load more, 2 refresh). The flags isRefresh and
 * isLoadingMore stop a scroll to the bottom from starting a request while another load is still
 * running.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.listadapter.AchieveAdapter;
import com.telreza.listadapter.AchieveEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AchieveActivity extends BaseActivity implements OnScrollListener{
	
	private final static String TAG=DmDistributeActivity.class.getSimpleName();
	private Context context=null;//上下文
	private LayoutInflater inflater = null;//拉入器
	private XListView listView;//下拉刷新控件
	private View moreView;//加载更多下方布局
	private TextView tv_loadMore;//加载文本
	private ProgressBar pb_loadMore;//加载加载条
	private AchieveAdapter achieveAdapter;//业绩适配器
	private ArrayList<AchieveEntity> achieveEntityList;//业绩类数组
	/**
	 * Total row count reported by the server in f_totalCount. It is set in doInBackground before
	 * onPostExecute runs, and the footer text and the last-page count are worked out from it.
	 */
	private int totalAccount;//总条数
	private int start=0;//从第几条开始
	/**
	 * Page size sent with each request. It shrinks on the last page and is set back to 10 only by
	 * a refresh.
	 */
	private int count=10;//请求条数
	private int loadFlag=0;//0-表示加载第一页数据,1加载更多,2刷新数据
	private boolean isRefresh=false;//是刷新
	private boolean isLoadingMore=false;//是否是下滑加载更多
	
	
	
	/*
	 * (non-Javadoc)
	 * @see com.telreza.fxb.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_achieve);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		// initData reads loadFlag, which is still 0 here, so the first request binds through
		// setAdapter and shows the progress dialog.
		initData();
		initListener();
		FontManager.changeFonts(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.telreza.fxb.BaseActivity#onResume()
	 */
	@Override
		protected void onResume() {
			super.onResume();
			StatService.onResume(this);
		}
		
		/*
		 * (non-Javadoc)
		 * @see com.telreza.fxb.BaseActivity#onPause()
		 */
		@Override
		protected void onPause() {
			super.onPause();
			StatService.onPause(this);
		}

	/* (non-Javadoc)
	 * @see com.telreza.fxb.BaseActivity#initView()
	 */
	@Override
	void initView() {
		context=this;
		inflater=LayoutInflater.from(context);
		TextView tv_maintitle=(TextView) findViewById(R.id.tv_main_title_bar);
		Intent intent=getIntent();
		String brokerName=intent.getStringExtra("brokerName");//经纪人姓名
		tv_maintitle.setText(brokerName+"的业绩");
		listView=(XListView) findViewById(R.id.listview);
		moreView=inflater.inflate(R.layout.list_load_more, null);//加载更多布局页面
		tv_loadMore=(TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore=(ProgressBar) moreView.findViewById(R.id.pb_loadmore);//加载条
		listView.addFooterView(moreView);//添加底部视图
		moreView.setClickable(false);//不设置点击事件
		// Paging comes from onScrollStateChanged rather than from XListView's own load-more, so
		// the footer view added above carries the load-more text and spinner.
		listView.setPullLoadEnable(false);//不启用加载更多功能
	}

	/*
	 * (non-Javadoc)
	 * @see com.telreza.fxb.BaseActivity#initData()
	 */
	@Override
	public void initData() {
		// Only starts a request when online. When offline during a refresh it stops the
		// pull-to-refresh header, because no response will arrive to stop it.
		if(checkNetUtil()){
			GetAchieveDataListAsyncTask achieveAsyncTask=new GetAchieveDataListAsyncTask(this);
			achieveAsyncTask.execute();
		}else if(loadFlag==2){
			listView.stopRefresh();
			isRefresh=false;
		}
	}
 
	/*
	 * (non-Javadoc)
	 * @see com.telreza.fxb.BaseActivity#initListener()
	 */
	@Override
	void initListener() {
		listView.setOnScrollListener(this);//设置listView滑动监听事件
		listView.setXListViewListener(new XListView.IXListViewListener() {//实现下拉刷新控件的监听事件
			
			@Override
			public void onRefresh() {//刷新
				// Sets isRefresh before the request so scroll-triggered loading stays blocked
				// until the refresh ends. Resetting start and count makes the server return the
				// first page again.
				isRefresh=true;
				loadFlag=2;
				start=0;
				count=10;
				initData();
				
			}
			
			@Override
			public void onLoadMore() {

			}
		});
	}
	
	/**
	* @Title: onLeftButton 
	* @Description: 返回上一页
	* @param view 
	* @return void
	 */
	public void onLeftButton(View view) {
		finish();
	}
	
	/**
	* @Title: checkNetUtil 
	* @Description: 网络可用状态检测 
	* @return boolean   
	 */
	public boolean checkNetUtil(){
		boolean isState=false;
		if(NetUtil.isNetConnected(this)){
			findViewById(R.id.layout_no_network).setVisibility(View.GONE);
			isState=true;
		}else{
			findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
		}
		return isState;
	}
	
	/**
	* @Title: setAdapter 
	* @Description: 绑定数据，设置适配器
	* @param data
	* @return void
	 */
	private void setAdapter(ResponseData data){
		// Used for the first page, and by loadChangeData when no adapter exists yet. An empty or
		// null result swaps the list layout for the no-records layout. The adapter is created in
		// both cases, so a later refresh takes the reload path.
		try {
			achieveEntityList = CWebData.convertResponseData2AchieveEntity(data);//将返回的数据封装为响应的entity类
			achieveAdapter=new AchieveAdapter(this, achieveEntityList, listView, inflater);
			if(achieveEntityList==null||achieveEntityList.size()<1){
				findViewById(R.id.layout_no_achieve).setVisibility(View.VISIBLE);
				findViewById(R.id.layout_listview).setVisibility(View.GONE);
			}else{
				listView.setAdapter(achieveAdapter);//绑定数据
				setFootViewTip();//设置提示语
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}
	
	/**
	 * 设置底部视图提示语
	* @Title: setFootViewTip 
	* @return void   
	 */
	private void setFootViewTip(){
		// Shows the finished text once the adapter holds as many rows as the server total. For
		// example, 15 rows with a total of 15 gives finished, and 10 of 15 gives load more.
		if(achieveAdapter!=null&&achieveAdapter.getCount()==totalAccount){
			tv_loadMore.setText("数据加载完毕");
		}else{
			tv_loadMore.setText("加载更多");
		}
	}
	
	/**
	 * 上拉加载更多数据
	* @Title: loadMoreData 
	* @param data    
	* @return void   
	 */
	private void loadMoreData(ResponseData data){
		tv_loadMore.setVisibility(View.VISIBLE);//是否显示加载更多布局
		pb_loadMore.setVisibility(View.GONE);//是否显示加载条
		// start was set to the current row count when the scroll began, so it equals totalAccount
		// only when every row was already loaded.
		if (start == totalAccount) {//不足一页的时候
			tv_loadMore.setText("数据加载完毕");
		}
		ArrayList<AchieveEntity> moreData = CWebData.convertResponseData2AchieveEntity(data);
		// New rows are appended to achieveEntityList, and the adapter is told about the change
		// instead of being rebuilt, so the scroll position is kept.
		if (moreData != null && moreData.size() > 0) {
			achieveEntityList.addAll(moreData);
			achieveAdapter.notifyDataSetChanged();
		}
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/* 手势变化监听
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Subtracted from the adapter count to get the data row count. For example, an adapter
		// count of 13 gives 10 rows.
		int left=3;// listView中标题头和脚标头之外还有其他的控件所占的数量
		
		int itemCount = view.getAdapter().getCount()-left;
		
		// Treats the list as at the bottom when the last visible position matches the last data
		// row. With an adapter count of 13, a last visible position of 12 gives 12-3=9, which
		// equals 10-1.
		if (view.getLastVisiblePosition()-left == itemCount - 1) {//判断是否滑动到listView底部
			
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {//停止手势
				// 到了最底部的ui表现
				if (!isRefresh && !isLoadingMore) {
					// The next page starts right after the last visible row. Position 12 gives
					// start 10.
					start = view.getLastVisiblePosition() - left+1;//获取最后可见条目位置
					if(scrollSetLoadMoreText()){
						loadFlag = 1;//设置为加载更多
						// Trims count on the last page. With 10 rows loaded and a total of 15,
						// 10+10=20 is more than 15, so count becomes 5.
						if((itemCount+count)>totalAccount){//加载更多最后一条时，条数的重设
							count=totalAccount-itemCount;
						}
						// Swaps the footer text for the spinner while the request runs.
						// loadMoreData swaps them back when the response arrives.
						tv_loadMore.setVisibility(View.GONE);
						pb_loadMore.setVisibility(View.VISIBLE);
						initData();
					}
				}
			}
		}
	}
	
	/**
	* @Title: scrollSetLoadMoreText 
	* @return boolean   true-利用数据 false-无匹配数据
	 */
	private boolean scrollSetLoadMoreText(){
		// Decides whether paging may go on and sets the footer text to match. A total of 0 shows
		// no matching data, and start equal to the total shows finished. Either way no request is
		// made.
		boolean isContinue=true;
		if(totalAccount==0){
			tv_loadMore.setText("无匹配数据");
			isContinue=false;
		}else if(start==totalAccount){
			tv_loadMore.setText("数据加载完毕");
			isContinue=false;
		}else{
			tv_loadMore.setText("加载更多");
		}
		return isContinue;
	}
	
	/**
	 * 刷新数据
	* @Title: loadChangeData 
	* @param data    
	* @return void   
	 */
	private void loadChangeData(ResponseData data){
		// If the first page never bound, for example because it failed, a refresh binds the list
		// as if it were the first page. It then stops the refresh header here, because it returns
		// before the end of the method.
		if (achieveAdapter == null) {//首页未加载成功时按首页绑定
			setAdapter(data);
			listView.stopRefresh();
			isRefresh=false;
			return;
		}
		if (achieveEntityList != null) {
			// Clears the list in place and refills it, so the adapter is only notified, not
			// replaced.
			achieveEntityList.clear();
		}
		ArrayList<AchieveEntity> changeData = CWebData.convertResponseData2AchieveEntity(data);
		achieveEntityList.addAll(changeData);
		
		achieveAdapter.notifyDataSetChanged();
		if (changeData != null && changeData.size() > 0) {
			// Jumps back to the top after a refresh that returned rows. A refresh with no rows
			// sets the total to 0, which makes later scroll-to-bottom checks show no matching
			// data.
			listView.setSelection(0);
			setFootViewTip();
		} else {
			totalAccount = 0;
			tv_loadMore.setVisibility(View.VISIBLE);
			tv_loadMore.setText("无匹配数据");
		}
		if (loadFlag == 2) {
			listView.stopRefresh();
			isRefresh=false;
		}
	}
	
	/**
	 * 业绩资料，业绩转单
	* @Title: onBrokerDisClick 
	* @param view    
	* @return void   
	 */
	public void onBrokerDisClick(View view){ 
		// Opens the shared pager screen with only the auth status. onMyselfDisClick opens the same
		// screen and also sets dmOpeType.
		Intent intentBD=new Intent(this,TuoKeViewPagerActivity.class);
		intentBD.putExtra("authStatus", CNativeData.getAuthStatus(this));
		startActivity(intentBD);
	}
	
	/**
	 * 业绩资料，业绩转单
	* @Title: onMyselfDisClick 
	* @param view    
	* @return void   
	 */
	public void onMyselfDisClick(View view){
		Intent intentMD=new Intent(this,TuoKeViewPagerActivity.class);
		intentMD.putExtra("dmOpeType", "isZz");
		intentMD.putExtra("authStatus", CNativeData.getAuthStatus(this));
		startActivity(intentMD);
	}

	/**
	 * @ClassName: GetAchieveDataListAsyncTask 
	 * @Description: 获取业绩信息
	 */
	private class GetAchieveDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;
		public GetAchieveDataListAsyncTask(Context context) {
			mContext=context;//上下文
			mDlg = new ProgressDialog(context);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Marks a load-more as running so onScrollStateChanged cannot start another one. Only
			// the first page shows the blocking dialog, while refresh and load-more show their own
			// indicators.
			if(loadFlag==1){
				isLoadingMore=true;
			}
			if (loadFlag == 0) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("业绩数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;
			if (!NetUtil.isNetConnected(mContext)) {
				
				// With no network, no request is posted. A ResponseData built from the message is
				// returned instead, and onPostExecute reports it.
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}
			RequestData requestData = new RequestData();
			requestData.setModule("user");
			requestData.setMethodName("findBrokerAchieveList");
			LinkedHashMap<String,Object> parameterMap= new LinkedHashMap<String, Object>();
			
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			// start and count are sent as strings and read from the activity's fields when the
			// task runs.
			parameterMap.put("start", start+"");//条目的开始
			parameterMap.put("count", count+"");//初试页的条目
			requestData.setParameterMap(parameterMap);
					
			try{
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);	
				// Only a successful response updates totalAccount. If httpPostJson throws, the
				// exception is logged and null is returned.
				if(responseData!=null&&responseData.isSuccess()){
					ContentValues dataSet=CWebData.convertResultData2ContentValues(responseData);
					if(dataSet.containsKey("f_totalCount")){
						totalAccount=dataSet.getAsInteger("f_totalCount");
					}
				}
			}catch(Exception ex){
				L.e(TAG,ex.toString());
			}
			return responseData;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			// Checked because the dialog is only shown for the first page.
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			if(loadFlag==1){
				isLoadingMore=false;
			}
			// Failed refreshes stop the header here. Successful ones are stopped inside
			// loadChangeData.
			if(loadFlag==2&&(data==null||!data.isSuccess())){
				listView.stopRefresh();
				isRefresh=false;
			}
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
				
			} else if (!data.isSuccess()) {
				L.e(TAG,data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			} else {
				
				// loadFlag is not reset after a load, so it stays at 1 or 2 until the next scroll
				// or refresh changes it.
				if(loadFlag==0){
					setAdapter(data);
				}else if (loadFlag == 1) {
					loadMoreData(data);
				} else if (loadFlag == 2) {
					loadChangeData(data);
				}
			}
		}
	}
}
