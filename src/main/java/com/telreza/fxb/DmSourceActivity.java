/*
 * Shows a searchable, paged list of DM material items fetched from the server, lets the user open
 * one in a detail screen or pick one, and returns the pick to the caller with result code 1002.
 * onCreate sets up views, then initData starts the first request through
 * GetDistributeDataListAsyncTask. The shared field loadFlag tells the task's onPostExecute how to
 * apply the response: 0 builds the adapter, 1 appends a page, and 2 or 3 replace the rows after a
 * pull-refresh or a keyword search. The paging fields start, count and totalAccount are shared by
 * the scroll handler, the search button and the detail-screen result. Search history is kept as a
 * comma-joined string in SharedPreferences and shown in a drop-down panel.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.autoComplate.SearchAutoAdapter;
import com.autoComplate.SearchAutoData;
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
import com.telreza.listadapter.DmFodderAdapter;
import com.telreza.listadapter.DmFodderEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Handles clicks on the search and clear buttons, and scroll-state changes that gate image loading
 * and trigger loading the next page.
 */
public class DmSourceActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {

	private final static String TAG =  DmDistributeActivity.class.getSimpleName();
	private Context context = null;
	/**
	 * start is the row offset of the next request and count is how many rows to ask for; refresh
	 * and search reset them to 0 and 10, and load-more or a restored selection can change count.
	 */
	private int start=0, count = 10;
	private TextView titleTextView;
	private LayoutInflater inflater;
	private DmFodderAdapter adapter;
	private EditText editText;
	private Button searchBtn;
	ImageButton clearTextButton;
	LinearLayout searchLayout;
	private XListView listView;
	private TextView tv_loadMore;  // 加载更多提示
	private ProgressBar pb_loadMore;
	private View moreView;
	private SyncImageLoader mSyncImageLoader;
	private ArrayList<DmFodderEntity> entityList;
	/**
	 * Total row count reported by the server, read from the first returned entity; 0 means there
	 * is no matching data.
	 */
	private int totalAccount;
	/**
	 * Request mode read by the async task: 0 initial load, 1 load more, 2 pull-to-refresh, 3
	 * keyword search.
	 */
	private int loadFlag = 0;
	private boolean isRefresh = false;
	/**
	 * Keyword of the last submitted search; each new task copies it when it is constructed.
	 */
	private String searchName = "";
	private ImageButton imgBtnLeft;
	
