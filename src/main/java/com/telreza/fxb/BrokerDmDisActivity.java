/*
 * Shows a paged list of distribution entries for the account id held by the application, fetched
 * from the server's "user" module method findBrokerDmList, and opens an entry's detail page on
 * tap. One AsyncTask serves three modes, set in loadFlag before it runs: the first full-screen
 * load (0), loading the next page when the list is scrolled to its end (1), and pull-to-refresh
 * (2). onPostExecute routes each mode to setAdapter, loadMoreData or loadChangeData. The scroll
 * and refresh listeners share start, count, totalAccount, isRefresh and isLoadingMore with those
 * callbacks. Images load only while the list is idle, through lock and unlock on the image loader.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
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
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.T;
import com.telreza.listadapter.BrokerDisAdapter;
import com.telreza.listadapter.DistributeEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;
import com.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 地铺派发
 */
public class BrokerDmDisActivity extends BaseActivity implements OnScrollListener {

	private static final String TAG = DmDistributeActivity.class.getSimpleName();

	private XListView listView;
	private View moreView;
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;


	private Context context = null;
	private LayoutInflater inflater;

	private BrokerDisAdapter distributeAdapter;
	private ArrayList<DistributeEntity> distributeEntityList;
	private int totalAccount; // 总记录数
	/**
	 * Paging window sent to the server: start is the first record index and count the page size;
	 * refresh resets them to 0 and 10.
	 */
	private int start = 0;
	private int count = 10;

	/**
	 * Stays at the last mode set, so after one load-more every later task keeps running as mode 1
	 * until a refresh sets 2.
	 */
	private int loadFlag = 0; // 数据加载方式 0：正常加载，1：加载更多，2：修改条件加载
	private boolean isRefresh = false;	// 是否刷新中
	private boolean isLoadingMore = false;	// 加载更多是否还在读取数据

	private SyncImageLoader mSyncImageLoader; // 图片管理器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broker_dm_dis);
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
		context = this;
		inflater = LayoutInflater.from(context);
		listView = (XListView) findViewById(R.id.lv_dm_distribute);
		mSyncImageLoader = new SyncImageLoader();
		
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		listView.addFooterView(moreView);		
		// Pull-up loading is turned off; the next page is requested from onScrollStateChanged
		// instead, which is why onLoadMore is empty.
		moreView.setClickable(false);	// 底部不活动	
		
