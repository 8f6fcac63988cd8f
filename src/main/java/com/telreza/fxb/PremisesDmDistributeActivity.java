/*
 * Shows the DM sheets of one property: three count circles, three ranking tabs and a
 * pull-to-refresh list of DM entries, each with a share button. Loading is a chain: loadCircleData
 * runs GetCircleDataAsyncTask, its result goes to setCircleData, which then runs
 * GetDistributeDataListAsyncTask. That task applies its result through setAdapter or loadMoreData.
 * The fields start, count, loadFlag and day pick what is requested and how the reply is applied.
 * Sharing goes from onShareClickListener to showShareWin, sharePlat, initShareData and share.
 * ShareSDK callbacks pass through handleMessage, and a successful share runs
 * AddDisRecordAsyncTask, which adds one to that row's share count.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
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
import com.telreza.bean.CWebData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.DistributeAdapter;
import com.telreza.listadapter.DistributeEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 楼盘详情-dm单列表
 */
public class PremisesDmDistributeActivity extends BaseActivity  implements View.OnClickListener,AbsListView.OnScrollListener,TabHost.OnTabChangeListener,GestureDetector.OnGestureListener, View.OnTouchListener, PlatformActionListener,Handler.Callback{

	private static final String TAG = PremisesDmDistributeActivity.class.getSimpleName();
	
	private LocalActivityManager manager = null;
	private TabHost tabHost = null;
	/**
	 * Parallel arrays indexed by tab position; onTabChanged turns a tab id back into its index,
	 * which becomes day.
	 */
	private String[] tag_id = {"oneWeek", "sevenDay", "today"};
	private String[] tab_text = {"本周","最近7日","今日"};
	/**
	 * Result keys read by setCircleData, in the same order as tvCircleArr, so the first key fills
	 * tv_c1.
	 */
	private String[] keyArr = {"f_distri","f_brower","f_rec"};
	private Integer[] imgs = { R.drawable.dm_statistics_circle_white, R.drawable.dm_statistics_circle_white, R.drawable.dm_statistics_circle_white } ;
	private Integer[] imgsWidth = new Integer[imgs.length];
	private ImageView iv_c1,iv_c2,iv_c3;
	private TextView tv_c1,tv_c2,tv_c3,titleTextView;
	private TextView[] tvCircleArr;
	private ImageView[] ivCircleArr;
	private ImageButton imgBtnLeft;
	
