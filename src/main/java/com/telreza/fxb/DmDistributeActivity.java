/*
 * Shows a paged list of DM entries loaded from the server, with a search box backed by saved
 * history, pull-to-refresh, scroll-to-bottom paging, and a popup for sharing one entry to a social
 * platform. The fields start, count, loadFlag and searchName describe the next list request. Each
 * GetDistributeDataListAsyncTask copies loadFlag and searchName when it is built, and its
 * onPostExecute uses that copy to choose setAdapter, loadMoreData or searchData. Sharing runs
 * through onShareClickListener, showShareWin, sharePlat, initShareData and share. ShareSDK
 * callbacks post messages to handleMessage, and on success AddDisRecordAsyncTask records the share
 * for the row in sharePosition.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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

import com.autoComplate.SearchAutoAdapter;
import com.autoComplate.SearchAutoData;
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
import com.xlistview.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class DmDistributeActivity extends BaseActivity implements OnClickListener, OnScrollListener, OnGestureListener, OnTouchListener,PlatformActionListener,Callback
{
	private static final String TAG = DmDistributeActivity.class.getSimpleName();
	private Context context = null;
	private View fullLayoutView;
	private EditText editText;
	private Button searchBtn;
	private XListView listView;
	private TextView tv_loadMore;
	private ProgressBar pb_loadMore;
	private DistributeAdapter distributeAdapter;
	private ArrayList<DistributeEntity> distributeEntityList;
	private LayoutInflater inflater;
	private SyncImageLoader mSyncImageLoader;
	private View moreView;
	/**
	 * Offset of the next page request, sent as "start". Refresh and search reset it to 0, and
	 * paging sets it to the number of rows already loaded.
	 */
	private int start = 0;
	/**
	 * Page size of the next request. Paging can shrink it so it does not ask past totalAccount,
	 * and it stays shrunk until a refresh or search resets it to 10.
	 */
	private int count = 10;
	// 0为默认加载、1为加载更多、2为下拉刷新、3为搜索
	private int loadFlag = 0;
	/**
	 * True while a pull-to-refresh request is pending. onScrollStateChanged will not start a
	 * load-more while it is set.
	 */
	private boolean isRefresh = false;
	private String searchName = "";
	/**
	 * Total row count reported by the server, taken from totalCount of the first entity in a
	 * response. It is 0 when a response has no rows, and that stops paging.
	 */
	private int totalAccount;
	/**
	 * Key inside the SEARCH_HISTORY_DB preferences under which the history is kept as one
	 * comma-terminated string, newest first.
	 */
	private String SEARCH_HISTORY_TABLE = "dm_distribute_search_history";
	private PopupWindow pw;
	
	//搜索框相关的成员
	ImageButton clearTextButton;
	LinearLayout searchLayout;
	LinearLayout mAutoListLinearLayout;
	private ListView mAutoListView;
	private SearchAutoAdapter mSearchAutoAdapter;
	private Button clearHistoryButton;
	
	/**
	 * Set from onPreExecute to onPostExecute of a load-more task, so a second bottom-of-list
	 * scroll cannot start an overlapping page request.
	 */
	private boolean isLoadingMore = false;
	private int screenHeight;
	private int screenWidth;
	/**
	 * Stays -1 until GetDistributeLimitCountAsyncTask succeeds. It is passed to the adapter only
	 * in setAdapter, so a value that arrives after the adapter is built does not reach it.
	 */
	private int pfLimitCount = -1;
	int authStatus;
	private boolean bAuthed;
	
	private GestureDetector myGestureDetector;	//手势识别
	
	//分享相关的成员
	private ProgressDialog mDlg;
	private DistributeEntity shareEntity;
	private String shareUrl;	//H5链接
	/**
	 * Image path used for sharing. initShareData replaces it only when the entry's image maps to a
	 * non-empty local file name.
	 */
	private String shareImgPath = F.CACHE_PATH + "ic_launcher.png";	//要分享的图片
	private String shareTitle,shareText,shareDisId;
	/**
	 * Index in distributeEntityList of the entry being shared. AddDisRecordAsyncTask passes it to
	 * refreshRecord after a successful share.
	 */
	private int sharePosition;
	/**
	 * Platform of the last share call. AddDisRecordAsyncTask uses it to look up the channel it
	 * sends.
	 */
	private String platName;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dm_distribute);
		// initView must run first, because initData and initListener use the views it finds.
		// changeFonts runs last so it reaches every view that has been set up.
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// StatService is given the same resume and pause points as the activity, so the two calls
		// stay paired.
		StatService.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	void initView()
	{
		// ShareSDK is set up here, before any share can call ShareSDK.getPlatform.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		context = DmDistributeActivity.this;
		inflater = LayoutInflater.from(context);
		fullLayoutView = findViewById(R.id.layout_full);
		editText = (EditText) findViewById(R.id.et_search_keyword);
		searchBtn = (Button) findViewById(R.id.btn_cancel_search);
		clearTextButton = (ImageButton) findViewById(R.id.ib_clear_text);		
		searchLayout = (LinearLayout) findViewById(R.id.linearLayout_searchbox);
		listView = (XListView) findViewById(R.id.lv_dm_distribute);
		mSyncImageLoader = new SyncImageLoader();
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
		// The footer holds the text and progress bar used for paging. The list also has one
		// leading row, which itemClick and loadImage subtract from positions.
		listView.addFooterView(moreView);
		moreView.setClickable(false);
		mSyncImageLoader.setFilePath(F.DM_PIC_PATH);
		// XListView's own pull-up loading is turned off. Paging is driven by onScrollStateChanged
		// and this footer instead, which is why onLoadMore is empty.
		listView.setPullLoadEnable(false);
		// The detector receives touches from the share popup's content view through onTouch. Its
		// onFling dismisses the popup.
		myGestureDetector = new GestureDetector(this);//滑动手势
	}

	@Override
	void initData()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Falls back to 3 when the launching intent carries no "authStatus" extra.
		authStatus = getIntent().getIntExtra("authStatus", 3);
		editText.setHint("楼盘名或DM单主题");
		initSearchBox();
		// The first load happens only when the application flag allows it. Otherwise no adapter
		// exists until a refresh or search result arrives, and that result then builds the
		// adapter.
		if (PushApplication.getInstance().isLoadDistribute()) {
			loadDistributeData();
		}
	}
	
	//隐藏软键盘
	private void hideInputMethod()
	{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Uses editText's window token, so the keyboard is hidden for the window that holds
			// the search box.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
	}
	
	private void initSearchBox()
	{		
		mSearchAutoAdapter = new SearchAutoAdapter(DmDistributeActivity.this, SEARCH_HISTORY_TABLE,
		    -1, this);
		mAutoListLinearLayout = (LinearLayout) findViewById(R.id.layout_listview_search);
		mAutoListView = (ListView) findViewById(R.id.auto_listview);
		clearHistoryButton = (Button) findViewById(R.id.btn_clearhistory);	

		mAutoListView.setAdapter(mSearchAutoAdapter);
		mAutoListView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
			{
				SearchAutoData data = (SearchAutoData) mSearchAutoAdapter.getItem(position);
				// setText fires textWather, which sets the label to 搜索 for non-empty text. The
				// following performClick therefore runs a search instead of only closing the
				// history.
				editText.setText(data.getContent());
				searchBtn.performClick();
			}

		});

		clearHistoryButton.setOnClickListener(new OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// The history is cleared in storage and the list is hidden. The label is then set
				// to 搜索, so the button no longer acts as a cancel.
				clearSearchHistory();
				hideHistory();
				searchBtn.setText("搜索");
				hideInputMethod();
			}
		});

		editText.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The history is re-read from storage on every tap, so entries saved since the
				// last tap appear. Filtering with an empty string lists all of them.
				mSearchAutoAdapter.initSearchHistory();		//编辑时再读取历史记录
				mSearchAutoAdapter.performFiltering("");	//搜索框无内容时将出现历史搜索
				showHistory();
				// With an empty box the button is labelled 取消, so pressing it only closes the
				// history and starts no request.
				if (VerificationUtil.verificationIsEmptyStr(editText.getText().toString()))
				{
					searchBtn.setText("取消");					
				}
			}
		});
		
		editText.setOnEditorActionListener(new OnEditorActionListener()
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean isEnterDown = false;
				// Both the IME search action and a hardware Enter go through searchBtn, so they
				// follow the same label-based branch in onClick. Returning true consumes the
				// event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				{
					searchBtn.performClick();
					isEnterDown = true;
				}
				return isEnterDown;
			}
		});
		
		//搜索框文字变化监听
		editText.addTextChangedListener(textWather);
	}

	/**
	 * Keeps searchBtn's label in step with the box: 取消 while it is empty and 搜索 otherwise. onClick
	 * chooses its branch from this label.
	 */
	private TextWatcher textWather = new TextWatcher()
	{
		
		@Override
		public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3)
		{
			if (VerificationUtil.verificationIsEmptyStr(text.toString()))
			{
				searchBtn.setText("取消");
			}
			else
			{
				searchBtn.setText("搜索");
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
		{
			
			
		}
		
		@Override
		public void afterTextChanged(Editable et)
		{
		}
	};
	
	/**将存储的搜索数据清空.<br>
	 */
	private void clearSearchHistory()
	{
		SharedPreferences sp = getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB, MODE_PRIVATE);
		// Writes an empty string rather than removing the key. saveSearchHistory later splits that
		// empty string into a single empty element.
		sp.edit().putString(SEARCH_HISTORY_TABLE, "").commit();				
	}
	
	/**显示搜索框的历史数据.<br>
	 */
	private void showHistory()
	{
		// The check keeps repeated calls from resetting the layout. The search layout fills the
		// parent while the history list is shown and wraps its content once the list is hidden.
		if (!mAutoListLinearLayout.isShown())
		{
			mAutoListLinearLayout.setVisibility(View.VISIBLE);
			searchLayout.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));			
		}
	}
	
	private void hideHistory()
	{
		if (mAutoListLinearLayout.isShown())
		{
			mAutoListLinearLayout.setVisibility(View.GONE);
			searchLayout.setLayoutParams(new LinearLayout.LayoutParams(
			    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	public void loadLimitCount()
	{	
		// The limit is requested only when the stored auth status is not Authed. For authed users
		// pfLimitCount keeps its previous value, which starts at -1.
		bAuthed = CNativeData.getAuthStatus(this) == EnumData.AuthStatus.Authed.ordinal();
		if (!bAuthed)
		{
		  if (NetUtil.isNetConnected(this))
			{
				GetDistributeLimitCountAsyncTask task = new GetDistributeLimitCountAsyncTask(DmDistributeActivity.this);
				task.execute();				
			}
			else
			{
				T.showShort(DmDistributeActivity.this, "无可用的网络");
			}
		} 
	}

	public void loadDistributeData() 
	{
		if (NetUtil.isNetConnected(this))
		{
			GetDistributeDataListAsyncTask task = new GetDistributeDataListAsyncTask(DmDistributeActivity.this);
			task.execute();
		}
		else
		{
			T.showShort(DmDistributeActivity.this, "无可用的网络");
			// Without a network no task runs, so nothing else would end a pending pull-to-refresh.
			// The header is stopped here and isRefresh is cleared so paging can resume.
			if (loadFlag == 2)
			{
				listView.stopRefresh();
				isRefresh = false;
			}
		}

	}

	/**
	 * Posts findDistributeLimitCount with an empty parameter map. On success it stores the
	 * result's "pf_limit" in pfLimitCount, and on failure it only logs and shows a toast.
	 */
	private class GetDistributeLimitCountAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
	{
		Context mContext;	

		public GetDistributeLimitCountAsyncTask(Context context)
		{
			mContext = context;
		}

		@SuppressLint("NewApi") @Override
		protected ResponseData doInBackground(Integer... arg0)
		{
			ResponseData data;
			// The network is checked again on the worker thread. When it is down, a response
			// carrying the no-network message is returned instead of sending a request.
			if (!NetUtil.isNetConnected(mContext))
			{
				data = new ResponseData(0, "无可用的网络");								
			}
			else {
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findDistributeLimitCount");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				requestData.setParameterMap(parameterMap);							
				data = null;
				try
				{
					// Any exception is logged and data stays null. onPostExecute reports null as a
					// failure to reach the server.
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				}
				catch (Exception e)
				{
					L.e(TAG, e.toString());
				}							
			}			
			return data;
		}
		
		@SuppressLint("NewApi") @Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			if (data == null)
			{
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}
			else if (!data.isSuccess())
			{
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}
			else
			{
				// The value is turned into text first, so a number of any boxed type parses. For
				// example, 5 gives 5.
				pfLimitCount = Integer.parseInt(data.getResult().get("pf_limit") + "");
			}
			
		}
	}

	private class GetDistributeDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
	{
		Context mContext;
		ProgressDialog mDlg;
		/**
		 * Both values are copied when the task is constructed. start and count are read from the
		 * outer fields only when doInBackground runs.
		 */
		int mLoadFlag = loadFlag;
		String mName = searchName;

		public GetDistributeDataListAsyncTask(Context context)
		{
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Marks a load-more as pending until onPostExecute clears the flag.
			if (mLoadFlag == 1)
			{
				isLoadingMore = true;
			}
			
			// The spinner appears only when tab index 2 is current, and never for load-more or
			// refresh. Those show their own progress in the footer or header.
			if (PushApplication.getInstance().getTuokTabCurrentIndex() == 2)
			{
				if (loadFlag != 1 && loadFlag != 2)
				{
					mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mDlg.setMessage("派发数据加载中...");
					mDlg.setIndeterminate(false);
					mDlg.show();
				}
			}
		}

		@SuppressLint("NewApi") @Override
		protected ResponseData doInBackground(Integer... arg0)
		{
			ResponseData data;
			if (!NetUtil.isNetConnected(mContext))
			{
				data = new ResponseData(0, "无可用的网络");
			}
			else
			{
				RequestData requestData = new RequestData();
				requestData.setModule("discover");
				requestData.setMethodName("findPremisesDmList");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				// The last searched term is taken when the task is created, not the current box text.
				parameterMap.put("name", mName);
				// start and count are sent as strings. For example, the second page is start "10",
				// count "10".
				parameterMap.put("start", start + "");
				parameterMap.put("count", count + "");

				requestData.setParameterMap(parameterMap);

				data = null;
				try
				{
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				}
				catch (Exception e)
				{
					L.e(TAG, e.toString());
				}
			}
			return data;
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			// Cleanup happens before the response is checked, so the dialog, the load-more flag
			// and the refresh header are reset on failure as well.
			if (mDlg.isShowing())
			{
				mDlg.dismiss();
			}
			if (mLoadFlag == 1)
			{
				isLoadingMore = false;
			}
			if (mLoadFlag == 2)
			{
				listView.stopRefresh();
				isRefresh = false;
			}
			if (data == null)
			{
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}
			else if (!data.isSuccess()) 
			{
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}
			else  {
			
				// The flag taken when the task was created picks the result handling: 0 builds the
				// adapter, 1 appends a page, 2 and 3 replace the list. A page is dropped if a newer
				// action has changed loadFlag since.
				if (mLoadFlag == 0 || distributeAdapter == null)
				{
					// A null adapter also sends a refresh or search result here. The first result
					// always builds the adapter, even when the initial load was skipped.
					setAdapter(data);
				}
				else if (mLoadFlag == 1 && loadFlag == 1)
				{
					loadMoreData(data);
				}
				else if (mLoadFlag == 2 || mLoadFlag == 3)
				{
					searchData(data);
				}
			}

		}
	}
	
	/**
	 * Records a completed share with insertBrokerDmDistribute. It reads shareEntity, platName and
	 * shareDisId from the outer fields when it runs, and on success passes sharePosition and 1 to
	 * refreshRecord.
	 */
	private class AddDisRecordAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
	{
		Context mContext;
		ProgressDialog mDlg;

		public AddDisRecordAsyncTask(Context context)
		{
			mContext = context;
			mDlg = new ProgressDialog(context);
		}

		@SuppressLint("NewApi") @Override
		protected ResponseData doInBackground(Integer... arg0)
		{
			ResponseData data;
			if (!NetUtil.isNetConnected(mContext))
			{
				data = new ResponseData(0, "无可用的网络");
			}
			else
			{
				RequestData requestData = new RequestData();
				requestData.setModule("premises");
				requestData.setMethodName("insertBrokerDmDistribute");

				LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
				parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
				parameterMap.put("premisesDmId", shareEntity.dmID);
				// The channel comes from the same map, with the same platName, that share uses for
				// the link's "share" parameter, so the record and the link carry the same value.
				parameterMap.put("channel", PushApplication.getShareChannelMap().get(platName) + "");
				parameterMap.put("disId", shareDisId);
				requestData.setParameterMap(parameterMap);

				data = null;
				try
				{
					data = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
				}
				catch (Exception e)
				{
					L.e(TAG, e.toString());
				}
			}
			return data;
		}

		@SuppressLint("NewApi") @Override
		protected void onPostExecute(ResponseData data)
		{
			super.onPostExecute(data);
			if (mDlg.isShowing())
			{
				mDlg.dismiss();
			}
			if (data == null)
			{
				L.e("连接服务器失败");
				T.showLong(mContext, "连接服务器失败");
			}
			else if (!data.isSuccess()) 
			{
				L.e(TAG, data.getFMessage());
				T.showLong(mContext, data.getFMessage());
			}
			else  {
			
				if (distributeAdapter != null)
				{
					distributeAdapter.refreshRecord(sharePosition, 1);
				}
			}

		}
	}



	@Override
	void initListener()
	{
		searchBtn.setOnClickListener(this);
		clearTextButton.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(itemClick);
		listView.setXListViewListener(new IXListViewListener()
		{

			@Override
			public void onRefresh()
			{
				// A refresh requests the first page of 10 with flag 2. searchName is left as it
				// is, so the refresh repeats the last search.
				isRefresh = true;
				loadFlag = 2;
				start = 0;
				count = 10;
				loadDistributeData();
			}

			@Override
			public void onLoadMore()
			{

			}
		});
	}

	/**
	 * The adapter is attached even when the first load returns no rows, and later search or
	 * refresh results then go through searchData.
	 */
	private void setAdapter(ResponseData data)
	{
		try
		{
			// The converted list becomes the adapter's backing list. loadMoreData and searchData
			// later change this same object in place.
			distributeEntityList = CWebData.convertResponseData2DistributeEntity(data);
			distributeAdapter = new DistributeAdapter(DmDistributeActivity.this, distributeEntityList, listView,
			    mSyncImageLoader, inflater, pfLimitCount, onShareClickListener);
			listView.setAdapter(distributeAdapter);
			if (distributeEntityList != null && distributeEntityList.size() > 0)
			{
				// For example, a first page of 10 rows with totalCount 35 sets totalAccount to 35,
				// and the footer then reads 加载更多.
				totalAccount = distributeEntityList.get(0).totalCount;
				setFootViewTip();
			}
			else
			{
				// A total of 0 makes scrollSetLoadMoreText refuse to page.
				totalAccount = 0;
				tv_loadMore.setVisibility(View.VISIBLE);
				tv_loadMore.setText("无匹配数据");
			}
		}
		catch (Exception e)
		{
			// When conversion fails, the adapter may stay null, so the next successful result goes
			// through setAdapter again.
			L.e(TAG, e.toString());
		}
	}

	/**设置加载信息.<br>
	 */
	private void setFootViewTip()
	{
		// The text reads 数据加载完毕 only when the rows shown equal the server total, for example 35 of
		// 35.
		if (distributeAdapter != null && distributeAdapter.getCount() == totalAccount)
		{
			tv_loadMore.setText("数据加载完毕");
		}
		else
		{
			tv_loadMore.setText("加载更多");
		}
	}

	private void loadMoreData(ResponseData data)
	{
		mSyncImageLoader.restore();
		tv_loadMore.setVisibility(View.VISIBLE);
		// Undoes the swap that onScrollStateChanged made when the page request started.
		pb_loadMore.setVisibility(View.GONE);

		// start here is the offset that was used for the page just loaded.
		if (start == totalAccount)
		{
			tv_loadMore.setText("数据加载完毕");
		}
		ArrayList<DistributeEntity> moreDataList = CWebData.convertResponseData2DistributeEntity(data);
		// An empty or null page leaves the list and adapter unchanged.
		if (moreDataList != null && moreDataList.size() > 0)
		{
			distributeEntityList.addAll(moreDataList);
			distributeAdapter.notifyDataSetChanged();
		}
	}

	private void searchData(ResponseData data)
	{
		if (distributeEntityList != null)
		{
			// Clearing and refilling the same list the adapter holds lets notifyDataSetChanged
			// show the new rows without building a new adapter.
			distributeEntityList.clear();
		}
		ArrayList<DistributeEntity> searchDataList = CWebData.convertResponseData2DistributeEntity(data);
		distributeAdapter.setNotifyAdapter(true);
		distributeEntityList.addAll(searchDataList);
		distributeAdapter.notifyDataSetChanged();
		if (searchDataList != null && searchDataList.size() > 0)
		{
			totalAccount = searchDataList.get(0).totalCount;
			// Jumps back to the top so a new search or refresh is not shown scrolled to an old
			// position.
			listView.setSelection(0);
			setFootViewTip();
		}
		else
		{
			totalAccount = 0;
			tv_loadMore.setText("无匹配数据");
		}
		// Reads the outer loadFlag, which may already differ from the flag of the task that
		// delivered this result.
		if (loadFlag == 2)
		{
			listView.stopRefresh();
			isRefresh = false;
		}
	}

	public void loadImage()
	{
		// Both ends are shifted by one to skip the leading row. The end is clamped to the last
		// adapter index. For example, last visible 12 gives 11, and with 10 rows it is clamped to
		// 9.
		int start = listView.getFirstVisiblePosition() - 1;
		int end = listView.getLastVisiblePosition() - 1;
		int adapterCount = distributeAdapter.getCount();
		if (end >= adapterCount)
		{
			end = adapterCount - 1;
		}
		mSyncImageLoader.setLoadLimit(start, end);
		mSyncImageLoader.unlock();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches request code 1000, which itemClick uses to start the detail screen. Only result
		// 1001 with a positive shareSuccCount updates the row at the returned position.
		if (requestCode == 1000) {
			if (resultCode == 1001) {
				int position = data.getIntExtra("position", 0);
				boolean bShareSucc = data.getBooleanExtra("isShareSucc", false);	//暂时废弃
				int shareSuccCount = data.getIntExtra("shareSuccCount", 0);
				if (shareSuccCount > 0 && distributeAdapter != null)
				{
					distributeAdapter.refreshRecord(position, shareSuccCount);
				}
			}
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_cancel_search:			
			// These are set before the label is checked, so a cancel also changes loadFlag. A
			// load-more result still in flight is then dropped, because loadFlag is no longer 1.
			loadFlag = 3;
			start = 0;
			count = 10;
			if ("取消".equals(((Button) view).getText().toString()))
			{
				hideHistory();
				hideInputMethod();
				searchBtn.setText("搜索");
			}
			else
			{
				if (!VerificationUtil.verificationIsEmptyStr(editText.getText().toString()))
				{
					saveSearchHistory();
				}
				
				hideHistory();
				hideInputMethod();
				// The clear button is shown only when the searched text is non-empty.
				clearTextButton.setVisibility(editText.getText().toString().isEmpty()? View.GONE:View.VISIBLE);
				// Stored before the request so the new task copies this name.
				searchName = editText.getText().toString();
				loadDistributeData();
			}			
			break;
		case R.id.ib_clear_text:
			// Because textWather would set 取消 for the empty box, the label is reset to 搜索.
			// performClick then runs a search with an empty name, which reloads the unfiltered
			// list.
			editText.setText("");
			searchBtn.setText("搜索");
			searchBtn.performClick();
			clearTextButton.setVisibility(View.INVISIBLE);
			break;
		// This is the blank area beside the share popup. showShareWin routes its clicks here.
		case R.id.layout_forecast_left_space:
			hidePopWin();
			break;
		default:
			break;
		}

	}
	
	private void saveSearchHistory()
	{
		// Trimmed, so an input of only spaces is not saved.
		String text = editText.getText().toString().trim();		
		if (text.length() >= 1)
		{
			SharedPreferences sp = getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB, MODE_PRIVATE);
			// Stored strings end with a comma, and split drops the trailing empty piece. For
			// example, "a,b,c," gives [a, b, c].
			String[] tmpHistory = sp.getString(SEARCH_HISTORY_TABLE, "").split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
			
			if (history.size() > 0)
			{
				// Removes an earlier copy, then puts the text first. For example, saving "b" over
				// "a,b,c," stores "b,a,c,".
				for (int i = 0; i < history.size(); i++)
				{
					if (text.equals(history.get(i)))
					{
						history.remove(i);
						break;
					}
				}
				history.add(0, text);
			}		
			if (history.size() > 0)
			{
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < history.size(); i++)
				{
					sb.append(history.get(i) + ",");
				}
				sp.edit().putString(SEARCH_HISTORY_TABLE, sb.toString()).commit();
			}
			else
			{
				sp.edit().putString(SEARCH_HISTORY_TABLE, text + ",").commit();
			}			
		}
	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
		// Image loading is paused while the list moves and resumed for the visible rows once it
		// stops.
		case OnScrollListener.SCROLL_STATE_IDLE:
			// 停止滚动
			loadImage();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mSyncImageLoader.lock();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mSyncImageLoader.lock();
			break;
		}

		// 判断是否滚动到底部
		int adapterCount = view.getAdapter().getCount() - 3;
		if (view.getLastVisiblePosition() - 3 == adapterCount - 1 && scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isRefresh && !isLoadingMore)
		{
			loadFlag = 1;
			start = view.getLastVisiblePosition() - 2;
			if (scrollSetLoadMoreText())
			{
				// Shrinks the request to what remains. For example, with a total of 25, 20 loaded
				// and count 10, count becomes 5.
				if (count + adapterCount > totalAccount)
				{
					count = totalAccount - adapterCount;
				}
				// The footer shows its progress bar until loadMoreData swaps it back.
				tv_loadMore.setVisibility(View.GONE);
				pb_loadMore.setVisibility(View.VISIBLE);
				loadDistributeData();
			}
		}

	}

	private boolean scrollSetLoadMoreText()
	{
		boolean isContinue = true;
		if (totalAccount == 0) //防止筛选的数据没有，之前筛选的数据由于没有重新绘制，而导致加载更多显示了
		{
			tv_loadMore.setText("无匹配数据");
			isContinue = false;
		}
		else if (start == totalAccount)
		{
			tv_loadMore.setText("数据加载完毕");
			isContinue = false;
		}
		else
		{
			tv_loadMore.setText("加载更多");
		}

		return isContinue;
	}

	/**列表项点击事件监听
	 */
	OnItemClickListener itemClick = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3)
		{	
			// position includes the leading row, so position - 1 indexes the list.
			if (distributeEntityList != null && distributeEntityList.size() > 0)
			{
				try
				{
					DistributeEntity entity = distributeEntityList.get(position - 1);
					if (entity != null)
					{
						Intent intent = new Intent(DmDistributeActivity.this, DmDetailActivity.class);
						Bundle bundle = new Bundle();
						// The "isBrower" extra is put before the flag is flipped below, so the
						// detail screen receives 0 on an entry's first open.
						bundle.putSerializable("entity", entity);
						intent.putExtra("position", position-1);
						intent.putExtra("isBrower", entity.isBrower);
						intent.putExtra("source", 0);
						intent.putExtras(bundle);
						if (entity.isBrower == 0)
						{
							// The entry is marked read locally, and its unread marker is hidden
							// without a reload.
							entity.isBrower = 1;
							ImageView noReadView = (ImageView) view.findViewById(R.id.iv_dm_no_read);
							if (noReadView != null)
							{
								noReadView.setVisibility(View.GONE);
							}
							
						}
						((DmDistributeActivity) context).getParent().startActivityForResult(intent, 1000);	
					}
				}
				catch (Exception e)
				{
				}
			}			
		}
	};
	
	// 按钮的点击事件
	View.OnClickListener onShareClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Expects the tapped view's tag to hold the row index as text. The entry is stored
			// before the popup opens so initShareData can read it.
			sharePosition = Integer.parseInt(v.getTag().toString());
			shareEntity = distributeEntityList.get(sharePosition);
			showShareWin(v);
		}
	};
	
	private void showShareWin(View v)
	{
		View dialogView = inflater.inflate(R.layout.forecast_showoff_share, null, false);		
		View spaceView = dialogView.findViewById(R.id.layout_forecast_left_space);
		
		View contentView = dialogView.findViewById(R.id.layout_forecast_right_content);
		
		View vLine = dialogView.findViewById(R.id.layout_forcast_vLine);				
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) vLine.getLayoutParams();
		params.gravity = Gravity.CENTER_VERTICAL; 
		// The divider is sized from the screen height. For example, 1920 gives 1860.
		params.height = screenHeight-60;
		vLine.setLayoutParams(params);	
		
		// A click on the blank side goes to onClick, which hides the popup. Touches on the content
		// go to onTouch and the gesture detector.
		spaceView.setOnClickListener(this);
		// onDown returns false, so the detector does not claim the down event. Being
		// long-clickable lets the view claim it, so later move and up events still reach onTouch
		// and a fling can be seen.
		contentView.setLongClickable(true);
		contentView.setOnTouchListener(this);		
		
		// A full-screen popup that takes focus, shown from the top of the tapped view's window.
		pw = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);	
		pw.setFocusable(true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.setAnimationStyle(R.style.popwin_anim_style);
		pw.showAtLocation(v, Gravity.TOP, 0, 0);		
	}

	private void hidePopWin()
	{
		if (pw != null)
		{
			pw.dismiss();
		}
	}
	
	private void showDlg()
	{
		// The dialog is built once and reused for every later share.
		if (mDlg == null)
		{
			mDlg = new ProgressDialog(DmDistributeActivity.this);
			mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mDlg.setMessage("分享中...");
			mDlg.setIndeterminate(false);
		}
		
		mDlg.show();
	}
	
	private void hideDlg()
	{
		if (mDlg != null && mDlg.isShowing())
		{
			mDlg.dismiss();
		}
	}

	public void sharePlat(View v)
	{
		// The spinner is shown for every platform except iv_plat_wxf. handleMessage hides it when
		// a callback arrives.
		if (v.getId() != R.id.iv_plat_wxf)
		{
			showDlg();
		}
		// Must run before share, because share appends to the shareUrl and shareText that this
		// sets.
		initShareData();
		switch (v.getId())
		{
		case R.id.iv_plat_xlwb:
			share(SinaWeibo.NAME);
			break;
		case R.id.iv_plat_wx:
			share(Wechat.NAME);
			break;
		case R.id.iv_plat_wxf:
			share(WechatMoments.NAME);
			break;
		case R.id.iv_plat_qqzone:
			share(QZone.NAME);
			break;
		case R.id.iv_plat_qq:
			share(QQ.NAME);
			break;
		case R.id.iv_plat_txwb:
			share(TencentWeibo.NAME);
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

	/**分享数据从shareEntity中取
	 */
	private void initShareData()
	{
		// The link is rebuilt on every share, so the parameters that share appends do not pile up
		// across shares.
		shareUrl = HttpUtils.WEB_PATH +"/aewebcontrol/premise/dmShow.jsp?dmId="
				+ shareEntity.dmID
				+ "&mobileId=" + PushApplication.getInstance().getSpUtil().getId()
				+"&coord=" + PushApplication.getInstance().getSpUtil().getBaiduGpsTag()
				+ "&apptype=1";
		String imgFileName = F.ConvertNetFileNameToNativeFileName(shareEntity.dmImgUrl);
		if (!VerificationUtil.verificationIsEmptyStr(imgFileName))
		{
			shareImgPath = F.DM_PIC_PATH+imgFileName;
		}

		shareTitle = shareEntity.theme;
		shareText = shareEntity.degest;
		// The entry's disId and the current milliseconds are joined as text. For example, disId 7
		// at 123456 ms gives "7123456".
		shareDisId = "" + shareEntity.disId + System.currentTimeMillis();
	}
	
	private void share(String platName)
	{
		this.platName = platName;
		// Adds the platform's channel and the share id to the link. AddDisRecordAsyncTask sends
		// the same id.
		shareUrl += "&share="+PushApplication.getShareChannelMap().get(platName) +"&disId="+shareDisId;
		if (SinaWeibo.NAME.equals(platName) || TencentWeibo.NAME.equals(platName))
		{
			// For SinaWeibo and TencentWeibo, the link is also appended to the text body.
			shareText += shareUrl;
		}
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
		
		if (Wechat.NAME.equals(platName) || WechatMoments.NAME.equals(platName) || YixinMoments.NAME.equals(platName))
		{
			// Wechat, WechatMoments and YixinMoments are sent as a web-page share.
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}
		
		platform.setPlatformActionListener(this);		//设置分享事件回调
		platform.share(sp);		//执行分享
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res)
	{
		Message msg = new Message();
		// arg1 encodes the outcome for handleMessage: 1 success, 2 error, 3 cancel. UIHandler
		// delivers the message to this activity's handleMessage.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		ShareSDK.removeCookieOnAuthorize(true);
		// Clears the platform's stored account after each successful share.
		plat.removeAccount();		
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform palt, int action)
	{
		Message msg = new Message();
		msg.arg1 = 3;
		msg.arg2 = action;
		msg.obj = palt;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform palt, int action, Throwable t)
	{
		t.printStackTrace();
		Message msg = new Message();
		msg.arg1 = 2;
		msg.arg2 = action;
		// No platform is attached to an error message, and handleMessage does not need one.
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		String text = "";
		// Runs for every outcome, so the sharing spinner never outlives the callback.
		hideDlg();
		
		switch (msg.arg1) {
		case 1:// 成功
			text = "分享成功";			
			break;
		case 2:// 失败
			text = "分享失败";
			break;
		case 3:// 取消
			text = "分享已取消";
			break;
		}
		
		if (!VerificationUtil.verificationIsEmptyStr(text))
		{
			T.showShort(DmDistributeActivity.this, text);
		}
		
		if (msg.arg1 == 1) 
		{
			// Only a successful share is recorded on the server.
			if (NetUtil.isNetConnected(this))
			{
				AddDisRecordAsyncTask task = new AddDisRecordAsyncTask(DmDistributeActivity.this);
				task.execute();
			}
			else
			{
				T.showShort(DmDistributeActivity.this, "无可用的网络");
			}
		}

		return false;
	}
	
	//滑动事件
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Returns the detector's result. The only gesture acted on is a fling in onFling.
		return myGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent arg0)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3)
	{
		// Any left-to-right fling dismisses the popup, whatever its distance or speed.
		if (e1.getX() < e2.getX() && pw != null)
		{
			pw.dismiss();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{
		
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}
}
