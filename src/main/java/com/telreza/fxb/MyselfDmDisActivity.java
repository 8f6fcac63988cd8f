/*
 * Shows the user's own distribution list, fetched a page at a time from the server and rendered
 * through MyselfDisAdapter with images loaded by SyncImageLoader. Each fetch runs in
 * GetDistributeDataListAsyncTask, which posts start and count and, on success, picks setAdapter,
 * loadMoreData or loadChangeData by loadFlag (0 initial, 1 load more, 2 pull refresh). Scrolling
 * locks image loading, and reaching idle unlocks it for the visible rows and may start the next
 * page. The fields start, count, loadFlag, totalAccount, isRefresh and isLoadingMore are shared
 * between the UI callbacks and the task, which keeps refresh and load more from running together.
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
import android.widget.AdapterView.OnItemClickListener;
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
import com.telreza.listadapter.DistributeEntity;
import com.telreza.listadapter.MyselfDisAdapter;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 名称： MyselfDmDisActivity.java
 * 描述：我的委托页面
 */
public class MyselfDmDisActivity extends BaseActivity implements
		OnScrollListener {
	private final static String TAG = MyselfDmDisActivity.class
			.getSimpleName();
	private Context context = null;
	private XListView listView;
	private LayoutInflater inflater;
	private ArrayList<DistributeEntity> distributeEntityList;
	private MyselfDisAdapter distributeAdapter;
	private SyncImageLoader mSyncImageLoader;
	private View moreView;
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;
	// 开始获取数据的索引
	private int start = 0;
	// 需要获取的条目数
	private int count = 10;
	// 数据总数
	private int totalAccount;
	// 数据加载状态标识(0：初始数据加载状态1：加载更多2：刷新)
	private int loadFlag = 0;
	/**
	 * isRefresh is set while a pull refresh is pending and blocks load more; isLoadingMore is set
	 * while a page fetch runs and makes onRefresh cancel itself.
	 */
	private boolean isRefresh = false;
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myself_dm_dis);
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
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
		// 页面统计
		StatService.onPause(this);
	}

	@Override
	void initView() {
		context = this;
		inflater = LayoutInflater.from(context);
		listView = (XListView) findViewById(R.id.lv_dm_distribute);
		mSyncImageLoader = new SyncImageLoader();
		// 填充滚动加载更多布局
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		// The footer is added before any adapter is set, so it sits below every entity row.
		listView.addFooterView(moreView);
		// 设置加载更多布局的默认显示状态为"不可点击"
		moreView.setClickable(false);
		// 设置图片下载文件位置
		mSyncImageLoader.setFilePath(F.DM_PIC_PATH);
		listView.setPullLoadEnable(false);
	}

	@Override
	void initData() {
		// The initial fetch happens only when the application-level flag allows it; otherwise the
		// list stays empty until a pull refresh.
		if(PushApplication.getInstance().isLoadDistribute()){
			loadDistributeData();
		}
	}
	/**
	 * 加载派发数据
	 */
	public void loadDistributeData() {
		if (NetUtil.isNetConnected(this)) {
			GetDistributeDataListAsyncTask getGetDistributeDataListAsyncTask = new GetDistributeDataListAsyncTask(
					this);
			getGetDistributeDataListAsyncTask.execute();
		} else {
			T.showShort(this, "无可用的网络");
			// When offline no task runs, so a pending pull refresh must end its header animation
			// and clear isRefresh here or load more would stay blocked.
			if (loadFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
		}
	}

	@Override
	void initListener() {
		listView.setOnScrollListener(this);
		// 设置Item点击事件
		listView.setOnItemClickListener(itemClick);
		// 设置下拉刷新监听器
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh is refused while a page fetch is running, so the two never write start
				// and the list at once.
				if (isLoadingMore) {
					listView.stopRefresh();
					return;
				}
				isRefresh = true;
				// 设置为刷新数据标识
				loadFlag = 2;
				// 初始化开始索引为0和加载数量为10
				start = 0;
				count = 10;
				loadDistributeData();

			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	private void setAdapter(ResponseData responseData) {
		try {
			// The first entity's totalCount is taken as the server-side total for the whole list,
			// later compared with adapter size and start.
			distributeEntityList = CWebData
					.convertResponseData2DistributeEntity(responseData);
			distributeAdapter = new MyselfDisAdapter(MyselfDmDisActivity.this,
					distributeEntityList, listView, mSyncImageLoader, inflater);
			// 如果数据不为空
			if (distributeEntityList != null && distributeEntityList.size() > 0) {
				totalAccount = distributeEntityList.get(0).totalCount;
				listView.setAdapter(distributeAdapter);
				setFootViewTip();
			} else {
				// An empty first result swaps the list for the no-data layout instead of setting
				// an adapter.
				findViewById(R.id.layout_no_distribute).setVisibility(
						View.VISIBLE);
				findViewById(R.id.lv_dm_distribute).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			L.e(TAG, ex.toString());
		}
	}

	/**
	 * 设置tip提示设置
	 * 
	 */
	private void setFootViewTip() {
		// Once the adapter holds totalAccount rows, the footer says loading is finished.
		if (distributeAdapter != null
				&& distributeAdapter.getCount() == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		} else {
			tv_loadMore.setText("加载更多");
		}
	}

	/**
	 * 加载更多数据
	 * 
	 * @param responseData
	 */
	private void loadMoreData(ResponseData responseData) {
		// The image loader is restored and the footer text comes back in place of the progress bar
		// shown when the fetch started.
		mSyncImageLoader.restore();
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		// start is the offset this page was requested from, so it equals totalAccount only when
		// nothing was left to fetch.
		if (start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		}
		ArrayList<DistributeEntity> moreDataList = CWebData
				.convertResponseData2DistributeEntity(responseData);
		if (moreDataList != null && moreDataList.size() > 0) {
			distributeEntityList.addAll(moreDataList);
			distributeAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 设置不滑动时才加载图片
	 */
	public void loadImage() {
		// Visible list positions are shifted down by one, as in onItemClick, to give adapter
		// indexes; end is clamped to the last adapter row, which makes it -1 when there is no
		// adapter.
		int start = listView.getFirstVisiblePosition() - 1;
		int end = listView.getLastVisiblePosition() - 1;
		int adapterCount = distributeAdapter == null ? 0 : distributeAdapter.getCount();
		if (end >= adapterCount) {
			end = adapterCount - 1;
		}
		mSyncImageLoader.setLoadLimit(start, end);
		mSyncImageLoader.unlock();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Item点击事件
	 */
	OnItemClickListener itemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (distributeEntityList != null && distributeEntityList.size() > 0) {
				try {
					// Row positions are one ahead of list indexes, so position 1 opens entity 0; a
					// failing lookup is swallowed.
					DistributeEntity distributeEntity = distributeEntityList
							.get(position - 1);
					if (distributeEntity != null) {
						Intent intent = new Intent(
								MyselfDmDisActivity.this,
								DmDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("entity", distributeEntity);
						intent.putExtra("position", position - 1);
						intent.putExtra("source", 1);
						intent.putExtras(bundle);
						((MyselfDmDisActivity) context).getParent()
								.startActivityForResult(
										intent,
										1000);
					}

				} catch (Exception ex) {

				}

			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE: {
			loadImage();
			break;
		}
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
			// Image loading stays locked while the finger drags or the list flings, and is
			// unlocked only in loadImage once scrolling stops.
			mSyncImageLoader.lock();
			break;
		}
		case OnScrollListener.SCROLL_STATE_FLING:
			mSyncImageLoader.lock();
			break;
		default:
			break;
		}

		if (view.getAdapter() == null) {
			return;
		}
		// Rearranged, the bottom test below holds exactly when the last visible position equals
		// getCount() - 1, that is, when the final row (the footer) is on screen.
		int adapterCount = view.getAdapter().getCount() - 3;

		// 判断滚动到底部
		if (view.getLastVisiblePosition() - 3 == (adapterCount) - 1) {
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isRefresh && !isLoadingMore) {
					// This sets start to getCount() - 3, the same value as adapterCount, so the
					// next page begins right after the rows counted there.
					start = view.getLastVisiblePosition() - 2;
					if (scrollSetLoadMoreText()) {
						loadFlag = 1;
						// The page is shortened so it cannot pass the total: with totalAccount 25,
						// adapterCount 20 and count 10, count becomes 5 and stays 5 until a
						// refresh resets it.
						if (count + adapterCount > totalAccount) {
							count = totalAccount - (adapterCount);
						}
						tv_loadMore.setVisibility(View.GONE);
						pb_loadMore.setVisibility(View.VISIBLE);
						loadDistributeData();
					}
				}
			}
		}
	}

	/**
	 * 根据滑动条显示法分情况显示提示信息
	 */
	private boolean scrollSetLoadMoreText() {
		// Returns false, leaving a final footer text, when the total is zero or start has reached
		// it; only true lets a fetch start.
		boolean isContinue = true;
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

	/**
	 * 下拉刷新，重置派发列表
	 * 
	 * @param responseData
	 */
	private void loadChangeData(ResponseData responseData) {
		// A refresh before any list exists builds it through setAdapter, then ends the refresh
		// itself.
		if (distributeEntityList == null || distributeAdapter == null) {
			setAdapter(responseData);
			listView.stopRefresh();
			isRefresh = false;
			return;
		}
		if (distributeEntityList != null) {
			distributeEntityList.clear();
		}
		ArrayList<DistributeEntity> changeDataList = CWebData
				.convertResponseData2DistributeEntity(responseData);
		// The entity list and adapter are created in setAdapter, which runs above when they do
		// not exist yet.
		distributeEntityList.addAll(changeDataList);
		distributeAdapter.notifyDataSetChanged();
		// An empty refresh sets the total to zero and shows the no-match tip; otherwise the list
		// scrolls back to the top.
		if (changeDataList != null && changeDataList.size() > 0) {
			totalAccount = changeDataList.get(0).totalCount;
			listView.setSelection(0);
			setFootViewTip();
		} else {
			totalAccount = 0;
			tv_loadMore.setVisibility(View.VISIBLE);
			tv_loadMore.setText("无匹配数据");
		}
		// Only a pull refresh ends the header animation and clears isRefresh; a failed response
		// is handled in onPostExecute.
		if (loadFlag == 2) {
			listView.stopRefresh();
			isRefresh = false;
		}
	}
	/**
	 * 点击跳转到派发页面
	 * @param view
	 */
	public void onDisClick(View view){
		Intent intent = new Intent(this, TuoKeViewPagerActivity.class);
		intent.putExtra("dmOpeType", "isZz");
		intent.putExtra("authStatus", CNativeData.getAuthStatus(this));
		startActivity(intent);
	}
	
	/**
	 * 刷新列表中的某一项数据
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == 1000 && resultCode == 1001) {
			// 详情返回，更新分享成功次数
			int position = data.getIntExtra("position", 0);
			int shareSuccCount = data.getIntExtra("shareSuccCount", 0);
			if (shareSuccCount > 0) {
				if(null != distributeAdapter){
					distributeAdapter.refreshRecord(position, shareSuccCount);
				}
			}
		}
	}

	/**
	 * 获取派发数据
	 */
	private class GetDistributeDataListAsyncTask extends
			AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;
		ProgressDialog mDlg;

		public GetDistributeDataListAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner dialog appears only for the initial load; load more shows the footer
			// progress bar and refresh the list header.
			if (loadFlag == 1) {
				isLoadingMore = true;
			}
			if (loadFlag != 1 && loadFlag != 2) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("派发数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... arg) {
			// The network is checked again on the worker thread; an offline result takes the
			// failure branch of onPostExecute.
			if (!NetUtil.isNetConnected(mContext)) {
				return new ResponseData(0, "无可用的网络");
			}
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findZzDmList");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
			// start and count are read from the activity fields at run time and sent as strings.
			parameterMap.put("start", start + "");
			parameterMap.put("count", count + "");
			requestData.setParameterMap(parameterMap);
			ResponseData responseData = null;
			try {
				// Any exception leaves responseData null, which onPostExecute reports as a failed
				// connection.
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception ex) {
				L.e(TAG, ex.toString());
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData responseData) {
			super.onPostExecute(responseData);
			if (mDlg.isShowing()) {
				mDlg.dismiss();
			}
			// isLoadingMore is cleared on every outcome of a load more, so a failed page does not
			// block later refreshes.
			if (loadFlag == 1) {
				isLoadingMore = false;
			}
			// A failed refresh must stop the header here, because loadChangeData, which would
			// otherwise do it, is not reached.
			if (loadFlag == 2 && (responseData == null || !responseData.isSuccess())) {
				listView.stopRefresh();
				isRefresh = false;
			}
			if (responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
				return;
			} else {
				if (!responseData.isSuccess()) {
					L.e(TAG, responseData.getFMessage());
					T.showLong(mContext, responseData.getFMessage());
					return;
				} else {
					// Each loadFlag value has its own handler, and only a successful response gets
					// this far.
					if (loadFlag == 0) {
						setAdapter(responseData);
					} else if (loadFlag == 1) {
						loadMoreData(responseData);
					} else if (loadFlag == 2) {
						loadChangeData(responseData);
					}
				}
			}
		}
	}
}