	private Context context = null;
	/**
	 * start is the list offset and count the page size sent to findBrokerDmList; both are reset to
	 * 0 and 10 on refresh and on tab change.
	 */
	private int start = 0;
	private int count = 10;
	/**
	 * Tells how a list reply is applied: 0 for the first load, 1 for a bottom-of-list page, 2 for
	 * pull-to-refresh, 3 for a tab change.
	 */
	private int loadFlag = 0;
	private int screenWidth;
	private int screenHeight;
	/**
	 * isRefresh and isLoadingMore block the bottom-scroll trigger in onScrollStateChanged while a
	 * request is already running.
	 */
	private boolean isRefresh = false;
	/**
	 * Index of the selected tab, sent as "type" only in the circle-count request; starts at 1 to
	 * match setCurrentTab(1).
	 */
	private int day = 1;
	private LayoutInflater inflater;
	private ArrayList<DistributeEntity> distributeEntityList;
	private String propertyId;
	private String prsName;
	private SyncImageLoader mSyncImageLoader;
	private XListView listView;
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;
	private View moreView;
	private DistributeAdapter distributeAdapter;
	private int totalAccount;
	private boolean isLoadingMore = false;
	private PopupWindow pw;
	private GestureDetector myGestureDetector;
	private DistributeEntity shareEntity;
	private String shareUrl;
	/**
	 * Default share image; initShareData replaces it when the entry's image URL gives a non-empty
	 * native file name.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";
	private String shareTitle;
	private String shareText;
	private String shareDisId;
	private String platName;
	private int sharePosition;//用于重新匹配分享dm单时所在ListView的位置用
	private ProgressDialog mDlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premises_dm_distribute);
		initStatusStyle(R.color.common_btn_yellow);
		// The TabHost hosts activity intents, so it needs this manager, and dispatchCreate must
		// run before initView adds tabs. The order initView, initData, initListener matters:
		// initData uses views found in initView.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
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
		// The SDK must be initialized before share() calls ShareSDK.getPlatform.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		context = this;
		inflater = LayoutInflater.from(context);
		
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(manager);
		
		iv_c1 = (ImageView) findViewById(R.id.iv_premises_dm_pf);
		iv_c2 = (ImageView) findViewById(R.id.iv_premises_dm_yd);
		iv_c3 = (ImageView) findViewById(R.id.iv_premises_dm_dh);
		
		tv_c1 = (TextView) findViewById(R.id.tv_premises_dm_pf);
		tv_c2 = (TextView) findViewById(R.id.tv_premises_dm_yd);
		tv_c3 = (TextView) findViewById(R.id.tv_premises_dm_dh);
		listView = (XListView) findViewById(R.id.lv_premises_dm_distribute);
		
		mSyncImageLoader = new SyncImageLoader();
		moreView = inflater.inflate(R.layout.list_load_more,null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		
		// The footer holds the "load more" text and progress bar that this activity toggles
		// itself; it is added before any adapter is set.
		listView.addFooterView(moreView);
		mSyncImageLoader.setFilePath(F.DM_PIC_PATH);
		// XListView's built-in pull-up loading stays off; paging is driven from
		// onScrollStateChanged instead.
		listView.setPullLoadEnable(false);
		// Used by onTouch so a swipe on the share popup's content can close it through onFling.
		myGestureDetector = new GestureDetector(this);
	}
	
	@Override
	void initData() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;//获得屏幕的分辨率
		
		Intent intent = this.getIntent();
		propertyId = intent.getStringExtra("propertyId");
		prsName = intent.getStringExtra("prsName");
		
		PushApplication.setReturnIcon(PremisesDmDistributeActivity.this, imgBtnLeft);
		titleTextView.setText(prsName + "DM单");
		
		initTabData();
		
		// Each circle width is a third of the screen minus 40 px; for a 1080 px wide screen that
		// is 360 - 40 = 320.
		imgsWidth[0] = screenWidth/3 - 40;
		imgsWidth[1] = screenWidth/3 - 40;
		imgsWidth[2] = screenWidth/3 - 40;
		
		tvCircleArr = new TextView[] { tv_c1,tv_c2,tv_c3 } ;
		ivCircleArr = new ImageView[] { iv_c1,iv_c2,iv_c3 } ;
		
		// With no network, setCircleData(null) still draws the circle images and still starts the
		// list load, whose task reports the missing network itself.
		if(NetUtil.isNetConnected(PremisesDmDistributeActivity.this)) {
			loadCircleData();
		} else {
			setCircleData(null);
			T.showShort(PremisesDmDistributeActivity.this, "无可用的网络");
		}
	}
	
	private void initTabData() {
		for(int i = 0; i < tag_id.length; i++ ) {
			// All three tabs host the same DmRankingTabActivity with no extras; only the indicator
			// text differs.
			Intent intent = new Intent(context, DmRankingTabActivity.class);
			RelativeLayout tabIndicator = (RelativeLayout) inflater.inflate(R.layout.api_viewpager_tab_item, null);//获取布局
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);//为Tab按钮添加文字
			tvTab.setText(tab_text[i]);  
			tabHost.addTab(tabHost.newTabSpec(tag_id[i])//设置参数
							.setIndicator(tabIndicator)  
							.setContent(intent)); 
		}
		// The tab-change listener is registered later in initListener, so this does not call
		// onTabChanged; the first circle request uses the initial day of 1.
		tabHost.setCurrentTab(1);
	}
	
	@Override
	void initListener() {
		tabHost.setOnTabChangedListener(this);
		listView.setOnScrollListener(this);
		//配置listView项的点击事件监听器
		listView.setOnItemClickListener(itemClick);
		//添加刷新监听器
		listView.setXListViewListener(new XListView.IXListViewListener(){

			@Override
			public void onRefresh() {
				// loadFlag 2 makes the list task skip its progress dialog and call stopRefresh.
				// The refresh reloads the circle counts first, and the list follows through
				// setCircleData.
				isRefresh = true;
				loadFlag = 2;
				start = 0;
				count = 10;
				loadCircleData();//重新请求圈标数据
			}

			@Override
			public void onLoadMore() {
				//暂无操作
			}
			
		});
	}

	/**
	 * 替换dm单末置的楼盘名称
	 * @param distributeEntityList
	 * @return
	 */
	private ArrayList<DistributeEntity> replaceName(
			ArrayList<DistributeEntity> distributeEntityList) {
		// Writes prsName into every entity in place and returns the same list; null or empty lists
		// pass through unchanged.
		if(distributeEntityList != null && distributeEntityList.size() > 0) {
			for(DistributeEntity de : distributeEntityList) {
				de.name = prsName;
			}
			return distributeEntityList;
		} else {
			return distributeEntityList;
		}
	}
	
