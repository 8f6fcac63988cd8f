/*
 * Shows a paged list of DM records with three summary counters above it, and lets the user open,
 * delete or share a record. Loading is a chain: loadCircleData fetches the counters for the
 * current condType, and setCircleData fills them and then, unless a delete just ran, calls
 * loadDistributeData. That task hands the rows to setAdapter, loadMoreData or searchData depending
 * on loadFlag: 0 for the first load, 1 for scroll paging, 2 for pull-to-refresh and 3 for a period
 * switch. The fields start, count, totalAccount, loadFlag, isRefresh and isLoadingMore are shared
 * by these steps and by the scroll listener that triggers paging. Sharing goes through a popup,
 * then ShareSDK callbacks relayed to handleMessage on the UI thread, then a server call that
 * records each successful share.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.moments.YixinMoments;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CNativeData;
import com.telreza.bean.CWebData;
import com.telreza.bean.EnumData;
import com.telreza.common.util.F;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.DistributeEntity;
import com.telreza.listadapter.DmMakeAdapter;
import com.homelink.kxd.R;
import com.xlistview.XListView;
import com.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ZzDmDistributeActivity extends BaseActivity implements View.OnClickListener,OnScrollListener,OnGestureListener,OnTouchListener,PlatformActionListener,Handler.Callback {

	private static final String TAG = ZzDmDistributeActivity.class.getSimpleName();
    /**
     * Response keys for the three counters, read in the same order as tvCircleArr and ivCircleArr
     * in setCircleData.
     */
    private String[] keyArr = {"f_distri","f_brower","f_rec"};
	private Context context = null;
	private View zZDmView;	
	/**
	 * Paging window sent as start and count to the list request. Refresh and period switch reset
	 * it to 0 and 10, while the scroll listener moves start to the current row count and may
	 * shrink count to what remains.
	 */
	public int start=0;
	public int count=10;
	/**
	 * Selects how GetDistributeDataListAsyncTask applies its result: 0 builds the adapter, 1
	 * appends, and 2 or 3 replace the rows. setLoadFlag lets other code set it.
	 */
	private int loadFlag=0;
	/**
	 * isRefresh is true while a pull-to-refresh is in flight and isLoadingMore while a paging
	 * request runs; either one blocks a new scroll-triggered load.
	 */
	public boolean isRefresh = false;
	private boolean isLoadingMore = false;
	/**
	 * Both stay -1 until GetDistributeLimitCountAsyncTask parses them from the server;
	 * makeLimitCount is also stored as the default tag of zZDmView.
	 */
	private int pfLimitCount=-1;
	private int makeLimitCount=-1;
	private LayoutInflater inflater;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Current share popup, replaced by each showShareWin call and dismissed by hidePopWin and
	 * onFling.
	 */
	private PopupWindow pw;
	
	private View topView;
	private TextView tv_c1;
	private TextView tv_c2;
	private TextView tv_c3;
	private TextView[] tvCircleArr;
	private ImageView iv_c1;
	private ImageView iv_c2;
	private ImageView iv_c3;
	private ImageView[] ivCircleArr;
	private TextView[] topTvArr;
	/**
	 * All three counters use the same circle drawable; setCircleData decodes only imgs[0] and
	 * scales it to each entry of imgsWidth.
	 */
	private Integer[] imgs = new Integer[]{R.drawable.dm_statistics_circle_white,R.drawable.dm_statistics_circle_white,R.drawable.dm_statistics_circle_white};
	private Integer[] imgsWidth = new Integer[imgs.length];
	
	private XListView listView;
	
	private DmMakeAdapter adapter;
	private GestureDetector myGestureDetector;
	private View moreView;
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;
	
	private SyncImageLoader mSyncImageLoader;
	/**
	 * Server-side row total, taken from the totalCount of the first returned entity and compared
	 * with the row count to decide whether paging can continue.
	 */
	private int totalAccount;
	/**
	 * Row data behind the adapter. setAdapter assigns it, searchData and loadMoreData change it,
	 * and the click, share and delete handlers index into it.
	 */
	private ArrayList<DistributeEntity> distributeEntityList;
	
	/**
	 * Set after a delete so that the counter reload it starts does not also reload the list;
	 * setCircleData clears it again.
	 */
	private boolean isUpdateStatus = false;
	/**
	 * Once true, setAdapter and searchData no longer add topView as a list header.
	 */
	private boolean isChange = false;//是否点击顶部按钮切换刷新数量
	/**0-全部
	 * 1-本周
	 * 2-近七天
	 * 3-今日
	 */
	private int condType = 3;//默认今日
	
	private ProgressDialog mDlg;//分享时的进度条
	/**
	 * Read from the launch intent in initData, 3 when the extra is absent.
	 */
	int authStatus;
	private boolean bAuthed;//是否已实名认证
	
	/**
	 * initView must run first because initData builds the counter arrays from the views it found,
	 * and initListener attaches handlers to those same views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_make_list);
		initView();
		initData();
		initListener();
	}
	
	/**
	 * Colors the label at position yellow and all others black. Positions follow topTvArr, which
	 * is ordered all, week, seven days, today, the same order as the condType values.
	 */
	private void setTopTvViewColor(int position){
		if(topTvArr != null && topTvArr.length > 0){
			for (int i = 0; i < topTvArr.length; i++) {
				topTvArr[i].setTextColor(getResources().getColor(i==position ? R.color.common_btn_yellow: R.color.black));
			}
		}
	}
	
	/**
	 * Takes a View argument so the header labels can call it. The tapped label sets condType and
	 * its highlight; an unknown id keeps the current condType. Paging is then reset to the first
	 * ten rows and the counters reload, which in turn reloads the list through searchData because
	 * loadFlag is 3.
	 */
	public void onTopViewClick(View v){
		switch (v.getId()) {
			case R.id.tv_dm_make_list_all:
				condType = 0;
				setTopTvViewColor(0);
				break;
			case R.id.tv_dm_make_list_week:
				condType = 1;
				setTopTvViewColor(1);
				break;
			case R.id.tv_dm_make_list_sevenday:
				condType = 2;
				setTopTvViewColor(2);
				break;
			case R.id.tv_dm_make_list_today:
				condType = 3;
				setTopTvViewColor(3);
				break;
			default:
				break;
		}
		loadFlag = 3;
		isChange = true;
		start = 0;
		count = 10;
		loadCircleData();
	}
	
	/**
	 * Verified accounts get -1 stored in the application without a server call. Otherwise the
	 * limits are fetched when a network is available, and a toast reports when none is.
	 */
	public void loadLimitCount(){
		bAuthed = CNativeData.getAuthStatus(this)== EnumData.AuthStatus.Authed.ordinal();
		if(bAuthed){
			PushApplication.getInstance().setmPfLimitCount(-1);
		}else{
			if(NetUtil.isNetConnected(this)){
				GetDistributeLimitCountAsyncTask getAsyncTask = new GetDistributeLimitCountAsyncTask(ZzDmDistributeActivity.this);
				getAsyncTask.execute();
			}else{
				T.showShort(this, "无可用的网络");
			}
		}
	}
	
	/**
	 * No network check here: when offline the task itself returns a failed ResponseData, and
	 * setCircleData still runs with it.
	 */
	public void loadCircleData(){
		GetCircleDataAsyncTask task = new GetCircleDataAsyncTask(this);
		task.execute();
	}
	
	/**
	 * When offline during a pull-to-refresh, the header's refreshing state is ended here, since no
	 * task will reach onPostExecute to end it.
	 */
	public void loadDistributeData(){
    	if(NetUtil.isNetConnected(this)){
    		GetDistributeDataListAsyncTask task = new GetDistributeDataListAsyncTask(this);
    		task.execute();
    	}else{
    		T.showShort(this, "无可用的网络");
    		if(loadFlag == 2){
    			listView.stopRefresh();
    			isRefresh = false;
    		}
    	}
    }
	
	@Override
	void initView() {
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");//第三方分享
		context = this;
		inflater = LayoutInflater.from(context);
		// zZDmView is the clickable area handled in onClick, and its tags carry the make limit and
		// the current total.
		zZDmView = findViewById(R.id.layout_list_dm_make);
		// topView holds the three counters and the four period labels; it is added to the list as
		// a header rather than placed in the layout.
		topView = inflater.inflate(R.layout.activity_dm_make_list_topview, null, false);
		iv_c1 = (ImageView) topView.findViewById(R.id.iv_employee_pf);
		iv_c2 = (ImageView) topView.findViewById(R.id.iv_employee_yd);
		iv_c3 = (ImageView) topView.findViewById(R.id.iv_employee_dh);
		tv_c1 = (TextView) topView.findViewById(R.id.tv_employee_pf);
		tv_c2 = (TextView) topView.findViewById(R.id.tv_employee_yd);
		tv_c3 = (TextView) topView.findViewById(R.id.tv_employee_dh);
		
		TextView tv1 = (TextView) topView.findViewById(R.id.tv_dm_make_list_all);
		TextView tv2 = (TextView) topView.findViewById(R.id.tv_dm_make_list_week);
		TextView tv3 = (TextView) topView.findViewById(R.id.tv_dm_make_list_sevenday);
		TextView tv4 = (TextView) topView.findViewById(R.id.tv_dm_make_list_today);
		topTvArr = new TextView[]{tv1,tv2,tv3,tv4};
		
		listView = (XListView) findViewById(R.id.lv_dm_make);
		mSyncImageLoader = new SyncImageLoader();
		// The footer is tagged "foot" so the item click and long-click handlers can skip it. It
		// shows either a status text or a progress bar during paging.
		moreView = inflater.inflate(R.layout.list_load_more, null);
        moreView.setTag("foot");
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		listView.addFooterView(moreView);
		moreView.setClickable(false);
		mSyncImageLoader.setFilePath(F.DM_PIC_PATH);
		// The list's own load-more is turned off; paging is driven by onScrollStateChanged
		// instead, and onLoadMore is left empty.
		listView.setPullLoadEnable(false);
		// Detector used by onTouch on the share popup so that a fling can close it.
		myGestureDetector = new GestureDetector(this);
	}

	@Override
	void initData() {
		authStatus = getIntent().getIntExtra("authStatus", 3);
		DisplayMetrics dm = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenWidth = dm.widthPixels;
	    screenHeight = dm.heightPixels;
	    // Each counter circle is a third of the screen width minus 60 pixels, for example 300
	    // pixels on a 1080-pixel-wide screen.
	    imgsWidth[0] = (screenWidth/3) - 60;
	    imgsWidth[1] = (screenWidth/3) - 60;
	    imgsWidth[2] = (screenWidth/3) - 60;
		tvCircleArr = new TextView[]{tv_c1,tv_c2,tv_c3};
		ivCircleArr = new ImageView[]{iv_c1,iv_c2,iv_c3};
		// loadFlag is still 0 here, so the rows of this first load go to setAdapter.
		if(NetUtil.isNetConnected(this)){
			loadCircleData();
		}else{
			T.showShort(this, "无可用的网络");
		}
	}

	@Override
	void initListener() {
		zZDmView.setOnClickListener(this);
		listView.setOnScrollListener(this);	
		listView.setOnItemClickListener(itemClick);
		listView.setOnItemLongClickListener(itemLongClick);
		// Pull-to-refresh resets paging and reloads the counters. The chain then reaches
		// searchData with loadFlag 2, which ends the refresh state.
		listView.setXListViewListener(new IXListViewListener() {					
			@Override
			public void onRefresh() {
				isRefresh = true;
				loadFlag = 2;
				start = 0;
				count = 10;
				loadCircleData();
			}	
			@Override
			public void onLoadMore() {	
			}
		});
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			// The empty left area of the share popup, registered in showShareWin, closes it.
			case R.id.layout_forecast_left_space:
				hidePopWin();
				break;
			// Switches the hosting pager, when it is a TuoKeViewPagerActivity, to the
			// DmMakeViewPagerActivity view at item 2; any other parent ignores the tap.
			case R.id.layout_list_dm_make:
				Activity _activity = ((ZzDmDistributeActivity)context).getParent();
				if(_activity instanceof TuoKeViewPagerActivity){
					TuoKeViewPagerActivity activity = (TuoKeViewPagerActivity) _activity;
					activity.updateViewPagerItem(activity.getView("dmMakeViewPager",
							new Intent(context, DmMakeViewPagerActivity.class)), 2);
				}
				break;
			default:
				
				break;
		}
	}
	
	AdapterView.OnItemClickListener itemClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// The row position minus 2 is used as the index into distributeEntityList, so
			// positions 0 and 1 never open a record; for example, row 4 opens index 2.
			position = position -2;
			if(position >= 0 && (view == null || view.getTag() == null || !"foot".equals(view.getTag().toString())) && distributeEntityList != null && distributeEntityList.size() > 0){
				// Any exception, such as an index past the end of the list, is swallowed and the
				// tap does nothing.
				try {
					DistributeEntity entity = distributeEntityList.get(position);
					if(entity != null){
						Intent intent = new Intent(ZzDmDistributeActivity.this,DmDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("entity", entity);
						// The detail screen receives the index plus one, and handleActivityResult
						// subtracts one from the returned value to get the index back.
						intent.putExtra("position", position+1);
						// isBrower is put before the flag is flipped below, so an unread record
						// reaches the detail screen with 0.
						intent.putExtra("isBrower", entity.isBrower);
						intent.putExtra("source", 1);
						intent.putExtras(bundle);
						// The first opening marks the record read in memory and hides its unread
						// badge in the tapped row at once.
						if(entity.isBrower == 0){
							entity.isBrower = 1;
							ImageView noReadView = (ImageView) view.findViewById(R.id.iv_dm_no_read);
							if(noReadView != null)noReadView.setVisibility(View.GONE);
						}
						((ZzDmDistributeActivity)context).getParent().startActivityForResult(intent, 1000);
					}
				} catch (Exception e) {
				}
			}
		}
		
	};
	
	AdapterView.OnItemLongClickListener itemLongClick = new AdapterView.OnItemLongClickListener() {  	
        @Override  
        public boolean onItemLongClick(AdapterView<?> arg0, View view, int position,  
                long arg3) { 
        	// pos is captured final so the confirm button, which may run much later, uses the same
        	// index. The entity is looked up only when the user confirms.
        	final int pos =  position-2;
            if(pos >= 0 && (view == null || view.getTag() == null || !"foot".equals(view.getTag().toString()))){  
                Dialog alertDialog = new AlertDialog.Builder(context).   
                        setMessage("删除DM单？").   
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {   
                                DistributeEntity entity = distributeEntityList.get(pos);
                                UpdateDisplayAsyncTask task = new UpdateDisplayAsyncTask(ZzDmDistributeActivity.this.context, entity);
                        		task.execute();
                            }   
                        }).   
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {   
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {   
                            }   
                        }).   
                        create();   
                        alertDialog.show();   
            }   
            // Returning true consumes the long press, so the item click listener does not fire
            // after it.
            return true;  
        }  
    };
	
	/**
	 * Fetches the per-account share and make limits with an empty parameter map.
	 */
	private class GetDistributeLimitCountAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		
		Context mContext;
		
		public GetDistributeLimitCountAsyncTask(Context context){
			mContext = context;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData respData = null;
			if(!NetUtil.isNetConnected(mContext)){
				respData = new ResponseData(0,"无可用的网络");
				return respData;
			}
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findDistributeLimitCount");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			requestData.setParameterMap(parameterMap);
			try {
				respData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
			} catch (Exception e) {
				L.e(TAG,e.toString());
			}
			return respData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if(result == null){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else{
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
					T.showLong(mContext, result.getFMessage());
				}else{
					// Values are parsed from their string form. The share limit goes to the
					// application, while the make limit and the adapter row count are kept as tags
					// on zZDmView.
					pfLimitCount = Integer.parseInt(result.getResult().get("pf_limit") + "");
					PushApplication.getInstance().setmPfLimitCount(pfLimitCount);
					makeLimitCount = Integer.parseInt(result.getResult().get("make_limit") + "");
					zZDmView.setTag(makeLimitCount);
					zZDmView.setTag(R.id.sc__position, adapter.getCount());
				}
			}
		}
	}
	
	/**
	 * Requests the three counter values for condType. onPostExecute passes the result to
	 * setCircleData even when it is null or failed, so a failed counter request does not stop the
	 * list load chained after it.
	 */
	private class GetCircleDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		
		Context mContext;
		
		public GetCircleDataAsyncTask(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData respData = null;
			if(!NetUtil.isNetConnected(mContext)){
				respData = new ResponseData(0,"无可用的网络");
				return respData;
			}
			RequestData requestData = new RequestData();
	        requestData.setModule("discover");
	        requestData.setMethodName("findZzDmTotal");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			// type carries condType as text, for example "3" for the default today view.
			parameterMap.put("type", condType + "");
			requestData.setParameterMap(parameterMap);
			try {
				respData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
			} catch (Exception e) {
				L.e(TAG,e.toString());
			}
			return respData;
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
				}
			}
			setCircleData(result);
		}
	}
	
	/**
	 * Fetches count rows beginning at start. The dialog is built on the parent activity,
	 * getParent(), rather than on this one.
	 */
	private class GetDistributeDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		
		Context mContext;
		ProgressDialog mDlg;
		
		public GetDistributeDataListAsyncTask(Context context){
			mContext = context;
			mDlg = new ProgressDialog(getParent());
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoadingMore is raised before the request so further scroll events cannot start a
			// second page load until onPostExecute clears it.
			if(loadFlag == 1)isLoadingMore = true;
			// The blocking dialog appears only when the app's current tab index is 2 and the load
			// is a first load or a period switch; paging and pull-to-refresh have their own
			// indicators.
			if(PushApplication.getInstance().getTuokTabCurrentIndex() == 2 && loadFlag != 1 && loadFlag != 2){
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("派发数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData respData = null;
				if(!NetUtil.isNetConnected(mContext)){
					respData = new ResponseData(0,"无可用的网络");
					return respData;
				}
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findZzDmList");
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("start", start+"");
				parameterMap.put("count", count+"");
				requestData.setParameterMap(parameterMap);
				try {
					respData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
			return respData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if(mDlg.isShowing())mDlg.dismiss();
			isLoadingMore = false;
			// A failed or missing result ends a pull-to-refresh here; on success searchData ends
			// it instead.
			if(loadFlag == 2 && (result == null || !result.isSuccess())){
				listView.stopRefresh();
				isRefresh = false;
			}
			if(result == null){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else{
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
					T.showLong(mContext, result.getFMessage());
				}else{
					if(loadFlag == 0){
						setAdapter(result);
					}else if(loadFlag == 1){//加载更多
						loadMoreData(result);
					}else if(loadFlag == 2 || loadFlag == 3){//下拉刷新或切换统计类型
						searchData(result);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the rows and the adapter from a full response, then sets the header, the footer text
	 * and the total on zZDmView.
	 */
	private void setAdapter(ResponseData dm) {
		try {
			distributeEntityList = CWebData.convertResponseData2DistributeEntity(dm);
			adapter = new DmMakeAdapter(context, distributeEntityList, listView, mSyncImageLoader, inflater,onShareClickListener);
			if(distributeEntityList != null && distributeEntityList.size() > 0){
				// The total is read from the first row; an empty result sets it to 0 in the other
				// branch.
				totalAccount = ((DistributeEntity)distributeEntityList.get(0)).totalCount;
				// The header goes in before setAdapter, as older ListView versions require, and is
				// skipped once isChange has been set by a period switch.
				if(!isChange)listView.addHeaderView(topView);
				listView.setAdapter(adapter);
				setFootViewTip();
			}else{
				// With no rows the empty adapter is still attached and the footer text reports no data.
				if(!isChange)listView.addHeaderView(topView);
				listView.setAdapter(adapter);
				totalAccount = 0;
				tv_loadMore.setVisibility(View.VISIBLE);
				tv_loadMore.setText("无匹配数据");
			}
			// The total replaces the adapter count that the limit task may have stored under the
			// same tag key.
			zZDmView.setTag(makeLimitCount);
			zZDmView.setTag(R.id.sc__position, totalAccount);
		} catch (Exception e) {
			L.e(TAG,e.toString());
		}
	}
	
	/**
	 * Example: with 10 rows and a total of 10 the footer reads as finished; with 10 rows of 15 it
	 * invites loading more.
	 */
	private void setFootViewTip(){
		if(adapter != null && adapter.getCount() == totalAccount){
			tv_loadMore.setText("数据加载完毕");
		}else{
			tv_loadMore.setText("加载更多");
		}
	}
	
	/**
	 * Runs for loadFlag 1. The footer goes back from the spinner to text, and the page is appended
	 * to the existing rows before the adapter is notified.
	 */
	private void loadMoreData(ResponseData result){
		mSyncImageLoader.restore();
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		if(start == totalAccount)tv_loadMore.setText("数据加载完毕");//判断是否加载完毕
		ArrayList<DistributeEntity> moreDataList = CWebData.convertResponseData2DistributeEntity(result);
		// An empty or null page leaves the rows and the adapter unchanged.
		if(moreDataList != null && moreDataList.size() > 0){
			distributeEntityList.addAll(moreDataList);
			adapter.notifyDataSetChanged();
		}
	}
	
	//刷新或者搜索
	private void searchData(ResponseData result){
		// Used for loadFlag 2 and 3. When an adapter exists, the current rows are cleared and
		// refilled in place; otherwise a new adapter and, unless isChange, the header are created.
		if (distributeEntityList != null) {
			distributeEntityList.clear();
		}
		ArrayList<DistributeEntity> searchDataList = CWebData.convertResponseData2DistributeEntity(result);
		if (adapter != null) {
			adapter.setNotifyAdapter(true);
			distributeEntityList.addAll(searchDataList);
			adapter.notifyDataSetChanged();
		} else {
			if (distributeEntityList == null) {
				distributeEntityList = searchDataList;
			} else {
				distributeEntityList.addAll(searchDataList);
			}
			adapter = new DmMakeAdapter(context, distributeEntityList, listView, mSyncImageLoader, inflater,onShareClickListener);
			if(!isChange)listView.addHeaderView(topView);
			listView.setAdapter(adapter);
		}
		// The total comes from the first new row, and setSelection(0) returns to the top so the
		// new first page is in view.
		if(searchDataList != null && searchDataList.size() > 0){
			totalAccount = ((DistributeEntity)searchDataList.get(0)).totalCount;
			listView.setSelection(0);
			setFootViewTip();
		}else {
			totalAccount = 0;
			tv_loadMore.setText("无匹配数据");
		}
		zZDmView.setTag(R.id.sc__position, totalAccount);
		// Only a pull-to-refresh ends the XListView refresh state; a type switch (loadFlag 3) has
		// none to end, but a reload set up by TuoKeViewPagerActivity also lets paging go on.
		if(loadFlag == 2){
			listView.stopRefresh();
		}
		isRefresh = false;
	}
	
	/**
	 * Local start and end shadow the paging fields. Both are visible positions minus one, and end
	 * is clamped to the last adapter row; for example, positions 3 to 12 with 10 rows give 2 to 9.
	 */
	public void loadImage() {
		int start = listView.getFirstVisiblePosition() - 1;
		int end = listView.getLastVisiblePosition() - 1;
		int adapterCount = adapter.getCount();
		if (end >= adapterCount) {
			end = adapterCount - 1;
		}
		// The loader gets the visible range and is unlocked after the lock() calls made while
		// scrolling.
		mSyncImageLoader.setLoadLimit(start, end);
		mSyncImageLoader.unlock();
	}

	/**
	 * listview监听滚动
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	}

	/**
	 * listview监听状态(滑动还是停下,或滚动中)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Image loading is locked while the finger drags or the list flings, and is run for the
		// visible range when scrolling stops.
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_FLING:// 滚动中
				mSyncImageLoader.lock();
				break;
			case OnScrollListener.SCROLL_STATE_IDLE:// 停下来
				loadImage();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动 
				mSyncImageLoader.lock();
				break;
			default:
				break;
		}
		int adapterCount = adapter.getCount();;
		// Paging starts only when scrolling stops with the last visible position exactly three
		// past the row count and no refresh or page load running. Example: with 10 rows the
		// trigger is last visible position 13, which sets start to 10.
		if ((view.getLastVisiblePosition() - 3) == adapterCount	&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isRefresh && !isLoadingMore) {
			loadFlag = 1;
			start = view.getLastVisiblePosition() -3;
			boolean isContinue = scrollSetLoadMoreText();
			if(isContinue){
				// count shrinks so the request does not ask beyond totalAccount; for example, 10
				// rows of 15 give count 5. It stays shrunk until a refresh or period switch resets
				// it to 10.
				if((count+adapterCount) > totalAccount){//如果超(最多数据的话count调整)
					count = totalAccount-adapterCount;
				}
				// The footer swaps its text for the progress bar, and loadMoreData swaps them
				// back.
				tv_loadMore.setVisibility(View.GONE);
				pb_loadMore.setVisibility(View.VISIBLE);
				loadDistributeData();
			}
		}
	}
	
	/**
	 * Returns false, with the matching footer text, when the total is 0 or start has reached it.
	 * Otherwise it sets the load-more text and returns true.
	 */
	private boolean scrollSetLoadMoreText(){
		boolean isContinue = true;
		if(totalAccount == 0){
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		}else{
			if(start == totalAccount){
				tv_loadMore.setText("数据加载完毕");
				isContinue = false;
			}else{
				tv_loadMore.setText("加载更多");
			}
		}
		return isContinue;
	}
	
	/**
	 * Each circle is rescaled from the one decoded bitmap. Counter texts are filled only when a
	 * result map exists, and an empty value shows as 0.
	 */
	private void setCircleData(ResponseData d){
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs[0]);
		for (int i = 0; i < imgs.length; i++) {
			ivCircleArr[i].setImageBitmap(ImageUtil.zoomPic(bitmap, imgsWidth[i], imgsWidth[i]));
			if( d != null && d.getResult() != null){
				tvCircleArr[i].setTextSize(30);
				String value = String.valueOf(d.getResult().get(keyArr[i]));
				tvCircleArr[i].setText(VerificationUtil.verificationIsEmptyStr(value)?"0":value);
			}
		}
		// Chains to the list load unless this counter reload came from a delete; the flag is
		// cleared afterwards either way.
		if(!isUpdateStatus)loadDistributeData();
		isUpdateStatus = false;
	}
	
	public void setLoadFlag(int loadFlag) {
		this.loadFlag = loadFlag;
	}
	
	/**
	 * Each share button's tag holds its row index. The record is fixed here in sharePosition and
	 * shareEntity before the popup opens, and later share steps read those fields.
	 */
	OnClickListener onShareClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			sharePosition = Integer.parseInt(v.getTag().toString());
			shareEntity = distributeEntityList.get(sharePosition);
			showShareWin(v);
		}
	};
	
	/**
	 * Page statistics start here and stop in onPause, so the two calls stay paired with the
	 * activity's visible time.
	 */
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}		

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	
	/**
	 * Handles the detail screen's result only for request 1000, which itemClick uses, with result
	 * 1001. It maps the returned position back to an index, clamped at 0, and adds the reported
	 * successful shares to that row.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1000 && resultCode == 1001){
			int position = data.getIntExtra("position", 0) - 1;//因为现在加上了topView，所以这里要减1返回的时候
			if(position < 0)position = 0;
			int shareSuccCount = data.getIntExtra("shareSuccCount", 0);
			data.getBooleanExtra("isShareSucc", false);
			if(shareSuccCount > 0 && adapter != null){
				adapter.refreshRecord(position, shareSuccCount);
			}
		}
	
	}
	
	/**
	 * The popup fills the screen. Its left space closes it on click, and its right content passes
	 * touches to the gesture detector so a rightward fling closes it.
	 */
	private void showShareWin(View clickView){
		View v = inflater.inflate(R.layout.forecast_showoff_share, null, false);
		View spaceView = v.findViewById(R.id.layout_forecast_left_space);
		View contentView = v.findViewById(R.id.layout_forecast_right_content);
		View vLine = v.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vLine.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL;
		// The divider spans the screen height minus 60 pixels, for example 1860 on a
		// 1920-pixel-high screen.
		params.height = screenHeight - 60 ;
		vLine.setLayoutParams(params);
		spaceView.setOnClickListener(this);
		contentView.setLongClickable(true);
		contentView.setOnTouchListener(this);
		pw = new PopupWindow(v, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);
	    pw.setBackgroundDrawable(new BitmapDrawable());  //点击外面的区域，关闭popUpWindow  
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(clickView, Gravity.TOP, 0, 0);
	}
	
	private void hidePopWin(){
		if(pw != null)pw.dismiss();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return myGestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Closes the popup on a left-to-right fling, where the end point lies to the right of the
	 * start. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if((e1.getX() < e2.getX()) && (pw != null))pw.dismiss();
		return false;
	}

	@Override
	public boolean onDown(MotionEvent arg0) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * One spinner dialog is created on first use and reused for later shares, and handleMessage
	 * hides it. The tasks' own mDlg fields shadow this one.
	 */
	private void showDlg(){
		if(mDlg == null){
			mDlg = new ProgressDialog(this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
		}
		mDlg.show();
	}
	private void hideDlg(){
		if(mDlg != null && mDlg.isShowing()){
			mDlg.dismiss();
		}
	}
	
	/**
	 * Share fields are filled per share: initShareData rebuilds them from shareEntity, and share
	 * then appends the channel and disId to shareUrl.
	 */
	private String shareUrl;//要分享的地址
	/**
	 * The launcher icon in the cache folder is the fallback image when the record's image maps to
	 * no native file name.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";//分享要的图片地址 
	private String shareTitle;//分享的标题
	private String shareText;//分享的内容
	private String shareDisId;//分享出去后生成的disId
	private String platName;//分享平台
	private int sharePosition;//dm分享的位置
	private DistributeEntity shareEntity;//要分享的记录
	
	/**
	 * Takes a View argument so each platform icon can call it. It shows the spinner for every
	 * platform except one, rebuilds the share data and dispatches by icon id.
	 */
	public void sharePlat(View v){
		if(v.getId() != R.id.iv_plat_wxf)showDlg();//朋友圈不显示分享中
		// initShareData must run before share, because share appends to shareUrl and shareText;
		// rebuilding them first keeps one share's suffixes out of the next.
		initShareData();
		switch (v.getId()) {
			case R.id.iv_plat_wxf://微信朋友圈
				share(WechatMoments.NAME);
				break;
			case R.id.iv_plat_xlwb://新浪微博
				share(SinaWeibo.NAME);
				break;
			case R.id.iv_plat_wx://微信
				share(Wechat.NAME);
				break;
			case R.id.iv_plat_txwb://腾讯微博
				share(TencentWeibo.NAME);
				break;
			case R.id.iv_plat_qqzone://QQ空间
				share(QZone.NAME);
				break;
			case R.id.iv_plat_qq://qq
				share(QQ.NAME);
				break;
			case R.id.iv_plat_yx://易信朋友圈
				share(YixinMoments.NAME);
				break;
			case R.id.iv_plat_rr://人人网
				share(Renren.NAME);
				break;
			default:
				break;
		}
	}
	
	//初始化分享数据
	private void initShareData(){
		// The link carries the DM id, the account id and an app type; share adds the channel and
		// disId afterwards.
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/resellDm.jsp?dmId=" + shareEntity.dmID + "&mobileId=" + PushApplication.getInstance().getSpUtil().getId() + "&apptype=1";
		String imgFileName = F.ConvertNetFileNameToNativeFileName(shareEntity.dmImgUrl);
		// The image path changes only when the record's image URL maps to a non-empty native name.
		if(!VerificationUtil.verificationIsEmptyStr(imgFileName))shareImgPath = F.DM_PIC_PATH + imgFileName;
		shareTitle = shareEntity.theme;
		shareText = shareEntity.degest;
		// disId is the record's disId followed by the current time in milliseconds, so shares of
		// one record at different times get different ids. AddDisRecordAsyncTask sends the same
		// value.
		shareDisId = shareEntity.disId + "" + System.currentTimeMillis();
	}
	
	//分享具体
	private void share(String platName){
		// platName is stored for AddDisRecordAsyncTask, which sends the matching channel code
		// after a successful share.
		this.platName = platName;
		shareUrl += ("&share=" + PushApplication.getShareChannelMap().get(platName) + "&disId="+shareDisId);//最后将统计加上
		// For these two platforms the link is also appended to the text.
		if(SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName))shareText += shareUrl;
		Platform platform = ShareSDK.getPlatform(this, platName);
		ShareParams sp = new ShareParams();
		sp.setTitle(shareTitle); 
		sp.setTitleUrl(shareUrl);
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		// These three platforms get the web page share type.
		if(Wechat.NAME.equals(platName)  || WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName)){
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		// Results come back to this activity through onComplete, onCancel or onError.
		platform.setPlatformActionListener(this);// 设置分享事件回调
		platform.share(sp);
    }
	
	/**
	 * ShareSDK callbacks relay to handleMessage on the UI thread through UIHandler. arg1 is 1 for
	 * success, 2 for error and 3 for cancel, and arg2 is the action.
	 */
	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Message msg = new Message();
    	msg.arg1 = 1;
    	msg.arg2 = action;
    	msg.obj = plat;
		ShareSDK.removeCookieOnAuthorize(true);
		plat.removeAccount();//移除授权状态和本地缓存，下次授权会重新授权
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onCancel(Platform palt, int action) {
		Message msg = new Message();
    	msg.arg1 = 3;
    	msg.arg2 = action;
    	msg.obj = palt;
        UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public void onError(Platform palt, int action, Throwable t) {
		// No platform is attached to this message, and handleMessage does not read it.
		t.printStackTrace();
		Message msg = new Message();
    	msg.arg1 = 2;
    	msg.arg2 = action;
        UIHandler.sendMessage(msg, this);
	}
	
	/**
	 * Hides the share spinner and shows a toast for the outcome. On success, and only with a
	 * network, it records the share on the server. Returns false.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		hideDlg();
		switch (msg.arg1) {
			case 1:
				text = "分享成功";
				break;
			case 2:
				text = "分享失败";
				break;
			case 3:
				text = "分享已取消";
				break;
			default:
				break;
		}
		if(!VerificationUtil.verificationIsEmptyStr(text))T.showShort(this, text);
		if(msg.arg1 == 1){//成功一个加一次数
			if(NetUtil.isNetConnected(this)){
				AddDisRecordAsyncTask task = new AddDisRecordAsyncTask(this);
				task.execute();
			}else{
				T.showShort(this, "无可用的网络");
			}
		}
		return false;
	}
	
	/**
	 * Records one successful share of shareEntity with its channel and disId; on success the
	 * adapter adds one to the share count of the row at sharePosition.
	 */
	private class AddDisRecordAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		
		Context mContext;
		ProgressDialog mDlg;
		
		public AddDisRecordAsyncTask(Context context){
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData respData = null;
			if(!NetUtil.isNetConnected(mContext)){
				respData = new ResponseData(0,"无可用的网络");
				return respData;
			}
			
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("insertZzDmDistribute");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("dmId", shareEntity.dmID);
			parameterMap.put("channel",  PushApplication.getShareChannelMap().get(platName) + "");
			parameterMap.put("disId", shareDisId);
			requestData.setParameterMap(parameterMap);
			try {
				respData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
			} catch (Exception e) {
				L.e(TAG,e.toString());
			}
			return respData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if(mDlg != null && mDlg.isShowing())mDlg.dismiss();
			if(result == null){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else{
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
					T.showLong(mContext, result.getFMessage());
				}else{
					if(adapter != null)adapter.refreshRecord(sharePosition,1);
				}
			}
		}
	}
	
	//开新单列表，修改状态为20
	private class UpdateDisplayAsyncTask extends AsyncTask<Integer, Integer, ResponseData>{
		
		Context mContext;
		DistributeEntity mEntity;
		ProgressDialog mDlg;
		
		/**
		 * Sets the chosen record's status to 20 on the server. On success the row is removed
		 * locally, the total drops by one with a floor of 0, and the counters reload without
		 * reloading the list.
		 */
		public UpdateDisplayAsyncTask(Context context,DistributeEntity entity){
			mContext = context;
			mEntity = entity;
			// The dialog is built on the parent activity, like the one in
			// GetDistributeDataListAsyncTask.
			mDlg = new ProgressDialog(getParent());
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("删除中，请稍候...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData respData = null;
			if(!NetUtil.isNetConnected(mContext)){
				respData = new ResponseData(0,"无可用的网络");
				return respData;
			}
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("updateZzDmStatus");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("dmId", mEntity.dmID);
			parameterMap.put("status", "20");
			requestData.setParameterMap(parameterMap);
			try {
				respData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
			} catch (Exception e) {
				L.e(TAG,e.toString());
			}
			return respData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData result) {
			super.onPostExecute(result);
			if(mDlg.isShowing())mDlg.dismiss();
			if(result == null){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else{
				if(!result.isSuccess()){
					L.e(TAG,result.getFMessage());
					T.showLong(mContext, "删除失败");
				}else{
					 T.showLong(mContext, "删除成功");
					 distributeEntityList.remove(mEntity);
					 adapter.notifyDataSetChanged();
					 // isUpdateStatus makes the loadCircleData call below refresh only the
					 // counters; setCircleData clears the flag.
					 isUpdateStatus = true;
					 totalAccount -= 1;
					 if(totalAccount < 0)totalAccount = 0;
					 zZDmView.setTag(R.id.sc__position, totalAccount);
					 loadCircleData();
				}
			}
		}
	}
	
}
