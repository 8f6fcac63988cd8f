/*
 * Shows a paged ranking list driven by two selectors: a three-item circle gallery picks the
 * statistic (dmType) and a two-tab host picks the scope (condType, company or local city).
 * Requests run in AsyncTasks that post to the server through Send2Web. The shared field loadFlag
 * decides how each response is applied: setAdapter for a first load or a reload after
 * authentication, loadMoreData for scroll paging, and loadChangeData for a selector switch or a
 * jump to the user's own position. Sharing is a second flow: sharePlat fetches the share figures,
 * setRankingShareData stores them, and doShare hands a built URL to ShareSDK. ShareSDK callbacks
 * come back through UIHandler to handleMessage.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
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
import com.telreza.bean.EnumData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SharePreferenceUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.db.UserDb;
import com.telreza.gallery.GalleryInViewPager;
import com.telreza.listadapter.RankingAdapter;
import com.telreza.listadapter.RankingEntity;
import com.homelink.kxd.R;
import com.img.task.PicUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The activity registers itself as the gallery, tab, scroll, click, gesture, share-result and
 * handler listener, so most callbacks below read and write the same instance fields.
 */
public class DmRankingActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, TabHost.OnTabChangeListener, AbsListView.OnScrollListener,
	View.OnClickListener, GestureDetector.OnGestureListener, View.OnTouchListener, PlatformActionListener, Handler.Callback{
    private Context context = null;
    private LocalActivityManager manager = null;
    private static final String TAG = DmRankingActivity.class.getSimpleName();
	private int screenWidth;
	private int screenHeight;
	private LayoutInflater inflater;
	/**
	 * One drawable per gallery item; GalleryAdapter.getCount returns this length, so the array
	 * fixes the item count. Only imgs[0] (small circle) and imgs[1] (highlighted big circle) are
	 * decoded.
	 */
	private Integer[] imgs = { R.drawable.dm_statistics_circle_white, R.drawable.dm_statistics_circle_yellow,
			R.drawable.dm_statistics_circle_white };
	/**
	 * Filled in initData from the screen width; index 1 is the larger middle circle.
	 */
	private Integer[] imgsWidth = new Integer[imgs.length];
	/**
	 * Labels by gallery position; galleryOrTabSelInit maps positions 0, 1, 2 to dmType 1, 0, 2.
	 */
	private String[] circleText = { "派单数", "阅读次数", "带来电话量" };

	private TransitionDrawable transitionBigDrawable;
	private Bitmap smallBitmap;
	private Bitmap bigBitmap;
	private GalleryInViewPager gallery;
	private GalleryAdapter adapter;
	/**
	 * Horizontal gap derived in initData; setText applies it, less 70, only to the middle gallery
	 * item.
	 */
	private int padding;
	
	private View moreView;
	private RankingAdapter rankingAdapter;
	private ListView listView;
	
	TabHost				tabHost			= null;
	/**
	 * A tab's index equals the condType value sent to the server, because galleryOrTabSelInit
	 * copies tabHost.getCurrentTab() into condType.
	 */
	private String[]	tag_id			= new String[] { "company", "localCity" };
	private String[]	tab_text		= new String[] { "公 司", "本 市" };
	// 0 公司  1 城市
	private int			condType		= 0;
	/**
	 * Paging offset sent as "start"; set to the number of loaded rows before each page request and
	 * reset to 0 when the selection changes.
	 */
	private int			start			= 0;
	/**
	 * Page size; onScrollStateChanged shrinks it to fit the last page, and it is only restored to
	 * 10 on a selector change or an authenticated reload.
	 */
	private int			count			= 10;

	/**
	 * 0 初始加载数据 1 滚动加载更多数据 2 切换数据 3 点击我的排行后全部切换数据  4 认证通过后重新加载数据
	 */
	private int			loadFlag		= 0;
	/**
	 * Lets the first gallery selection callback only update the highlight, without starting a
	 * load.
	 */
	private boolean		isInit			= true;
	
	private ArrayList<RankingEntity> rankingEntityList;
	
	private ProgressBar pb_loadMore;
	private TextView tv_loadMore;
	/**
	 * Sent as "queryPosition"; scroll paging sets it to 0, and every full reload sets it back to
	 * 1.
	 */
	private int isQueryPosition = 1; //0 不查询当前位置/1 查询当前位置
	private View myPositionView;
	private TextView rankUpdateView;
	// 我的排行中的位置
	private int myPosition;
	/**
	 * True while paging after a jump to the user's own position; it picks loadMoreData over
	 * loadChangeData and skips the progress dialog.
	 */
	private boolean isMeSlide = false;
	/**
	 * Stops onScrollStateChanged from starting a second page request; the tasks set it in
	 * onPreExecute and clear it in onPostExecute.
	 */
	private boolean isLoadingMore = false;
	//总个数
	private int totalAccount;
	private View topView;
	
	private SyncImageLoader mSyncImageLoader;
	
	/**
	 * Keys are "0".."2" for the label and "0_sel".."2_sel" holding "1" for the selected item and
	 * "0" otherwise; GalleryAdapter reads it on every bind.
	 */
	private Map<String, String> dataMap = null;
	
	private View shareView;
	private PopupWindow pw;
	private GestureDetector myGestureDetector;
	
	private View goAuthView;
	private Button goAuthBtn;
	
	/**
	 * Read from the launch intent, defaulting to 3, and compared with
	 * EnumData.AuthStatus.Authed.ordinal(); GetAuthrityAsyncTask overwrites it after an
	 * authentication round trip.
	 */
	private int authStatus;
	private ProgressDialog mDlg;

	
	/**
	 * Statistic sent as "ctype"; 0 matches the middle gallery item, which is selected first.
	 */
	private int dmType = 0;
	// 排行名称 
	private String rname;
	/**
	 * These six counters are filled by setRankingShareData and read only by initShareData to build
	 * the share URL.
	 */
	private int dist;
	private int browse;
	private int consult;
	private int bno;
	private int dno;
	private int cno;
	
	private String shareUrl;
	private String shareText;
	private String shareTitle = "DM单排行";
	/**
	 * initShareData copies the launcher icon to this path before every share, so the platforms
	 * always have an image file.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";
	
	/**
	 * Read from the launch intent (default 0) and sent unchanged with every server request.
	 */
	private int sourceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_dm_ranking);
		
		// The manager must exist and receive dispatchCreate before initView, because
		// tabHost.setup(manager) needs it to host the tabs' intent content.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
	      
		// Order matters: initData reads views found by initView, and listeners are attached last,
		// so the setSelection and setCurrentTab calls made during setup fire no load.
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
		// ShareSDK must be initialised here, before share() asks it for a Platform.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		inflater = LayoutInflater.from(this);
		// Gallery view container.
		topView = inflater.inflate(R.layout.activity_dm_ranking_topview, null, false);
		// 未认证view
		goAuthView = topView.findViewById(R.id.layout_rank_go_auth);
		// 去认证button
		goAuthBtn = (Button) topView.findViewById(R.id.btn_rank_go_auth);
		
		gallery = (GalleryInViewPager) topView.findViewById(R.id.gly_ranking);
		tabHost = (TabHost) topView.findViewById(android.R.id.tabhost);
		// setup(manager) is required because each tab's content is an Intent run by the
		// LocalActivityManager.
		tabHost.setup(manager);
		
		// 我的排行容器
		myPositionView = findViewById(R.id.layout_myposition);
		rankUpdateView = (TextView) topView.findViewById(R.id.tv_rank_updatetime);
		
		// ListView container.
		listView = (ListView) findViewById(R.id.lv_ranking);
		
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		
		// The footer is added before any adapter is set, and it stays in place for the lifetime of
		// the list.
		listView.addFooterView(moreView);
		
		mSyncImageLoader = new SyncImageLoader();
		mSyncImageLoader.setFilePath(F.BROKER_HEAD_PIC_PATH);
		
		// Fed only by onTouch on the share popup's content, where onFling turns a rightward swipe
		// into a dismissal.
		myGestureDetector = new GestureDetector(this);
		// 分享条
		shareView = findViewById(R.id.layout_share);
	}


	@Override
	void initData() {
		Intent intent = getIntent();
		authStatus = intent.getIntExtra("authStatus", 3);
		sourceType = intent.getIntExtra("sourceType", 0);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example for a 720 px screen: circle widths 200, 230, 200, and padding (720 - 100 - 230)
        // / 2 = 195.
        screenWidth = dm.widthPixels - 0;
        screenHeight = dm.heightPixels;
        
        imgsWidth[0] = screenWidth / 3 - 40;
        imgsWidth[1] = screenWidth / 3 - 10;
        imgsWidth[2] = screenWidth / 3 - 40;
        padding = (screenWidth - imgsWidth[0] / 2 - imgsWidth[1]) / 2;
        
		// The small circle is decoded with default options and rescaled per bind in setImg; the
		// big one uses RGB_565 with purgeable options.
		smallBitmap = BitmapFactory.decodeResource(getResources(), imgs[0]);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		//获取资源图片  
		bigBitmap = BitmapFactory.decodeStream(getResources().openRawResource(imgs[1]),null,opt);

		// 设置gallery container高度
		gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, imgsWidth[1]+40));
		  
		// One shared drawable cross-fades from the white circle to the big bitmap; setImg restarts
		// it whenever a selected item is bound.
		transitionBigDrawable = new TransitionDrawable(
				new Drawable[] { getResources().getDrawable(R.drawable.dm_statistics_circle_white),
				new BitmapDrawable(getResources(), bigBitmap) });
		transitionBigDrawable.setCrossFadeEnabled(true);
		
		// 设置gallery搭配数据
		setGalleryAdapter();
		initTabData();
		// Alpha 150 of 255 makes the share bar partly see-through.
		shareView.getBackground().setAlpha(150);
	}

	/**
	 * Marks position 1 as selected in dataMap and selects it in the gallery, so the highlight
	 * starts on the middle item, matching the default dmType 0.
	 */
	private void setGalleryAdapter() {
		dataMap = new HashMap<String, String>();
		
		for (int i = 0; i < circleText.length; i++) {
			dataMap.put(i+"", circleText[i]);
			dataMap.put(i+"_sel", i==1?"1":"0");
		}
		adapter = new GalleryAdapter(this,dataMap);
		gallery.setAdapter(adapter);
		gallery.setSelection(1);
	}


	@Override
	void initListener() {
		gallery.setOnItemSelectedListener(this);
		tabHost.setOnTabChangedListener(this);
		listView.setOnScrollListener(this);
		goAuthBtn.setOnClickListener(this);
	}

	/**
	 * Hides the underline of every tab; callers then call setBottomLine so only the chosen tab is
	 * underlined.
	 */
	private void cleanBottomLine() {
		for (int i = 0; i < tag_id.length; i++) {
			TabWidget tabWidget = tabHost.getTabWidget();
			View childView = tabWidget.getChildAt(i);
			if (childView != null) {
				View bottomLine = childView.findViewById(R.id.layout_tab_bottom_line);
				if (bottomLine != null) bottomLine.setVisibility(View.GONE);
			}
		}
	}
	
	private void setBottomLine(int position) {
		TabWidget tabWidget = tabHost.getTabWidget();
		View childView = tabWidget.getChildAt(position);
		if (childView != null) {
			View bottomLine = childView.findViewById(R.id.layout_tab_bottom_line);
			if (bottomLine != null) bottomLine.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both tabs host the same DmRankingTabActivity intent and differ only in tag and label; the
	 * first tab starts underlined.
	 */
	private void initTabData() {
		for (int i = 0; i < tag_id.length; i++) {
			Intent intent = new Intent(context, DmRankingTabActivity.class);
			RelativeLayout tabIndicator = (RelativeLayout) inflater.inflate(R.layout.api_viewpager_dm_employee_tab_item, null);
			
			View bottomLine = tabIndicator.findViewById(R.id.layout_tab_bottom_line);
			bottomLine.setVisibility(i == 0?View.VISIBLE:View.GONE);
			TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_title);
			tvTab.setText(tab_text[i]);
			tabHost.addTab(tabHost.newTabSpec(tag_id[i]).setIndicator(tabIndicator).setContent(intent));

		}
		// Without authentication the screen starts on the city tab; listeners are not yet
		// attached, so this switch triggers no load.
		if(authStatus != EnumData.AuthStatus.Authed.ordinal()){
			cleanBottomLine();
			setBottomLine(1);
			tabHost.setCurrentTab(1);
		}
	}

	
	/**
	 * Skips the request when an authenticated reload (flag 4) arrives while the user is
	 * unauthenticated and on the company tab; without a network the my-position bar is hidden.
	 */
	public void loadRankingData(){
		if(NetUtil.isNetConnected(this)){
			if (loadFlag == 4) {
				if(authStatus != EnumData.AuthStatus.Authed.ordinal() && tabHost.getCurrentTab() == 0){
					return;
				}
			}
			GetRankingDataListAsyncTask task = new GetRankingDataListAsyncTask(this);
			task.execute();
		}else{
			T.showShort(this, "无可用的网络");
			myPositionView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a fresh adapter from the response. In a flag 4 reload the header is not added again,
	 * because an earlier first load already attached topView. Any exception, such as a response
	 * without a result map, is caught and logged, so the UI can be left partly updated.
	 */
	private void setAdapter(ResponseData data){
		try {
			rankingEntityList = CWebData.convertResponseData2RankingEntity(data);
			
			rankingAdapter = new RankingAdapter(this, rankingEntityList, dmType, listView, mSyncImageLoader);
			if(rankingEntityList != null && rankingEntityList.size()>0){
				totalAccount = rankingEntityList.get(0).totalCount;
				if(loadFlag != 4)
					listView.addHeaderView(topView);
				listView.setAdapter(rankingAdapter);
				myPositionView.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.VISIBLE);
				setFootViewTip();
			}else{
				listView.setAdapter(null);
				if(loadFlag != 4)
					listView.addHeaderView(topView);
				totalAccount = 0;
				myPositionView.setVisibility(View.GONE);
				shareView.setVisibility(View.GONE);
				tv_loadMore.setText("无匹配数据");
			}

			// String concatenation turns a missing value into the text "null" instead of throwing.
			String lastTime = data.getResult().get("f_lastTime")+"";
			String timeDur = data.getResult().get("f_timeDur")+"";
			rankUpdateView.setText("排名更新于"+lastTime+"（每隔"+timeDur+"更新）");
			
			gallery.setmPager(PushApplication.getInstance().getPager());
		} catch (Exception e) {
			L.e(TAG, e.toString());
		}
	}
	
	/**
	 * Marks the list finished when the adapter holds exactly totalAccount rows, otherwise invites
	 * more loading.
	 */
	private void setFootViewTip(){
		if(rankingAdapter != null && rankingAdapter.getCount() == totalAccount){
			tv_loadMore.setText("数据加载完毕");
		}else{
			tv_loadMore.setText("加载更多");
		}
	}
	
	/**
	 * Appends a page to the list and adapter built by an earlier setAdapter or loadChangeData, so
	 * it must not run before one of them. start already holds the requested offset when this runs.
	 */
	private void loadMoreData(ResponseData data) {
    	mSyncImageLoader.restore();
    	
		tv_loadMore.setVisibility(View.VISIBLE);
		pb_loadMore.setVisibility(View.GONE);
		shareView.setVisibility(View.VISIBLE);
		if(start == totalAccount)
			tv_loadMore.setText("数据加载完毕");

		ArrayList<RankingEntity> moreDataList = CWebData.convertResponseData2RankingEntity(data);
		if(moreDataList != null && moreDataList.size()>0){
			rankingEntityList.addAll(moreDataList);
			rankingAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reuses the same list object, emptied, and binds a new adapter. For flag 3 it scrolls to
	 * myPosition, otherwise to the top. An empty result clears the list and the total.
	 */
	private void loadChangeData(ResponseData data) {
		if (rankingEntityList != null)
			rankingEntityList.clear();
		else
			rankingEntityList = new ArrayList<RankingEntity>();
		ArrayList<RankingEntity> changeDataList = CWebData.convertResponseData2RankingEntity(data);
		if (changeDataList != null)
			rankingEntityList.addAll(changeDataList);
		// 重新加载ListView
		if (rankingAdapter != null)
			rankingAdapter.setmDmType(dmType);
		rankingAdapter = new RankingAdapter(this, rankingEntityList, dmType, listView, mSyncImageLoader);
		listView.setAdapter(rankingAdapter);
		if (changeDataList != null && changeDataList.size() > 0) {
			totalAccount = changeDataList.get(0).totalCount;
			// “我的排行”切换数据后滚动到myposition，否则回到顶部
			listView.setSelection(loadFlag == 3 ? myPosition : 0);
			myPositionView.setVisibility(View.VISIBLE);
			setFootViewTip();
			shareView.setVisibility(View.VISIBLE);
		} else {
			listView.setAdapter(null);
			totalAccount = 0;
			myPositionView.setVisibility(View.GONE);
			shareView.setVisibility(View.GONE);
			tv_loadMore.setText("无匹配数据");
		}
	}
	
	/**
	 * Single entry point for any selector change: it maps the gallery position to dmType, reads
	 * condType from the current tab, resets paging to 0/10 and reloads with flag 2.
	 */
	private void galleryOrTabSelInit(){
		if(gallery.getSelectedItemPosition() == 0){
			dmType = 1;
		}else if(gallery.getSelectedItemPosition() == 1){
			dmType = 0;
		}else if(gallery.getSelectedItemPosition() == 2){
			dmType = 2;
		}
		condType = tabHost.getCurrentTab();
		start = 0;
		count = 10;
		loadFlag = 2;
		mSyncImageLoader.restore();
		if(rankingEntityList != null)
			rankingEntityList.clear();
		isQueryPosition = 1;
		loadRankingData();
	}
	
	/**
	 * List positions include the header, so one is subtracted, and end is clamped to the last
	 * adapter index. Example: visible 3..9 with 5 rows gives the range 2..4.
	 */
	public void loadImage() {
		int start = listView.getFirstVisiblePosition() - 1;// 因为listView加了headerView
		
		int end = listView.getLastVisiblePosition() - 1; // 同样减去headerView
		int adapterCount = rankingAdapter.getCount();
		if(end >= adapterCount)
			end = adapterCount -1;
		mSyncImageLoader.setLoadLimit(start, end);
		mSyncImageLoader.unlock();
	}
	
	/**
	 * If the user's row is already loaded it only scrolls there. Otherwise it fetches rows up to
	 * it; e.g. myPosition 24 requests count 25 from offset 0.
	 */
	public void onMyPositionClick(View v){
		if(myPosition < 0){
			T.showLong(this, "暂无排行信息");
		}else{
			loadFlag = 3;
			isMeSlide = false;
			mSyncImageLoader.restore();
			if(rankingAdapter != null && myPosition < rankingAdapter.getCount())
				listView.setSelection(myPosition);
			else
				loadMyPosition();
		}
	}
	
    /**
     * Network is checked here and again inside the task's doInBackground.
     */
    private void loadMyPosition(){
		if(NetUtil.isNetConnected(this)){
			GetMyPositionDataListAsyncTask task = new GetMyPositionDataListAsyncTask(this);
			task.execute();	
		}else{
			T.showShort(this, "无可用的网络");
		}
	}
	
	 //Gallery 数据设定实现
	public class GalleryAdapter extends BaseAdapter {

        private Context mContext;
        private Map<String, String> mDataMap;
        public GalleryAdapter(Context c,Map<String, String> dataMap){
            mContext = c;
            mDataMap = dataMap;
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

        
        class ViewHolder {
            private ImageView image;
            private TextView text1;
            private TextView text2;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
            	holder = new ViewHolder();
	            convertView = View.inflate(mContext, R.layout.dm_gallery_item, null);
	            holder.image = (ImageView)convertView.findViewById(R.id.iv_item);
	            holder.text1 = (TextView)convertView.findViewById(R.id.tv_item1);
	            holder.text2 = (TextView)convertView.findViewById(R.id.tv_item2);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
            }
            setImg(holder,position);
            setText(holder,position,convertView);
            return convertView;
        }

		/**
		 * Every bind of a selected item restarts the shared 800 ms transition. Unselected items
		 * get a new bitmap scaled to imgsWidth[0] square on each bind.
		 */
		private void setImg(ViewHolder holder, int position) {
			// 选中项使用渐变的大图，其余使用缩放后的小图
	        if(mDataMap!=null && "1".equals(mDataMap.get(position+"_sel"))){
	        	holder.image.setImageDrawable(transitionBigDrawable);
	            transitionBigDrawable.startTransition(800);
	        }else{
	        	holder.image.setImageBitmap(ImageUtil.zoomPic(smallBitmap,imgsWidth[0],imgsWidth[0]));
	        }
		}
		
		/**
		 * The middle position gets horizontal padding of padding - 70, e.g. 195 - 70 = 125 px; the
		 * others get none. Selected items use white, larger text.
		 */
		private void setText(ViewHolder holder,int position,View convertView){
			holder.text2.setVisibility(View.VISIBLE);
			if(position == 1)
				 convertView.setPadding(padding-10*7, 10, padding-10*7, 10);
			else 
				 convertView.setPadding(0, 10, 0, 10);
			if(mDataMap!=null && "1".equals(mDataMap.get(position+"_sel"))){
				holder.text1.setTextColor(getResources().getColor(R.color.white));
				holder.text2.setTextColor(getResources().getColor(R.color.white));
				holder.text1.setTextSize(14);
				holder.text2.setTextSize(16);
			}else{
				holder.text1.setTextColor(getResources().getColor(R.color.common_grey));
				holder.text1.setTextSize(12);
				holder.text2.setTextColor(getResources().getColor(R.color.common_btn_yellow));
				holder.text2.setTextSize(14);
			}
			holder.text1.setText("DM单");
			holder.text2.setText(mDataMap.get(position+""));
            
		}
	
	}
	
	/**
	 * Writes "1" for index and "0" for the rest, then notifies the adapter so every item is
	 * rebound with its new look.
	 */
	private void toggleSelectedCircle(int index){
		if(dataMap != null){
			for (int i = 0; i < imgs.length; i++) {
				if(i == index)
					dataMap.put(i+"_sel", "1");
				else
					dataMap.put(i+"_sel", "0");
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		toggleSelectedCircle(position);
		if (isInit) {
			isInit = false;
		} else {
			// 未认证时公司选项卡不进行刷新
			if(authStatus == EnumData.AuthStatus.Authed.ordinal() || tabHost.getCurrentTab() != 0){
				galleryOrTabSelInit();	
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public void onTabChanged(String tabId) {
		cleanBottomLine();
		for (int i = 0; i < tag_id.length; i++) {
			if (tag_id[i].equals(tabId)) {
				setBottomLine(i);
			}
		}
		if (tag_id[0].equals(tabId)) {
			// 未认证
			if(authStatus != 1){
				goAuthView.setVisibility(View.VISIBLE);
				shareView.setVisibility(View.GONE);
				myPositionView.setVisibility(View.GONE);
				tv_loadMore.setText("");
				listView.setAdapter(null);
				return;
			}else
				goAuthView.setVisibility(View.GONE);
		}else{
			goAuthView.setVisibility(View.GONE);
		}

		galleryOrTabSelInit();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}
	
	/**
	 * A count of 2 means only the header and footer remain, so nothing is done. Idle lets images
	 * load for the visible range; touch or fling scrolling locks the loader.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//2+即headerView+footerView
		if(view.getAdapter() != null && view.getAdapter().getCount() != 2){
			switch (scrollState) {
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	        	loadImage();
	            break;
	        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	        	mSyncImageLoader.lock();
	        	break;
	        default:
	            break;
	        }
		
		//因为有一个headerView和footerView所以这面减2
		int adapterCount = view.getAdapter().getCount() - 2;
		if (view.getLastVisiblePosition() - 1 == adapterCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore) {
		   start = view.getLastVisiblePosition()-1;
		   if(scrollSetLoadMoreText()){
			   
			 // 如果剩余数据不满count个，则加载剩余数据
			   if(count+adapterCount > totalAccount)
				   count = totalAccount -adapterCount;
			   tv_loadMore.setVisibility(View.GONE);
			   pb_loadMore.setVisibility(View.VISIBLE);
			   // After a jump to the user's own position, further pages come through the
			   // my-position request so the jump's ordering is kept.
			   if(loadFlag == 3){
				   isMeSlide = true;
				   loadMyPosition();
			   } else{
				   loadFlag = 1;
				   isQueryPosition = 0;
				   loadRankingData();
			   }
		   }
		}
		}
	}
	
	/**
	 * Returns false and sets the footer text when there are no rows or start has reached the
	 * total; otherwise it invites another page.
	 */
	private boolean scrollSetLoadMoreText(){
		boolean isContinue = true;
		
		if(totalAccount == 0){
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		}else if(start == totalAccount){
			tv_loadMore.setText("数据加载完毕");
			isContinue = false;
		}else{
			tv_loadMore.setText("加载更多");
		}
		return isContinue;
	}
	
	// 将当前位置放在外层对象中
	private void setPosition(ResponseData data){
		if(data != null && data.getResult() != null){ 
			myPosition = Integer.parseInt(data.getResult().get("position")+"")-1;
		}
	}
	
	public void setLoadFlag(int loadFlag) {
		this.loadFlag = loadFlag;
	}
	
	// 我的排行
	private class GetMyPositionDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		ProgressDialog mDlg;
		
		public GetMyPositionDataListAsyncTask(Context context){
			this.mContext = context;
			mDlg = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!isMeSlide){
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("定位中...");
				mDlg.setIndeterminate(false);
				mDlg.show();
			}else{
				isLoadingMore = true;
			}
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;
			if(!NetUtil.isNetConnected(mContext)){
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findBrokerMyselfRanking");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("ctype", dmType+"");
			parameterMap.put("type", condType+"");
			// A jump loads from 0 enough rows to include the user, at least 10; paging uses the
			// shared start and count.
			parameterMap.put("start", isMeSlide? start+"":"0");
			parameterMap.put("count", isMeSlide? count+"":(myPosition<10? 10:myPosition+1)+"");
			parameterMap.put("sourceType", sourceType+"");
			requestData.setParameterMap(parameterMap);
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return responseData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if(mDlg.isShowing()){
				mDlg.dismiss();
			}
			// The busy flag is cleared before the result is checked, so a failed page request
			// still allows the next scroll to retry.
			if (isMeSlide) {
				isLoadingMore = false;
			}
			if(data == null){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else if(!data.isSuccess()){
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}else{
				if(isMeSlide){
					loadMoreData(data);
				}else{
					loadChangeData(data);
				}
			}
		}		
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_rank_go_auth:
			Intent intent = new Intent(this, AuthActivity.class);
			intent.putExtra("sourceActivity", "rank");
			((DmRankingActivity) context).getParent().startActivityForResult(intent, 1001);
			break;
			
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;

		default:
			break;
		}
	}
	
	public void onShareClick(View v){
		showShareWin(v);
	}

	/**
	 * Only request 1001 with result 1002 and a live network re-checks authentication; every call
	 * is still passed on to the base class.
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 1001 && resultCode == 1002){
			if(NetUtil.isNetConnected(this)){
				GetAuthrityAsyncTask task = new GetAuthrityAsyncTask(this);
				task.execute();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fetches the authentication state. On success it stores it in UserDb against the user's
	 * phone. If authenticated, it hides the prompt and reloads with flag 4 using the current
	 * selectors; otherwise it shows the prompt.
	 */
	private class GetAuthrityAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		ProgressDialog mDlg;
		
		public GetAuthrityAsyncTask(Context context){
			mDlg = new ProgressDialog(context);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("认证状态验证中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}
		
		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData data = null;
			RequestData reqData = new RequestData();
			reqData.setModule("user");
			reqData.setMethodName("getBrokerAuth");
			
			LinkedHashMap<String,Object> para = new LinkedHashMap<String,Object>();
			para.put("acc_id",PushApplication.getInstance().getSpUtil().getId());
			reqData.setParameterMap(para);
			try {
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, reqData);
				// authStatus is written from the background thread. A missing or non-numeric value
				// throws inside the try, is logged, and leaves authStatus unchanged while the
				// response is still returned.
				authStatus = Integer.parseInt((String) data.getValueInResult("authResult"));
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return data;
		}
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if(mDlg != null){
				mDlg.dismiss();
			}
			if(data != null && data.isSuccess()){
				// 更新
				UserDb db = new UserDb(DmRankingActivity.this);
				db.open();
				db.insertInfoData(PushApplication.getInstance().getSpUtil().getUserPhone(), authStatus);
				db.close();
				// 如果通过认证，需要刷新公司内列表
				if(authStatus == EnumData.AuthStatus.Authed.ordinal()){
					goAuthView.setVisibility(View.GONE);
				    loadFlag = 4;
					if(gallery.getSelectedItemPosition() == 0){
						dmType = 1;
					}else if(gallery.getSelectedItemPosition() == 1){
						dmType = 0;
					}else if(gallery.getSelectedItemPosition() == 2){
						dmType = 2;
					}
					condType = tabHost.getCurrentTab();
					start = 0;
					count = 10;
					isQueryPosition = 1;
					loadRankingData();
				}else{
					goAuthView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Builds a full-screen popup. The divider height follows the screen height minus 60. The left
	 * space closes it via onClick, and touches on the right content go to the gesture detector.
	 */
	private void showShareWin(View v) {
		View view = inflater.inflate(R.layout.forecast_showoff_share, null, false);
		View leftSpace = view.findViewById(R.id.layout_forecast_left_space);
		View rightContent = view.findViewById(R.id.layout_forecast_right_content);
		// 控制分隔线高度
		View vLine = view.findViewById(R.id.layout_forcast_vLine);
		LinearLayout.LayoutParams vLineP = (LinearLayout.LayoutParams) vLine.getLayoutParams();
		vLineP.gravity = Gravity.CENTER_VERTICAL;
		vLineP.height = screenHeight-60;
		vLine.setLayoutParams(vLineP);
		
		leftSpace.setOnClickListener(this);
		rightContent.setLongClickable(true);
		rightContent.setOnTouchListener(this);
		
		pw = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		pw.setFocusable(true);// 捕获焦点
		pw.setBackgroundDrawable(new BitmapDrawable());// PopupWindow是一个自定义的窗口，所以背景要自己设置，不然无法响应onKeyDown
		pw.setAnimationStyle(R.style.popwin_anim_style);
	
		pw.showAtLocation(v, Gravity.TOP, 0, 0);// 第一个参数为parent view，第二个为gravity，后两个为x，y偏移
	}
	
	private void hidePopWin(){
		if(pw != null)
			pw.dismiss();
	}

	/**
	 * The progress dialog is skipped only for the iv_plat_wxf button; handleMessage hides it when
	 * the platform reports back. The share data must be built before the platform call.
	 */
	private void doShare(View v){
		if(v.getId() != R.id.iv_plat_wxf)
			showDlg();
		initShareData();
		
		switch(v.getId()){
		case R.id.iv_plat_xlwb:
			share(SinaWeibo.NAME);
			break;
		case R.id.iv_plat_txwb:
			share(TencentWeibo.NAME);
			break;
		case R.id.iv_plat_qq:
			share(QQ.NAME);
			break;
		case R.id.iv_plat_qqzone:
			share(QZone.NAME);
			break;
		case R.id.iv_plat_wxf:
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_wx:
			share(Wechat.NAME);
			break;
		case R.id.iv_plat_yx:
			share(YixinMoments.NAME);
			break;
		case R.id.iv_plat_rr:
			share(Renren.NAME);
			break;
		default:
			break;
		}
	}

	/**
	 * Public entry for the share buttons: it fetches fresh share figures first, and the same view
	 * is carried through to doShare to pick the platform.
	 */
	public void sharePlat(View v){
		if(NetUtil.isNetConnected(this)){
			GetRankingShareDataAsyncTask task = new GetRankingShareDataAsyncTask(this, v);
			task.execute();
		}else{
			T.showShort(this, "无可用的网络");
		}
	}
	
	private void initShareData(){
		PicUtil.copyImage2SDCard(this, R.drawable.ic_launcher, shareImgPath);
		// rname is URL-encoded with the platform default charset; the counters come from the last
		// setRankingShareData call.
		shareUrl = HttpUtils.WEB_PATH + "/aewebcontrol/share/ranking.jsp?" + "mid="+  PushApplication.getInstance().getSpUtil().getId() + "&rname="+ URLEncoder.encode(rname) + "&browse="+browse+ "&bno="+bno+ "&dist="+dist+ "&dno="+dno+ "&consult="+consult+ "&cno="+cno+"&apptype=1";
		// 分享标题
		// 从数据库中获取经纪人姓名然后赋值
		UserDb userDb = new UserDb(this);
		userDb.open();
		Cursor cursor = userDb.fetchAllUserInfoData();
		// The title uses the name in the first user row, falling back to the plain title when the
		// name is empty.
		if (cursor != null && cursor.moveToFirst()){
			String name = cursor.getString(cursor.getColumnIndex("name"));
			shareTitle = VerificationUtil.verificationIsEmptyStr(name)?"DM单排行":name+"的DM单排行";
		}
		cursor.close();
		userDb.close();
		shareText = "秀一秀我在开新单派发DM单的排名，您的鼓励就是我的动力";
	}
	
	private void share(String platName){
		// Both Weibo platforms receive the link inside the text as well, appended to shareText.
		if(SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName))
			shareText += shareUrl;
		Platform plat = ShareSDK.getPlatform(this, platName);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareTitle);
		sp.setTitleUrl(shareUrl); // 标题的超链接
		sp.setComment("开新单");
		sp.setSite("开新单");
		sp.setSiteUrl(shareUrl);
		sp.setText(shareText);
		sp.setImagePath(shareImgPath);
		sp.setUrl(shareUrl);
		if(Wechat.NAME.equals(platName) 
				|| WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName)){
			sp.setShareType(4); // 网页类型
		}
		// 设置分享事件回调
		plat.setPlatformActionListener(this);
		plat.share(sp);
	}
	
	/**
	 * All three callbacks post a Message whose arg1 encodes the outcome (1 success, 2 error, 3
	 * cancel) through UIHandler, so handleMessage runs with this activity as callback.
	 */
	@Override
	public void onCancel(Platform plat, int action) {
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		// After a successful share the stored platform account and authorisation cookies are
		// removed, so the next share asks for authorisation again.
		ShareSDK.removeCookieOnAuthorize(true);
		plat.removeAccount();
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		UIHandler.sendMessage(msg, this);
	}

	// 处理回调通知
	@Override
	public boolean handleMessage(Message msg) {
		String text = "";
		hideDlg();
		switch (msg.arg1) {
			case 1: // 成功
				text = "分享成功";
				break;
			case 2: // 失败
				text = "分享失败";
				break;
			case 3: // 取消
				text = "分享已取消";
				break;
			default:break;
		}
		if(!VerificationUtil.verificationIsEmptyStr(text))
			T.showShort(this, text);
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return myGestureDetector.onTouchEvent(event);
	}

	/**
	 * A left-to-right swipe (start x less than end x) on the popup content dismisses it; the event
	 * is never consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(e1.getX() < e2.getX()){
			if(pw != null)
				pw.dismiss();
		}
		return false;
	}
	
	/**
	 * The dialog is created once and reused for later shares.
	 */
	private void showDlg() {
		if (mDlg == null) {
			mDlg = new ProgressDialog(this);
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
	@Override
	public boolean onDown(MotionEvent e) { return false; }
	@Override
	public void onShowPress(MotionEvent e) { }
	@Override
	public boolean onSingleTapUp(MotionEvent e) { return false;}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) { return false; }
	@Override
	public void onLongPress(MotionEvent e) {}
	
	// 分享数据
	private class GetRankingShareDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {

		Context mContext;
		ProgressDialog mDlg;
		View v;
		
		public GetRankingShareDataAsyncTask(Context context,
				View view) {
			this.mContext = context;
			mDlg = new ProgressDialog(context);
			this.v = view;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享数据加载中...");
			mDlg.setIndeterminate(false);
			mDlg.show();
		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData responseData = null;
			if(!NetUtil.isNetConnected(mContext)){
				responseData = new ResponseData(0, "无可用的网络");
				return responseData;
			}
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findRankingShareData");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			parameterMap.put("type", condType+"");
			parameterMap.put("sourceType", sourceType+"");
			requestData.setParameterMap(parameterMap);
			try {
				responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
			}
			return responseData;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(ResponseData data) {
			super.onPostExecute(data);
			if(mDlg.isShowing()){
				mDlg.dismiss();
			}
			if(data == null){
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}else if(!data.isSuccess()){
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}else{
				setRankingShareData(data, v);		
				}
		}
	}
	
	// 获取排行列表数据
	private class GetRankingDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
		Context mContext;

		ProgressDialog mDlg;

		int mLoadFlag;

		public GetRankingDataListAsyncTask(Context context) {
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadFlag = loadFlag;
			if (loadFlag == 1) {
				isLoadingMore = true;
			}
			// The loading dialog appears only for non-paging loads, and only when PushApplication
			// reports tab index 1 as current.
			if (loadFlag != 1&& PushApplication.getInstance().getTuokTabCurrentIndex() == 1) {
				mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDlg.setMessage("排行数据加载中...");
				mDlg.setIndeterminate(false);

				mDlg.show();
			}

		}

		@SuppressLint("NewApi")
		@Override
		protected ResponseData doInBackground(Integer... params) {
			ResponseData data = null;
			if (!NetUtil.isNetConnected(mContext)) {
				data = new ResponseData(0, "无可用的网络");
				return data;
			}
			RequestData requestData = new RequestData();
			requestData.setModule("discover");
			requestData.setMethodName("findBrokerCompanyRanking");
			LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
			parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
			// 认证通过后重新加载时重置分页参数
			if(loadFlag == 4){
				start = 0;
				count = 10;
			}else if(loadFlag == 0){// 未认证时默认选择本市
                if(authStatus != 1){
                	condType = 1;
                }
			}
			parameterMap.put("ctype", dmType+"");
			parameterMap.put("type", condType + "");
			parameterMap.put("start", start + "");
			parameterMap.put("count", count + "");
			parameterMap.put("sourceType", sourceType+"");
			parameterMap.put("queryPosition", isQueryPosition+"");
			requestData.setParameterMap(parameterMap);
			try {
				data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
			} catch (Exception e) {
				L.e(TAG, e.toString());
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
			if (mLoadFlag == 1) {
				isLoadingMore = false;
				if (loadFlag != 1) {
					tv_loadMore.setVisibility(View.VISIBLE);
					pb_loadMore.setVisibility(View.GONE);
					return;
				}
			}
			if (data == null) {
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			} else if (!data.isSuccess()) {
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			} else {
				// Dispatch on the current flag: first load and authenticated reload rebuild the
				// list, paging appends, and a selector switch or jump replaces rows; all but
				// paging also update myPosition.
				if (loadFlag == 0 || loadFlag == 4) {
					setPosition(data);
					setAdapter(data);
				}
				// 滚动加载更多
				else if (loadFlag == 1) {
					loadMoreData(data);
				}else if(loadFlag == 2 || loadFlag == 3){
					setPosition(data);
					loadChangeData(data);
				}
			}

		}
	}

    
	/**
	 * Each figure is read as text, so a missing value becomes "null"; an empty string maps to 0,
	 * anything else is parsed. The ranking name is "公司内" for the company scope, otherwise the
	 * selected city tag or "城市内" when none is stored.
	 */
	private void setRankingShareData(ResponseData data, View v) {
		String _browse = data.getResult().get("browse")+"";
		String _dist = data.getResult().get("dist")+"";
		String _consult = data.getResult().get("consult")+"";
		String _bno = data.getResult().get("bno")+"";
		String _dno = data.getResult().get("dno")+"";
		String _cno = data.getResult().get("cno")+"";
		
		browse = VerificationUtil.verificationIsEmptyStr(_browse)?0:Integer.parseInt(_browse);
		dist = VerificationUtil.verificationIsEmptyStr(_dist)?0:Integer.parseInt(_dist);
		consult = VerificationUtil.verificationIsEmptyStr(_consult)?0:Integer.parseInt(_consult);
		bno = VerificationUtil.verificationIsEmptyStr(_bno)?0:Integer.parseInt(_bno);
		dno = VerificationUtil.verificationIsEmptyStr(_dno)?0:Integer.parseInt(_dno);
		cno = VerificationUtil.verificationIsEmptyStr(_cno)?0:Integer.parseInt(_cno);
		
		if(condType == 0){
			rname = "公司内";
		}else{
			SharePreferenceUtil spUtil = new SharePreferenceUtil(this);
			String city = spUtil.getSelectedCityTag();
			if(city.length() > 0){
				rname = city;
			}else{
				rname = "城市内";
			}
		}

		// 分享
		doShare(v);
	}

}