	/**
	 * 设置列表数据
	 * @param data
	 */
	private void setAdapter(ResponseData data) {
		try {
			// A new adapter is built on every call, and it wraps distributeEntityList itself, so
			// later addAll calls on that list show up after notifyDataSetChanged.
			distributeEntityList = replaceName(CWebData.convertResponseData2DistributeEntity(data));
			distributeAdapter = new DistributeAdapter(PremisesDmDistributeActivity.this, 
					distributeEntityList, 
					listView,
					mSyncImageLoader,
					inflater, 
					-1,//这里onClickListener写在PremisesDmDistributeActivity中，因此传-1 
					onShareClickListener);//共享点击事件
			if(distributeEntityList != null && distributeEntityList.size() > 0) {
				// Every entity carries totalCount, the server-side total; the first one is taken
				// as the total for paging and for the footer text.
				totalAccount = distributeEntityList.get(0).totalCount;
				listView.setAdapter(distributeAdapter);
				setFootViewTip();
			}else {
				totalAccount = 0;
				listView.setAdapter(null);
				tv_loadMore.setVisibility(View.VISIBLE);
				tv_loadMore.setText("无匹配数据");
			}
			// This reads the shared loadFlag, not the task's saved flag; the task has already
			// stopped the refresh for its own flag 2.
			if(loadFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
			
		} catch (Exception e) {
			L.e(TAG,e.toString());
		}
	}
	
	private void setFootViewTip() {
		// The footer only reports "all loaded" when the row count equals the server total, for
		// example 10 rows of 10.
		if (distributeAdapter != null && distributeAdapter.getCount() == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		}
	}
	
	/**
	 * 加载更多数据
	 * @param data
	 */
	private void loadMoreData(ResponseData data) {
		mSyncImageLoader.restore();
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		
		// start was set to the next offset before the request, so equality means the last page has
		// already been shown.
		if (start == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		}
		
		ArrayList<DistributeEntity>  moreDataList = replaceName(CWebData.convertResponseData2DistributeEntity(data));
		if(moreDataList != null && moreDataList.size() > 0) {
			// The list is the one the adapter holds, so appending and notifying is enough to grow
			// the visible rows.
			distributeEntityList.addAll(moreDataList);
			distributeAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 刷新数据
	 * 
	 */
	private void refreshData(ResponseData data) {
		// The old rows are cleared before the reply is checked, so an empty reply leaves an empty
		// list with the "no matching data" footer.
		if(distributeEntityList != null) {
			distributeEntityList.clear();
		}
		ArrayList<DistributeEntity> searchDataList = replaceName(CWebData.convertResponseData2DistributeEntity(data));
		if(searchDataList != null && searchDataList.size() > 0) {
			distributeAdapter.setNotifyAdapter(true);
			totalAccount = searchDataList.get(0).totalCount;
			distributeEntityList.addAll(searchDataList);
			distributeAdapter.notifyDataSetChanged();
			listView.setSelection(0);
			setFootViewTip();
		} else {
			totalAccount = 0;
			distributeAdapter.notifyDataSetChanged();
			tv_loadMore.setText("无匹配数据");
		}
		if(loadFlag == 2) {
			listView.stopRefresh();
			isRefresh = false;
		}
	}
	
	/**
	 * 图片异步加载，优化listView滚动性能
	 * 
	 */
	public void loadImage() {
		// The list's position 0 is the pull header, so 1 is subtracted to get entry indexes;
		// visible positions 1 to 6 become rows 0 to 5.
		int start = listView.getFirstVisiblePosition() - 1;
		int end = listView.getLastVisiblePosition() - 1;
		int adapterCount = distributeAdapter.getCount();
		
		// When the footer is visible, end can reach the row count. With 10 rows, last visible
		// position 11 gives 10, which is clamped to 9.
		if(end >= adapterCount) {
			end = adapterCount - 1;
		}
		
		// Image loading is limited to the visible rows and resumed here; onScrollStateChanged
		// locks the loader while the list moves.
		mSyncImageLoader.setLoadLimit(start, end);
		mSyncImageLoader.unlock();
	}
	
	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position counts the pull header, so the entry is position - 1. The size check keeps
			// the footer row, at size + 1, from being used.
			if(distributeEntityList != null &&
					distributeEntityList.size() > 0 && position <= distributeEntityList.size()) {
				DistributeEntity distributeEntity = distributeEntityList.get(position - 1);
				if(distributeEntity != null) {
					Intent intent = new Intent(PremisesDmDistributeActivity.this,
							DmDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("entity", distributeEntity);//使用DM单详情的浏览功能，从而直接携带position即可执行onActivityResult回调
					intent.putExtra("position", position - 1);
					intent.putExtra("isBrower", distributeEntity.isBrower);
					intent.putExtra("source", 0);//0表示楼盘dm单列表界面
					intent.putExtras(bundle);
					
					// The entry is marked read, and its unread icon hidden, before the detail
					// screen opens, so the row is already updated on return.
					if(distributeEntity.isBrower == 0) {
						//标记为已阅读并隐藏未读标识
						distributeEntity.isBrower = 1;
						ImageView noReadView = (ImageView) view.findViewById(R.id.iv_dm_no_read);
						if(noReadView != null) {
							noReadView.setVisibility(View.GONE);
						}
					}
					
					((PremisesDmDistributeActivity) context).startActivityForResult(intent, 1000);
				}
			}
		}
	};
	
	public void onLeftButton(View inView) {
		// 返回
		this.finish();
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Maps the tab id to its index; for example "today" gives day 2. An unknown id leaves day
		// unchanged.
		for(int i=0 ; i < tag_id.length ; i++ ) {
			if (tag_id[i].equals(tabId)) {
				day = i;
				break;
			}
		}
		
		if (NetUtil.isNetConnected(PremisesDmDistributeActivity.this)) {
			start = 0;
			count = 10;
			// Flag 3 shows the loading dialog and makes the list task rebuild the adapter through
			// setAdapter.
			loadFlag = 3;
			loadCircleData();
		} else {
			T.showShort(PremisesDmDistributeActivity.this, "无可用的网络");
		}
	}

	private void loadCircleData() {
		GetCircleDataAsyncTask getCircleDataAsyncTask = new GetCircleDataAsyncTask(PremisesDmDistributeActivity.this);
		getCircleDataAsyncTask.execute();
	}
	
	private void setCircleData(ResponseData reData) {
		// One bitmap, from the first drawable, is decoded and used for all three circles. Texts
		// change only when a result map is present.
		Bitmap bm = BitmapFactory.decodeResource(getResources(), imgs[0]);
		for (int i = 0; i < imgs.length; i++) {
				ivCircleArr[i].setImageBitmap(bm);
			if(reData != null && reData.getResult() != null) {
				tvCircleArr[i].setTextSize(30);
				String str = String.valueOf(reData.getResult().get(keyArr[i]));
				tvCircleArr[i].setText(VerificationUtil.verificationIsEmptyStr(str) ? "0" : str);//结果为空，即传0
			}
		}
		
		loadPremisesDmData();//请求楼盘DM单数据
	}
	
	/**
	 * 请求楼盘DM单数据
	 * 
	 */
	private void loadPremisesDmData() {
		GetDistributeDataListAsyncTask getDistributeDataListAsyncTask = new GetDistributeDataListAsyncTask(PremisesDmDistributeActivity.this);
		getDistributeDataListAsyncTask.execute();
	}

	/**
	 * 详情界面返回后回调函数
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns 1001 with the row position and how many shares succeeded
		// there; that many are added to the row's record.
		if(requestCode == 1000 && resultCode == 1001){
			int position = data.getIntExtra("position", 0);
			int shareSuccCount = data.getIntExtra("shareSuccCount", 0);
			data.getBooleanExtra("isShareSucc", false);
			
			//刷新分享次数
			if(shareSuccCount > 0) {
				if(distributeAdapter != null) {
					distributeAdapter.refreshRecord(position,shareSuccCount);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Only the blank side area of the share popup registers this listener, and tapping it
		// closes the popup.
		switch (v.getId()) {
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;
		}
	}
	 
	 @Override//OnScrollListener
	  public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	 }
	 
	 @Override//OnScrollListener
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 // Image loading is paused while the list is dragged or flung and resumed for the visible
		 // rows once it stops.
		 switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mSyncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mSyncImageLoader.lock();
				break;
			default:
			break;
		}
		 
		// 判断是否已滑动到列表底部
		  int adapterCount = view.getAdapter().getCount() - 3;
		  if( (view.getLastVisiblePosition() - 3) == (adapterCount - 1) && scrollState == SCROLL_STATE_IDLE && !isRefresh && !isLoadingMore){
		  loadFlag = 1;// 加载完毕后的下一页数据标志
		  // Continuing the example, start becomes 12 - 2 = 10, the offset of the next page.
		  start = view.getLastVisiblePosition() - 2;// 从已加载的最后一条之后开始
		  
		  if(start == totalAccount) {
		   // 已加载全部数据
		   tv_loadMore.setText("数据加载完毕");
		  }else {
			   // 剩余数量不足一页时只请求剩余部分
			   if(count + adapterCount > totalAccount){
				    count = totalAccount - adapterCount;
			   }
			   // 显示加载进度
			   tv_loadMore.setVisibility(View.GONE);
			   pb_loadMore.setVisibility(View.VISIBLE);
			   
			   loadPremisesDmData();//请求楼盘DM单数据
		  }
        }
	}
	 
	private void showShareWin(View v) {
		View popLayout = inflater.inflate(R.layout.forecast_showoff_share, null,false);  
		View layoutSpace = popLayout.findViewById(R.id.layout_forecast_left_space);
		View layoutContent =  popLayout.findViewById(R.id.layout_forecast_right_content);
		View vLine = popLayout.findViewById(R.id.layout_forcast_vLine);
		
		// The vertical divider is centred and sized to the screen height minus 60 px.
		LinearLayout.LayoutParams lineLp = (LinearLayout.LayoutParams) vLine.getLayoutParams();
		lineLp.gravity=Gravity.CENTER_VERTICAL;
		lineLp.height = screenHeight - 60;
		vLine.setLayoutParams(lineLp);
		
		layoutSpace.setOnClickListener(this);
		// The content must be long-clickable so the whole touch sequence reaches the
		// GestureDetector, which lets a fling close the popup.
		layoutContent.setLongClickable(true);
		layoutContent.setOnTouchListener(this);
		
		// A full-screen, focusable popup. The empty BitmapDrawable background lets PopupWindow
		// close on the back key on older platform versions.
		pw = new PopupWindow(popLayout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);		
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(v, Gravity.TOP, 0, 0);
	}
        
	private void hidePopWin() {
		if (pw != null) {
			pw.dismiss();
		}
	}
		
	private void showDlg() {
		// The dialog is created once and reused for every later share; handleMessage hides it
		// whatever the outcome.
		if (mDlg == null) {
			mDlg = new ProgressDialog(PremisesDmDistributeActivity.this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
		}
		mDlg.show();
	}
		
	private void hideDlg() {
		if (mDlg != null && mDlg.isShowing()) {
			mDlg.dismiss();
		}
	}
			
	/**
	 * 弹出框内分享功能实现
	 * 
	 * @param v
	 *            　控件
	 */
	public void sharePlat(View v) {
		if(v.getId() != R.id.iv_plat_wxf){//微信朋友圈分享时不显示dialog
			showDlg();
		}
		// initShareData rebuilds shareUrl on every tap, and share() appends to it. Without this
		// reset, repeated shares would add the channel parameters again and again.
		initShareData();
		switch (v.getId()) {
		case R.id.iv_plat_wxf:
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_xlwb:
			share(SinaWeibo.NAME);
			break;
		case R.id.iv_plat_wx:
			share(Wechat.NAME);
			break;
		case R.id.iv_plat_txwb:
			share(TencentWeibo.NAME);
			break;
		case R.id.iv_plat_qqzone:
			share(QZone.NAME);
			break;
		case R.id.iv_plat_qq:
			share(QQ.NAME);
			break;
		case R.id.iv_plat_yx:
			share(YixinMoments.NAME);
			break;
		case R.id.iv_plat_rr:
			share(Renren.NAME);
			break;
		}
	}

	/**
	 * 初始化分享数据
	 */
	private void initShareData() {
		// The shared link carries the DM id, the device's account id, the stored location tag and
		// apptype 1; share() adds the channel and disId.
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/premise/dmShow.jsp?dmId=" + shareEntity.dmID +
				"&mobileId=" + PushApplication.getInstance().getSpUtil().getId() + 
				"&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag() +  
				"&apptype=1";
		String nativeRelateFileName = F.ConvertNetFileNameToNativeFileName(shareEntity.dmImgUrl);
		// An empty native file name keeps the previous or default image path.
		if(!VerificationUtil.verificationIsEmptyStr(nativeRelateFileName)) {
			shareImgPath = F.DM_PIC_PATH + nativeRelateFileName;
		}
		shareTitle = shareEntity.theme;
		shareText = shareEntity.degest;
		// The entry's disId followed by the current time in milliseconds, so disId 42 becomes "42"
		// plus the millisecond digits, different on each share. AddDisRecordAsyncTask sends the
		// same value.
		shareDisId = String.valueOf(shareEntity.disId) + System.currentTimeMillis();//当前时间戳拼接
	}
	
	/**
	 * 分享
	 * 
	 * @param platForm
	 *            分享平台名称
	 */
	private void share(String platForm) {
		this.platName = platForm;
		// platName is kept for AddDisRecordAsyncTask, which sends the same channel code from the
		// application's channel map.
		shareUrl += ("&share=" + PushApplication.getShareChannelMap().get(platForm) + "&disId=" + shareDisId);//用唯一dis_id作为分享渠道指定参数
		
		if(SinaWeibo.NAME.equals(platForm) || TencentWeibo.NAME.equals(platForm)) {//若为微博分享，则携带分享链接
			shareText = shareText + shareUrl;
		}
		
		Platform weibo = ShareSDK.getPlatform(this, platForm);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl);
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		
		// The Wechat and Yixin platforms are sent as a webpage share so the link, title and image
		// appear as a card.
		if(Wechat.NAME.equals(platForm) || WechatMoments.NAME.equals(platForm) || YixinMoments.NAME.equals(platForm)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);		
		}
		// This activity gets the outcome through onComplete, onError or onCancel.
		weibo.setPlatformActionListener(this);
		weibo.share(sp);
	}
	