		mSyncImageLoader.setFilePath(F.DM_PIC_PATH); // 设置图片存储路径
		listView.setPullLoadEnable(false);	// 禁止上拉加载
	
	}

	@Override
	void initData() {
		// No request is made at all unless the application flag allows it, leaving the list empty.
		if(PushApplication.getInstance().isLoadDistribute()) {
			loadDistributeData();
		}
	}
	

	public void loadDistributeData() {
		if (NetUtil.isNetConnected(this)) {
			GetDistributeDataListAsyncTask task = new GetDistributeDataListAsyncTask(this);
			task.execute();
		} else {
			T.showShort(this, "无可用的网络");
			// Without a network no task starts, so the pull header must be stopped here or it
			// would keep spinning.
			if (isRefresh) {
				listView.stopRefresh();
				isRefresh = false;	// 恢复非刷新状态
			}
		}		
	}

	/**
	 * 列表各按钮点击响应
	 */
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			if(distributeEntityList != null && distributeEntityList.size() > 0) {
				try {
					// position - 1 turns the clicked row into a list index, so row 1 reads element
					// 0; a row past the end, such as the footer, throws and the empty catch
					// ignores it.
					DistributeEntity entity = distributeEntityList.get(position -1);
					if(entity != null) {
						// 跳转到该地铺的详情页面
						Intent intent = new Intent(BrokerDmDisActivity.this, DmDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", entity);
						intent.putExtra("position", position - 1);
						intent.putExtra("source", 0);
						intent.putExtras(bundle);
						((BrokerDmDisActivity)context).getParent().startActivityForResult(intent, 1000);
					}
				}catch (Exception e) {
				}
			}
			
			
		}

	};
	
	@Override
	void initListener() {
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(itemClick);
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {
				isRefresh = true;	// 刷新中...
				loadFlag = 2;
				start = 0;
				count = 10;

				loadDistributeData();
			}

			@Override
			public void onLoadMore() {

			}
		});

	}
	

	private class GetDistributeDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		ProgressDialog mDlg;

		public GetDistributeDataListAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoadingMore blocks a second page request while this one runs; it is cleared again
			// in onPostExecute.
			if(loadFlag == 1 ) {
				isLoadingMore = true;
			}
			
			// Only mode 0 shows the dialog; load-more shows the footer spinner and refresh shows
			// the pull header.
			if (loadFlag != 1 && loadFlag != 2) {	// 不加载更多(全屏加载) 和不加载修改条件(全屏加载)
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("派发数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg0) {
			ResponseData data;
			if (!NetUtil.isNetConnected(mContext)) {
				// When offline, a ResponseData carrying the message is returned instead of making
				// a request.
				data = new ResponseData(0, "无可用的网络");
			} else {
				RequestData requestData = new RequestData();
				requestData.setModule("user");
				requestData.setMethodName("findBrokerDmList");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("start", start + "");
				parameterMap.put("count", count + "");
				requestData.setParameterMap(parameterMap);

				data = null;
				try {
					// Any exception leaves data null, which onPostExecute reports as a failed
					// connection.
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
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
			if(loadFlag == 1 ) {
				isLoadingMore = false;
			}
			
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!data.isSuccess()) {
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			} else if (loadFlag == 0) {
				// 设置数据适配器
				setAdapter(data);
			} else if (loadFlag == 1) {
				// 加载更多数据
				loadMoreData(data);
			} else if (loadFlag == 2) {
				// 根据修改的条件加载数据
				loadChangeData(data);
			}
			if (isRefresh) {
				listView.stopRefresh();
				isRefresh = false;	// 恢复非刷新状态
			}
		}
	}

	private void setAdapter(ResponseData data) {
		try {
			// totalAccount is read from the first entity's totalCount, so an empty result leaves
			// it unchanged and swaps the list for the no-data layout.
			distributeEntityList = CWebData.convertResponseData2DistributeEntity(data);
			distributeAdapter = new BrokerDisAdapter(this, distributeEntityList,	listView, mSyncImageLoader, inflater);

			if (distributeEntityList != null && distributeEntityList.size() > 0) {
				totalAccount = distributeEntityList.get(0).totalCount;
				listView.setAdapter(distributeAdapter);
				setFootViewTip();
			} else {
				findViewById(R.id.layout_no_distribute).setVisibility(View.VISIBLE);
				findViewById(R.id.lv_dm_distribute).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}
	
	// 底部加载文本提示
	private void setFootViewTip() {
		// Compares rows shown with the server total: 20 of 20 shows the finished text, 10 of 20
		// shows load more.
		if(distributeAdapter != null && distributeAdapter.getCount() == totalAccount) {
			tv_loadMore.setText("数据加载完毕");		
		}else {
			tv_loadMore.setText("加载更多");
		}
	}

	// 加载更多数据
	private void loadMoreData(ResponseData data) {
		mSyncImageLoader.restore();	
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		// start equals the number of rows already shown, so this marks the end when that number
		// already equals the total.
		if(start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		}
		ArrayList<DistributeEntity> moreDataList = CWebData.convertResponseData2DistributeEntity(data);
		// An empty page changes nothing, leaving the list as it was.
		if (moreDataList != null && moreDataList.size() > 0) {
			distributeEntityList.addAll(moreDataList);
			distributeAdapter.notifyDataSetChanged();
		}
	}

	// 图片加载
	public void loadImage() {
		// List positions are shifted by one to get data indexes; with 10 rows and visible
		// positions 1 to 11, start is 0 and end 10 is clamped to 9.
		int start = listView.getFirstVisiblePosition() - 1;
		int end = listView.getLastVisiblePosition() - 1;
		int adapterCount = distributeAdapter.getCount();
		if (end >= adapterCount) {
			end = adapterCount - 1;
		}
		mSyncImageLoader.setLoadLimit(start, end);
		// Unlocking lets the loader fetch images only within the limit just set.
		mSyncImageLoader.unlock();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (view.getAdapter() == null) {
			return;
		}
		// Images load only when scrolling stops; any scroll motion locks the loader so no fetches
		// start mid-scroll.
		switch (scrollState) {
		// 当不滚动时，加载图片
		case OnScrollListener.SCROLL_STATE_IDLE:
			loadImage(); // 加载图片
			break;
		// 当滚动时，加锁，取消加载图片
		case OnScrollListener.SCROLL_STATE_FLING:
			mSyncImageLoader.lock();
			break;
		// 当滚动时，加锁，取消加载图片
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mSyncImageLoader.lock();
			break;
		default:
			break;
		}

		// The test below reduces to lastVisiblePosition == getCount() - 1, so it fires only when
		// the wrapped adapter's last row is visible.
		int adapterCount = view.getAdapter().getCount() - 3;
		
		// 底部必须滚动到最后才能触发加载更多
		if (view.getLastVisiblePosition() - 3 == adapterCount-1
				&& scrollState == SCROLL_STATE_IDLE		
				&& !isRefresh
				&& !isLoadingMore) {
				
			// This equals adapterCount, the number of data rows already shown, which becomes the
			// next page's start.
			start = view.getLastVisiblePosition() - 2; 
			if(scrollSetLoadMoreText()) {
				loadFlag = 1;
				// Trims the last page to what remains: with 25 total and 20 shown, count drops
				// from 10 to 5 and stays there until a refresh.
				if (count + adapterCount > totalAccount) {
					count = totalAccount - adapterCount;
				}
				tv_loadMore.setVisibility(View.GONE);
				pb_loadMore.setVisibility(View.VISIBLE);		
				
				loadDistributeData();		
			}
		}
	}
	
	/**
	 * 滑动的时候设置加载完成、无数据的提示
	 *  
	 * @return true 可以继续加载 false 不可以继续继续加载
	 */
	private boolean scrollSetLoadMoreText() {
		boolean isContinue = true;	// true 可以继续加载 false 不可以继续继续加载
		// Stops paging when the total is zero or start has reached it; with 20 total and start 20,
		// nothing more is requested.
		if(totalAccount == 0) {
			tv_loadMore.setText("无匹配数据");
			isContinue = false;		
		}else if(start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
			isContinue = false;
		}else {
			tv_loadMore.setText("加载更多");
			isContinue = true;		
		}
		
		return isContinue;
	}

	// 根据筛选的条件加载数据
	private void loadChangeData(ResponseData data) {
		// The same list instance is cleared and refilled rather than replaced, because the adapter
		// holds this reference. When setAdapter has not run yet, it builds the list and adapter
		// instead.
		if (distributeEntityList == null || distributeAdapter == null) {
			setAdapter(data);
			return;
		}
		if(distributeEntityList != null) {			
			distributeEntityList.clear();
		}
		
		ArrayList<DistributeEntity> changeDataList = CWebData.convertResponseData2DistributeEntity(data);
		distributeEntityList.addAll(changeDataList);
		distributeAdapter.notifyDataSetChanged(); // 重新加载数据到列表
		// The total is taken from the new first entity; an empty result sets it to zero so
		// scrolling reports no matches.
		if (changeDataList != null && changeDataList.size() > 0) {
			totalAccount = changeDataList.get(0).totalCount;
			listView.setSelection(0);// 把滚动条放到最前面
			setFootViewTip();
		} else {
			totalAccount = 0;	// 置总记录数为0
			tv_loadMore.setVisibility(View.VISIBLE);
			tv_loadMore.setText("无匹配数据");
		}				
		
		// This runs only under mode 2, so the header is always stopped here, and onPostExecute's
		// later isRefresh check finds it already cleared.
		if (loadFlag == 2) {
			listView.stopRefresh();
			isRefresh = false;	// 恢复非刷新状态
		}
	}

	public void onDisClick(View view) {
		Intent intent = new Intent(BrokerDmDisActivity.this, TuoKeViewPagerActivity.class);
		// The detail pager gets the current auth status read from native storage when the click
		// happens.
		intent.putExtra("authStatus", CNativeData.getAuthStatus(BrokerDmDisActivity.this));
		startActivity(intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);

	}
	
	
	/** 详情页返回后刷新对应条目的分享记录 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// 1000 is the request code sent from onItemClick; position is the list index that click
		// stored as an extra, so the matching row's share record is updated only when at least one
		// share succeeded.
		if (requestCode == 1000 && resultCode == 1001) {
			int position = data.getIntExtra("position", 0);
			int shareSuccCount = data.getIntExtra("shareSuccCount", 0);
			if(shareSuccCount > 0 && distributeAdapter != null) {
				distributeAdapter.refreshRecord(position, shareSuccCount);
			}
		}
	}

}