	/**
	 * Key inside the SearchAutoAdapter.SEARCH_HISTORY_DB preferences file under which the
	 * comma-joined history is stored.
	 */
	private String SEARCH_HISTORY_TABLE = "dm_distribute_search_history";
	/**
	 * True while a load-more request is in flight, so reaching the bottom again does not start a
	 * second one.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Set in onActivityResult when the detail screen returned a position beyond the loaded rows;
	 * loadMoreData then selects detailPosition once the missing rows arrive.
	 */
	private boolean isFromDetail = false;
	private int detailPosition;
	int authStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dm_source);

		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reports page resume to the statistics service; paired with the onPause call.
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

		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		editText = (EditText) findViewById(R.id.et_search_keyword);
		searchBtn = (Button) findViewById(R.id.btn_cancel_search);
		clearTextButton=(ImageButton)findViewById(R.id.ib_clear_text);
		searchLayout=(LinearLayout)findViewById(R.id.linearLayout_searchbox);
		listView = (XListView)findViewById(R.id.lv_dm_source);
		mSyncImageLoader = new SyncImageLoader();
		// The footer holds the "load more" text and progress bar; paging is driven from
		// onScrollStateChanged rather than by clicking it.
		moreView = inflater.inflate(R.layout.list_load_more, null);
		tv_loadMore = (TextView)moreView.findViewById(R.id.tv_loadmore);
		pb_loadMore = (ProgressBar)moreView.findViewById(R.id.pb_loadmore);
		listView.addFooterView(moreView);
		moreView.setClickable(false);
		mSyncImageLoader.setFilePath(F.DMMAKE_FODDER_PIC_PATH);
		
		// XListView's own pull-up loading is off; only pull-down refresh uses its listener.
		listView.setPullLoadEnable(false);
		
		// 内容默认不获取焦点，防止键盘自动弹出
		titleTextView.setFocusable(true);
		titleTextView.setFocusableInTouchMode(true);
		titleTextView.requestFocus();
		// Index of the item picked last time, kept on the application object by onClickListener;
		// -1 means none.
		dmSourcePosition = PushApplication.getInstance().dmSourcePosition;
	}

	private int dmSourcePosition=-1;
	@Override
	void initData() {
		// Defaults to 3 when the caller passed no authStatus extra.
		authStatus=getIntent().getIntExtra("authStatus", 3);
		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText("DM单素材库");
		editText.setHint("输入主题  关键字");
		initSearchBox();
		loadDistributeData();
	}
	
	
	/** 隐藏输入法 */
	private void hideInputMethod()
	{
		InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	private SearchAutoAdapter mSearchAutoAdapter;
	private ListView mAutoListView;
	private Button clearHistoryButton;
	LinearLayout mAutoListLinearLayout;
	private void initSearchBox(){
		// The adapter reads the same history key that saveSearchHistory and clearSearchHistory
		// write.
		mSearchAutoAdapter=new SearchAutoAdapter(this, SEARCH_HISTORY_TABLE, -1,this);
		mAutoListLinearLayout=(LinearLayout) findViewById(R.id.layout_listview_search);
		mAutoListView=(ListView) findViewById(R.id.auto_listview);
		clearHistoryButton=(Button) findViewById(R.id.btn_clearhistory);
		
		mAutoListView.setAdapter(mSearchAutoAdapter);
		
		mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Setting the text fires textWather, which sets the button label to "搜索" for
					// non-empty text, so the simulated click runs a search rather than the cancel
					// branch.
					SearchAutoData sd = (SearchAutoData) mSearchAutoAdapter.getItem(position);
					editText.setText(sd.getContent());
					searchBtn.performClick();    //  模拟点击搜索 
					
				}
		});
		
		clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSearchHistory();  // 清除历史记录
				hideHistory();
				searchBtn.setText("搜索");
				hideInputMethod();  // 隐藏软件盘
			}
		});
		
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads history from storage and filters with an empty string, so every stored
				// entry is shown.
				mSearchAutoAdapter.initSearchHistory();
				mSearchAutoAdapter.performFiltering("");
				showHistory();
				// With an empty field the button reads "取消", so pressing it only closes the
				// history panel.
				if(VerificationUtil.verificationIsEmptyStr(editText.getText().toString())){
					searchBtn.setText("取消");
				}
			}
		});
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for IME actions, so it is checked before reading the key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchBtn.performClick();   //  模拟点击搜索 
                    return true;
                }
                return false;
            }
        });
		
		editText.addTextChangedListener(textWather);
	}
	
	/** 清除搜索历史 */
	private void clearSearchHistory()
	{
		SharedPreferences sp=getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB,MODE_PRIVATE);
		// Clearing writes an empty string under the key instead of removing it.
		sp.edit().putString(SEARCH_HISTORY_TABLE, "").commit();
	}
	/** 显示有搜索历史的ListView*/
	private void showHistory(){
		// The panel is expanded to fill the screen while history is visible; hideHistory restores
		// wrap_content.
		if(!mAutoListLinearLayout.isShown())
		{
			mAutoListLinearLayout.setVisibility(View.VISIBLE);
			searchLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		}
		
	}
	
	/** 隐藏有搜索历史的ListView*/
	private void hideHistory(){
		if(mAutoListLinearLayout.isShown())
		{
			mAutoListLinearLayout.setVisibility(View.GONE);
			searchLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			
		}
	}
	
	  // 加载数据
		public void loadDistributeData()
		{
			// When offline, a toast is shown, and for a pull-refresh the header is stopped so it
			// does not keep spinning.
			if(NetUtil.isNetConnected(this))
			{
				GetDistributeDataListAsyncTask ayncTask=new GetDistributeDataListAsyncTask(this);
				ayncTask.execute();
			}else{
				T.showShort(DmSourceActivity.this, "无可用的网络");
				if(loadFlag == 2){
					listView.stopRefresh();
					isRefresh = false;
				}
			}

		}
		
		@Override
		void initListener() {
			searchBtn.setOnClickListener(this);
			clearTextButton.setOnClickListener(this);
			listView.setOnScrollListener(this);
			listView.setOnItemClickListener(itemClick);
			  listView.setXListViewListener(new XListView.IXListViewListener() {
	   	    	 
		            @Override
		            public void onRefresh() {

		            	// Refresh reloads the first ten rows for the current searchName and goes
		            	// through searchData, which replaces the list.
		            	isRefresh = true;
		            	loadFlag = 2;   // 下拉刷新
		            	start = 0;
		            	count = 10;
		            	// 加载数据
		            	loadDistributeData();
		                
		            }

		            @Override
		            public void onLoadMore() {

		            }
		        });
			
		}
		
		/**
		 * 设置listview适配器
		 * @param data  ResponseData 对象
		 */
		private void setAdapter(ResponseData data) {

			try{
				
				// The converter may return null, so an empty list is used and the adapter always
				// has a backing list.
				entityList = CWebData.convertResponseData2DmFodderntity(data);	
				if(entityList==null)
					entityList = new ArrayList<DmFodderEntity>();
				adapter = new DmFodderAdapter(this,entityList,listView,mSyncImageLoader,inflater,onClickListener,dmSourcePosition);
				
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setAdapter(adapter);
				
				if(entityList!=null&&entityList.size()>0){
					 // Every later footer and paging decision compares against this total.
					 totalAccount = entityList.get(0).totalCount;  // 总数
						// Restores the previously picked row; loadImage is called directly to
						// release image loading for the rows now on screen.
						adapter.setSelectItem(dmSourcePosition);
					if(dmSourcePosition!=-1){
						listView.setSelection(dmSourcePosition);
						loadImage();
					}
					
					setFootViewTip();
				}else{
					totalAccount=0;
					tv_loadMore.setVisibility(View.VISIBLE);
					tv_loadMore.setText("无匹配数据");
					
				}
			
			   
		   }catch(Exception e){
			      // Any failure while building the list is only logged.
			      L.e(TAG,e.toString());
		   }

	}
		
		
		private void setFootViewTip(){
			// Footer text depends on whether all rows are loaded, e.g. 10 rows loaded of a total
			// of 10 shows "数据加载完毕".
			if(adapter!=null&&adapter.getCount()==totalAccount){
		    	 	tv_loadMore.setText("数据加载完毕");
		     }else{
		    	 tv_loadMore.setText("加载更多");
		     }
		}
		/**
		 * 加载更多数据
		 * @param data
		 */
		private void loadMoreData(ResponseData data)
		{
			 // Resets the image loader before new rows are appended.
			 mSyncImageLoader.restore();  // 重置图片加载
			tv_loadMore.setVisibility(View.VISIBLE);  // “加载更多”
			pb_loadMore.setVisibility(View.GONE);  // 进度条
			
			// start equals totalAccount only when the requested offset has already reached the
			// end.
			if(start==totalAccount)
			{
				tv_loadMore.setText("数据加载完毕");
			}		
			ArrayList<DmFodderEntity> moreDataList = CWebData.convertResponseData2DmFodderntity(data);	
			if(moreDataList!=null&&moreDataList.size()>0){
				// Appending to the same list the adapter wraps, then notifying, keeps existing
				// rows and scroll state.
				entityList.addAll(moreDataList);
				// After returning from the detail screen, the row it reported is highlighted and
				// scrolled to once its page has arrived, and the flag is cleared.
				if(isFromDetail){
					adapter.setSelectItem(detailPosition);
				}
				adapter.notifyDataSetChanged();
				if(isFromDetail){
					listView.setSelection(detailPosition);
					if(adapter.getCount()==totalAccount){
				    	 	tv_loadMore.setText("数据加载完毕");
				     }else{
				    	 tv_loadMore.setText("加载更多");
				     }
					isFromDetail = false;
					
				}
			}
		}
		
		/**
		 * 根据关键字查询数据
		 * @param data  ResponseData 对象
		 */
		private void searchData(ResponseData data)
		{
			// The list is cleared in place because the adapter holds this same list object; an
			// adapter is only created here if none exists yet.
			if(entityList!=null)
				entityList.clear();
			else
				entityList = new ArrayList<DmFodderEntity>();
			if(adapter==null){
				adapter = new DmFodderAdapter(this,entityList,listView,mSyncImageLoader,inflater,onClickListener,dmSourcePosition);
				listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				listView.setAdapter(adapter);
			}
			
			ArrayList<DmFodderEntity> searchDataList = CWebData.convertResponseData2DmFodderntity(data);			
			if(searchDataList!=null)
				entityList.addAll(searchDataList);
			// Old positions no longer match the new rows, so the highlight is removed.
			adapter.setSelectItem(-1);
			adapter.notifyDataSetChanged();
			if(searchDataList!=null&&searchDataList.size()>0){
				  totalAccount = searchDataList.get(0).totalCount;  // 总数
					listView.setSelection(0);	
					
					setFootViewTip();
			}else{
				totalAccount=0;
				tv_loadMore.setText("无匹配数据");
				}
			
			// 下拉刷新
            if (loadFlag == 2) {
                listView.stopRefresh();
                isRefresh = false;
           }
			
		}
		
		public void loadImage()
		{
			// List positions include the XListView header, so 1 is subtracted; end is clamped
			// because the footer can be visible. Example: first 1, last 11, 10 rows gives start 0
			// and end 9.
			int start = listView.getFirstVisiblePosition()-1;
			int end = listView.getLastVisiblePosition()-1;
			int count = adapter.getCount();
			if(end >= count){
				end = count -1;
			}
			// Restricts image loading to the visible rows and unlocks the loader that scrolling
			// locked.
			mSyncImageLoader.setLoadLimit(start,end);
			mSyncImageLoader.unlock();
			
		}
		
		/**
		 * 选中素材后带结果返回
		 */
		View.OnClickListener onClickListener = new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent();
				// The entity, its list index and the image Uri are read from tags on the clicked
				// view; the index is stored on the application so the next opening restores the
				// selection.
				DmFodderEntity entity = (DmFodderEntity)v.getTag(R.id.sc__position);
				PushApplication.getInstance().dmSourcePosition = Integer.parseInt(""+v.getTag(R.id.selected_view)) ;
				PushApplication.getInstance().dmSourceId = entity.dmFodderID;
				intent.putExtra("imgUrl", ""+v.getTag());  // 图片Uri
				intent.putExtra("entity", entity);
				// Returns the chosen item with result code 1002 and closes this screen.
				setResult(1002, intent);
				finish();
				}
		};
		
		
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
					long arg3) {
				
				if(entityList!=null&&entityList.size()>0){
					try{
						// Position 0 is the list header, so data row i is at position i+1.
						adapter.setSelectItem(position-1);
						adapter.notifyDataSetInvalidated();
						
				      DmFodderEntity entity = entityList.get(position-1);  // 从0开始
				      
				      if(entity!=null)
				      {
				    	  Intent intent = new Intent(context,DmSourceDetailActivity.class);
				    	  Bundle bundle = new Bundle();  
				   	      // The detail screen receives the whole loaded list, counts and keyword,
				   	      // and may report a position back through onActivityResult.
				   	      bundle.putSerializable("entityList", entityList);  
				   	      intent.putExtras(bundle); 
				    	  intent.putExtra("position", position-1);
				    	  intent.putExtra("adapterCount", adapter.getCount());
				    	  intent.putExtra("totalAccount", totalAccount);
				    	  intent.putExtra("editName", editText.getText().toString()); 
				    	  ((Activity)context).startActivityForResult(intent, 1001);
				      }
					}catch(Exception e){}
			    
					
				}
			}
			
		};

		
		@Override
		public void onClick(View view) {
			switch(view.getId()) {
				case R.id.btn_cancel_search:{
					// A search restarts paging at the first ten rows; loadFlag 3 makes the
					// response go to searchData.
					loadFlag = 3;      // 搜索
					start = 0;
					count = 10;
					// The label decides the action: "取消" only closes the history panel and
					// keyboard, without loading.
					if("取消".equals(((Button)view).getText().toString()))
					{
						hideHistory();
						hideInputMethod();  // 隐藏软件盘
						searchBtn.setText("搜索");
					}else{    
						//键入字符串不为空时增加搜索关键字任务
						if(!VerificationUtil.verificationIsEmptyStr(editText.getText().toString())){
							saveSearchHistory();
						}
						hideHistory();
						hideInputMethod();  // 隐藏软件盘
						
						// The clear button is shown only when the field has text.
						clearTextButton.setVisibility(View.VISIBLE);
						if (editText.getText().toString().isEmpty()) {
							clearTextButton.setVisibility(View.GONE);
						}
						searchName = editText.getText().toString();
						loadDistributeData();
					}
				}
				break;
				// 清除输入内容
				case R.id.ib_clear_text:
					// setText("") makes the watcher set "取消", so the label is reset to "搜索" before
					// the click; this reloads the full list with an empty keyword.
					editText.setText("");
					searchBtn.setText("搜索");
					searchBtn.performClick();
					clearTextButton.setVisibility(View.INVISIBLE);
					break;
			}
		}
		
		/** 保存搜索记录 */
		private void saveSearchHistory()
		{
			// Whitespace-only input is not saved.
			String newHistory=editText.getText().toString().trim();
			
			if(newHistory.length()<1)
				return;
			
			SharedPreferences sp=getSharedPreferences(SearchAutoAdapter.SEARCH_HISTORY_DB,MODE_PRIVATE);
			
			// History is stored as "a,b," and split drops the trailing empty part. Example: saving
			// "b" over "a,b," removes "b", puts it first and writes "b,a,".
			String[] tmpHistory=sp.getString(SEARCH_HISTORY_TABLE, "").split(",");
			
			
			ArrayList<String> history=new ArrayList<String>(Arrays.asList(tmpHistory));

			// split always returns at least one element, so the new entry is moved to the front
			// here.
			if(history.size()>0){
				for(int i=0;i<history.size();i++)
				{
					if(newHistory.equals(history.get(i))){
						history.remove(i);
						break;
					}
				}			
				history.add(0,newHistory);		
			}
			
			if(history.size()>0)
			{	
				StringBuilder sb=new StringBuilder();
				for(int i=0;i<history.size();i++)
				{
					sb.append(history.get(i)+",");
				}	
				sp.edit().putString(SEARCH_HISTORY_TABLE, sb.toString()).commit();
			}else{		
			sp.edit().putString(SEARCH_HISTORY_TABLE, newHistory+",").commit();
			}	
		}
		
		 @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    }

			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(adapter==null)
					return;
				switch (scrollState) {
				// Image loading is locked while the list moves and released for the visible rows
				// when it stops.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: //当屏幕停止滚动时为0
					loadImage();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: //当用户手指触摸屏幕滚动时为1
					mSyncImageLoader.lock();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING: //当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时为2
					mSyncImageLoader.lock();
					break;
				}
				int adapterCount = adapter.getCount();
				  // 判断是否滚动到底部（listview设置了FooterView和HeaderView，需减去）
				if (view.getLastVisiblePosition()-3 == (adapterCount - 1)&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isRefresh && !isLoadingMore) {
				
		            loadFlag = 1;  // 加载更多
		    	    start = view.getLastVisiblePosition()-2;
		    	   
		    	  if(scrollSetLoadMoreText())
		    	  {
		    		  // The final page is trimmed to what remains: total 25, 20 loaded, count 10
		    		  // becomes 5.
		    		  if(count+adapterCount>totalAccount)
			            	count = totalAccount-adapterCount;
			            // 滚动到底部
			            tv_loadMore.setVisibility(View.GONE);  // “加载更多”
			            pb_loadMore.setVisibility(View.VISIBLE);  // 进度条
			          // 加载数据
			            loadDistributeData();
		    	  }          
		        }
			}
			

			/**
			 * Sets the footer text and returns whether a further page should be requested.
			 */
			private boolean scrollSetLoadMoreText(){
				boolean isContinue = true;
				if(totalAccount == 0){    // 无匹配数据
	            	tv_loadMore.setText("无匹配数据");
	            	isContinue = false;
	            }else if(start == totalAccount){ // 已经显示全部
	            	tv_loadMore.setText("数据加载完毕");
	            	isContinue = false;
	            }else{

	            	tv_loadMore.setText("加载更多");
	            }
				return isContinue;
			}
		
		
		
		private TextWatcher textWather = new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

					// An empty field turns the search button into a cancel button.
					if(VerificationUtil.verificationIsEmptyStr(s.toString())){
						searchBtn.setText("取消");
					}else{
						searchBtn.setText("搜索");
					}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				
			}
			
		};
		
		
		/**
		 * 加载数据异步加载类
		 */
		private class GetDistributeDataListAsyncTask extends AsyncTask<Integer, Integer, ResponseData> 
		{
			Context mContext;
			ProgressDialog mDlg;
			/**
			 * The keyword is copied at construction, so a later change to searchName does not
			 * alter a request already started.
			 */
			String mName = searchName;
			
			public GetDistributeDataListAsyncTask(Context context)
			{
				mContext = context;
				mDlg = new ProgressDialog(context);
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Set before the request so scrolling cannot start another load-more; cleared in
				// onPostExecute.
				if(loadFlag == 1){
					isLoadingMore = true;
				}
			   /*加载更多和刷新不弹进度条*/
				if(PushApplication.getInstance().getTuokTabCurrentIndex()==2&&loadFlag!=1&&loadFlag!=2)
				{
				 mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				 mDlg.setMessage("数据加载中...");
				 mDlg.setIndeterminate(false);
				 mDlg.show();
				}
			}

			@SuppressLint("NewApi")
			@Override
			protected ResponseData doInBackground(Integer... params) {
				
				ResponseData data = null;
				// Offline returns a failed ResponseData with code 0 instead of null, so the
				// failure message is shown.
				if(!NetUtil.isNetConnected(mContext))    // 判断网络的可用性
				{
					data = new ResponseData(0, "无可用的网络");
				}else{
					
	                RequestData requestData = new RequestData();
					
					requestData.setModule("discover");
					requestData.setMethodName("findDmFodderList");
					
					LinkedHashMap<String,Object> parameterMap = new LinkedHashMap<String,Object>();
					parameterMap.put("name", mName);  // 搜索的内容
					parameterMap.put("start", start+"");
					// On the first load, a remembered position above 9 enlarges the page so it
					// reaches two rows past it: start 0 and position 14 give count 17.
					if(loadFlag==0&&dmSourcePosition!=-1&&dmSourcePosition>9){
						count = dmSourcePosition+3-start;
					}
					parameterMap.put("count",count+"");
					
					requestData.setParameterMap(parameterMap);
					
					try{
						// A thrown exception leaves data null, which is reported as a server
						// connection failure.
						data  = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestData);
					}catch(Exception e){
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
				
				if(loadFlag == 1){
					isLoadingMore = false;
				}
				
				// A failed refresh must stop the header here, since searchData is not called.
				if(loadFlag == 2 && (data == null || !data.isSuccess())){
					listView.stopRefresh();
					isRefresh = false;
				}
				
				// 连接服务器失败时
				if(data == null)
				{
					L.e("连接服务器失败");
					T.showLong(mContext, "连接服务器失败");
				}else if (!data.isSuccess()) {
					L.e(TAG, data.getFMessage());
					T.showLong(mContext, data.getFMessage());
				}else{
					
					// Each mode applies the response differently, as set by the caller before
					// execute.
					if(loadFlag == 0)  // 初始化搜索
		            {
						setAdapter(data);
		            }else if (loadFlag == 1) {  //加载更多
		            	loadMoreData(data);
		            } else if(loadFlag == 2 
		            		 || loadFlag == 3){// 下拉刷新或关键字搜索
		                	searchData(data);
		                }
					
				}
			}

		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			if (requestCode == 1001 && resultCode == 1002) {	
				detailPosition = data.getIntExtra("position", 0);
				// If the returned row is already loaded it is only selected; otherwise the missing
				// rows are fetched. Example: 20 loaded and position 24 give start 20 and count 7.
				if(detailPosition <= adapter.getCount()-1){   // 不用加载
					listView.setSelection(detailPosition);
					adapter.setSelectItem(detailPosition);
					adapter.notifyDataSetInvalidated();
					
				}else{
					
					loadFlag = 1; // 加载更多
					
					start = adapter.getCount();
					count = detailPosition +3 - start;
					isFromDetail = true;
					
					loadDistributeData();
				}
				
			}
		}

	//返回事件
		public void onLeftButton(View v) {
			// Closes without setting a result.
			finish();
		}
}