	@Override
	public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		// arg1 carries the outcome that handleMessage reads: 1 for success, 2 for failure, 3 for
		// cancel. UIHandler sends the message to this activity's handleMessage.
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		ShareSDK.removeCookieOnAuthorize(true);
		// After each success the stored authorization is dropped, so the next share on this
		// platform must authorize again.
		plat.removeAccount();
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
		t.printStackTrace();
		// No platform is attached here; handleMessage reads only arg1.
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		String tip = "";
		hideDlg();
		// Any other arg1 leaves tip empty, so no message is shown.
		switch (msg.arg1) {
		case 1:// 成功
			tip = "分享成功";
			break;
		case 2:// 失败
			tip = "分享失败";
			break;
		case 3:// 取消
			tip = "分享已取消";
			break;
		}
		
		if (!VerificationUtil.verificationIsEmptyStr(tip)) {
			T.showShort(PremisesDmDistributeActivity.this, tip);
		}
		
		// Only a success records the share on the server, and only when the network is up;
		// AddDisRecordAsyncTask then adds one to the row.
		if(msg.arg1 == 1) {//分享成功
			if(NetUtil.isNetConnected(this)) {
				AddDisRecordAsyncTask addDisRecordAsyncTask = new AddDisRecordAsyncTask(this);
				addDisRecordAsyncTask.execute();
			} else {
				T.showShort(PremisesDmDistributeActivity.this, "无可用的网络");
			}
		}
		// Returning false reports the message as not consumed.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the popup content registers this listener, so these gestures act only inside the
		// share popup.
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling whose end is to the right of its start, a left-to-right swipe, closes the popup;
		// every other direction is ignored.
		if(e1.getX() < e2.getX()){//手指划动
			if(pw != null) {
				pw.dismiss();
			}
		}
		return false;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	 
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	//分享按钮点击事件，传给DistributeAdapter使用
	View.OnClickListener onShareClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The button's tag is parsed as the entry index. It must be set here before sharing,
			// because initShareData and AddDisRecordAsyncTask read shareEntity, and the success
			// path reads sharePosition.
			sharePosition = Integer.parseInt(v.getTag().toString());
			shareEntity = distributeEntityList.get(sharePosition);
			showShareWin(v);
		}
	};

	/**
	 * 获取圈标数据异步线程类
	 */
	private class GetCircleDataAsyncTask extends AsyncTask<Integer,Integer,ResponseData> {

		Context mContext;
		
		public GetCircleDataAsyncTask(Context context) {
			this.mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData;
			
			// Offline gives a ResponseData built with 0 and a message; a failed post leaves null.
			// onPostExecute logs both.
			if(!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData reData = new RequestData();
				reData.setModule("premises");
				reData.setMethodName("findBrokerDmCount");
				
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
				// The tab index is the only thing that changes between tabs, since the list
				// request below does not send it.
				parameterMap.put("type", day + "");
				parameterMap.put("propertyId" ,propertyId);
				reData.setParameterMap(parameterMap);
				
				responseData = null;
				try {
					responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
			}
			return responseData;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData reData) {
			super.onPostExecute(reData);
			if(reData == null) {
				L.e("连接服务器失败");
			} else if(!reData.isSuccess()){
				L.e(TAG, reData.getFMessage());
			}
			// Called on success and on failure, so the circles are drawn and the list load always
			// follows, even when the count request failed.
			setCircleData(reData);
		}
	}
	
	/**
	 * 获取楼盘DM单数据异步线程类
	 * 
	 */
	private class GetDistributeDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext; 
		ProgressDialog mDlg;
		
		int taskFlag;

		public GetDistributeDataListAsyncTask(Context context) {
			this.mContext = context;
			mDlg = new ProgressDialog(context);
			// The flag is copied when the task is created, so a later change to loadFlag cannot
			// change how this reply is applied.
			taskFlag = loadFlag;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Flag 1 sets the load-more guard here, and onPostExecute clears it. Flags 0 and 3
			// show this task's own blocking dialog; refresh and load-more use their inline
			// indicators.
			if (loadFlag == 1) {
				isLoadingMore = true;
			}
			if(loadFlag != 1 && loadFlag != 2) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("数据加载中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData;
			
			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData reData = new RequestData();
				reData.setModule("premises");
				reData.setMethodName("findBrokerDmList");
				
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("propertyId" ,propertyId);
				// start and count are sent as strings; for a bottom-of-list page they come from
				// onScrollStateChanged.
				parameterMap.put("start",start + "");
				parameterMap.put("count",count + "");
				reData.setParameterMap(parameterMap);
				
				responseData = null;
				try {
					responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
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
			// The guards are cleared before the reply is checked, so a failed request does not
			// block later scroll or refresh loads.
			if (taskFlag == 1) {
				 isLoadingMore = false;//标识当前数据加载完成，可以进行新数据加载
			} else if (taskFlag == 2) {
				listView.stopRefresh();
				isRefresh = false;
			}
			
			if(responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext,"连接服务器失败");
			} else if(!responseData.isSuccess()){
				L.e(TAG, responseData.getFMessage());
				T.showLong(mContext,responseData.getFMessage());
			} else {
				// A first load, refresh or tab change replaces the list through setAdapter, while
				// a bottom-of-list page is appended through loadMoreData.
				if ((taskFlag == 0) || (taskFlag == 2)	|| (taskFlag == 3)) {
					setAdapter(responseData);
				} else if (taskFlag == 1) {
					loadMoreData(responseData);
				} else if(taskFlag == 2 || taskFlag == 3){
					refreshData(responseData);
				}
			}
		}
	}
	
	/**
	 * 将分享记录提交服务器异步线程类
	 * 
	 */
	private class AddDisRecordAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext; 
		ProgressDialog mDlg;
		
		public AddDisRecordAsyncTask(Context context) {
			this.mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData;
			
			if (!NetUtil.isNetConnected(mContext)) {
				responseData = new ResponseData(0, "无可用的网络");
			} else {
				RequestData reData = new RequestData();
				reData.setModule("premises");
				reData.setMethodName("insertBrokerDmDistribute");
				
				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
				// shareEntity, platName and shareDisId are read on the background thread, so they
				// come from the most recent share tap.
				parameterMap.put("premisesDmId",shareEntity.dmID);
				parameterMap.put("channel", "" + PushApplication.getShareChannelMap().get(platName));
				parameterMap.put("disId", shareDisId);//唯一dis_id
				reData.setParameterMap(parameterMap);
				
				responseData = null;
				try {
					responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reData);
				} catch (Exception e) {
					L.e(TAG,e.toString());
				}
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
			
			if(responseData == null) {
				L.e("连接服务器失败");
				T.showLong(mContext,"连接服务器失败");
			} else if(!responseData.isSuccess()){
				L.e(TAG, responseData.getFMessage());
				T.showLong(mContext, responseData.getFMessage());
			} else {
				// On success the row chosen in onShareClickListener gets one more share.
				if(distributeAdapter != null) {
					distributeAdapter.refreshRecord(sharePosition, 1);//分享次数 + 1
				}
			}
		}
	}
}
