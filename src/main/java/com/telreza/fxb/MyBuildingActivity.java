/*
 * Shows the buildings belonging to an account as a paged list that opens each building's web page
 * when tapped. A GetBuildingListAsyncTask posts the current offset to the server and stores the
 * returned rows in CardBuildingDb. It also downloads any building images that are not yet on disk.
 * When it finishes, the first non-empty result rebuilds the list from the database, and later
 * results are appended straight from the response. The onStart hook starts the first request.
 * onScrollStateChanged starts each further page when the user stops at the footer. The loadFlag,
 * isLoadingMore, start and totalAccount fields are shared between these steps.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import com.telreza.bean.EnumData;
import com.telreza.common.util.F;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.SyncImageLoader;
import com.telreza.db.CardBuildingDb;
import com.telreza.listadapter.CardBuildingEntity;
import com.telreza.listadapter.MyBuildingListViewAdapter;
import com.homelink.kxd.R;
import com.img.task.PicUtil;
import com.view.WebViewActivity;
import com.xlistview.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

//成员楼盘界面
public class MyBuildingActivity extends BaseActivity implements OnScrollListener {
    public static final String TAG = MyBuildingActivity.class.getSimpleName();
    public static final String NO_NET = "无可用的网络";

    public XListView listView;
    private LayoutInflater inflater;
    private View moreView;
    private ProgressBar pb_loadMore;
    private TextView tv_loadMore;

    /**
     * bAuthValid is fixed once by initValue. bContactValid is written by the background task and
     * read back in onPostExecute.
     */
    boolean bAuthValid, bContactValid;
    ArrayList<CardBuildingEntity> listArray;
    /**
     * Paging offset sent to the server as "start". It is set from the last visible position when
     * the user reaches the footer.
     */
    private int start = 0;
    /**
     * Total row count reported by the server, or 20 when the user is not authenticated. Paging
     * stops once start reaches it.
     */
    private int totalAccount = 0;

    private MyBuildingListViewAdapter buildingAdapter;
    private SyncImageLoader mSyncImageLoader; // 同步图片加载

    // 列表项点击事件，打开楼盘详情
    OnItemClickListener itemClick = new OnItemClickListener()
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
        {
            // Adapter positions are one ahead of listArray because of the list's header row, so
            // list index i sits at position i+1. Positions past listArray.size() are the footer
            // rows and are ignored.
            if (position > listArray.size()) {
                return;
            }
            Intent intent = new Intent(MyBuildingActivity.this, WebViewActivity.class);
            CardBuildingEntity data = listArray.get(position-1);
            // The server returns shareUrl as a relative path, so WEB_PATH is prefixed to make the
            // page URL.
            intent.putExtra("url", HttpUtils.WEB_PATH + data.shareUrl);
            intent.putExtra("houseName", data.houseName);
            startActivity(intent);
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_building);
        initStatusStyle(R.color.common_btn_yellow);

		initView();
		initValue();
		initListener();

        FontManager.changeFonts(this);
	}
	@Override
	protected void onStart() {
		super.onStart();

		if(loadFlag == INIT_LOAD && checkNetUtil()){
			// Runs on onStart only until the first non-empty load; later pages are requested by
			// scrolling.
			GetBuildingListAsyncTask taskGet = new GetBuildingListAsyncTask(this);
			taskGet.execute();
		}
	}
    @SuppressLint("NewApi")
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
    protected void onDestroy() {
        super.onDestroy();
    }
	/**
	 * Sets the title, adds the load-more footer and prepares the image loader. Pull-to-load and
	 * pull-to-refresh are turned off, so paging happens only through the footer and the scroll
	 * listener.
	 */
	@Override
	void initView() {
		inflater = LayoutInflater.from(this);

		TextView title = (TextView)findViewById(R.id.tv_main_title_bar);
		String brokerName = getIntent().getStringExtra("brokerName");
		// With no "brokerName" extra the title is just "楼盘"; otherwise it becomes the broker's
		// name followed by "的楼盘".
		if(brokerName == null){
			title.setText("楼盘");
		}
		else
		{
			title.setText(brokerName + "的楼盘");
		}
		findViewById(R.id.layout_no_building).setVisibility(View.GONE);

		listView = (XListView)findViewById(R.id.listview);

        moreView = inflater.inflate(R.layout.list_load_more, null);
        tv_loadMore = (TextView)moreView.findViewById(R.id.tv_loadmore);
        pb_loadMore = (ProgressBar)moreView.findViewById(R.id.pb_loadmore);
        // The footer is added here, before any adapter is set, which older Android list views
        // require. Once the adapter exists, moreView sits right after the last data row.
        listView.addFooterView(moreView);
		listView.setOnItemClickListener(itemClick);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        mSyncImageLoader = new SyncImageLoader();
        // Points the loader at the same folder that doInBackground fills with downloaded building
        // images.
        mSyncImageLoader.setFilePath(F.BUILDING_PIC_PATH);
	}
    private void initValue() {
        // Stored auth status is compared with the ordinal of the Authed enum constant, so only
        // that exact status counts as authenticated.
        bAuthValid = (CNativeData.getAuthStatus(this) == EnumData.AuthStatus.Authed.ordinal());
	}
	public void onLeftButton(View v) {
		finish();
	}

	//数据展示
	private void initListView(boolean bFirstload){
		// Rebuilds the list only from the local database, which doInBackground has just filled
		// from the server response.
		listArray = new ArrayList<CardBuildingEntity>();
		CardBuildingDb db = new CardBuildingDb(this);
		db.open();
		Cursor cursor = db.fetchAllData();
		if(cursor != null){
			while(cursor.moveToNext()){
				CardBuildingEntity entity = db.convertCursor2CustomerEntity(cursor);
				listArray.add(entity);
			}
			cursor.close();
		}
		db.close();

		if(listArray.size() > 0){
			buildingAdapter = new MyBuildingListViewAdapter(this, this, listArray);
			listView.setAdapter(buildingAdapter);
			setFootViewTip();
			findViewById(R.id.layout_listview).setVisibility(View.VISIBLE);
			// Switching to LOAD_MORE stops onStart from fetching again. On an empty result
			// loadFlag stays INIT_LOAD, so the next onStart repeats the initial request.
			loadFlag = LOAD_MORE;
		}else{
			findViewById(R.id.layout_listview).setVisibility(View.GONE);
			findViewById(R.id.layout_no_building).setVisibility(View.VISIBLE);
		}
	}
    private void setFootViewTip() {
        // The tip says loading is complete only when the rows already shown equal the server
        // total. For example, 20 rows with a total of 20 gives "数据加载完毕".
        if(listArray != null && listArray.size() == totalAccount){
            tv_loadMore.setText("数据加载完毕");
        }
        else{
            tv_loadMore.setText("加载更多");
        }
    }
    //加载后继续加载
    private void loadMoreData(ResponseData responseData) {

        tv_loadMore.setVisibility(View.VISIBLE);
        pb_loadMore.setVisibility(View.GONE);
        // Here start is the offset just requested. If it already equals the total, the footer
        // shows the finished text even before the new rows are appended.
        if(start == totalAccount)
        {
            tv_loadMore.setText("数据加载完毕");
        }

        ArrayList<CardBuildingEntity> moreDataList = CWebData.convertResponseData2CardBuildingEntity(responseData);
        // The adapter is notified only when the response actually held rows. An empty page leaves
        // the list unchanged.
        if (moreDataList != null && moreDataList.size() > 0) {
            listArray.addAll(moreDataList);
            buildingAdapter.notifyDataSetChanged();
        }
    }
	@Override
	void initListener() {
		listView.setOnScrollListener(this);
	}
	/**
	 * Shows or hides the no-network banner as a side effect and returns whether a connection
	 * exists. onStart uses this to skip the initial request when offline.
	 */
	public boolean checkNetUtil(){
		boolean bExist = false;
		if(NetUtil.isNetConnected(this))
		{
			findViewById(R.id.layout_no_network).setVisibility(View.GONE);
			bExist = true;
		}
		else
		{
			findViewById(R.id.layout_no_network).setVisibility(View.VISIBLE);
		}
		return bExist;
	}
	public void setContractShow(){
		// A failed contract check replaces the list with the no-contract layout.
		if(bContactValid){
			findViewById(R.id.layout_no_contract).setVisibility(View.GONE);
		}else{
			findViewById(R.id.layout_no_contract).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_listview).setVisibility(View.GONE);
		}
	}

    //异步更新楼盘列表
    private class GetBuildingListAsyncTask extends AsyncTask<Integer, Integer, ResponseData>
    {
        ProgressDialog mDlg;
        Context mContext;

        public GetBuildingListAsyncTask(Context context) {
            mContext = context;
            // The dialog is created for every task but shown only on the initial load.
            mDlg = new ProgressDialog(context);
        }
        @Override
        protected void onPreExecute() {
        	System.out.println("pretExecute------");
            super.onPreExecute();
            if(loadFlag == INIT_LOAD)
            {
                mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDlg.setMessage("更新楼盘列表...");
                mDlg.setIndeterminate(false);
                mDlg.show();
            }
        }
        @SuppressLint("NewApi")
        @Override
        protected ResponseData doInBackground(Integer... params) {
            RequestData requestdata = new RequestData();
            requestdata.setModule("user");
            requestdata.setMethodName("getPremises");
            LinkedHashMap<String,Object> map = new LinkedHashMap<String,Object>();
            // Account id, location tag, offset and auth flag are sent in insertion order, which
            // the LinkedHashMap keeps.
            map.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
            map.put("cooord", PushApplication.getInstance().getSpUtil().getBaiduGpsTag());
            map.put("start", start +"");
            if(bAuthValid){
                map.put("isAuth", "1");
            }else{
                map.put("isAuth", "0");
            }
            requestdata.setParameterMap(map);
            ResponseData responseData = null;
            try
            {
                responseData = Send2Web.httpPostJson(HttpUtils.SERVER_PATH, requestdata);
                if(responseData != null)
                {
                    if(responseData.isSuccess())
                    {
                    	// Only authenticated users get a contract check and a real total from the
                    	// response. Otherwise the contract counts as valid and the total is fixed
                    	// at 20, so paging ends after the first page of 20.
                    	if(bAuthValid){
	                        ContentValues cv = CWebData.convertResultData2ContentValues(responseData);
	                        // If "check" is absent, bContactValid keeps its earlier value.
	                        if(cv.containsKey("check")){
	                        	if(cv.getAsString("check").equals("true")){
	                        		bContactValid = true;
	                        	}else{
	                        		bContactValid = false;
	                        	}
	                        }
	                        if(cv.containsKey("f_totalCount")){
	                            totalAccount = cv.getAsInteger("f_totalCount");
	                        }
                    	}else{
                    		bContactValid = true;
                    		totalAccount = 20;
                    	}

                        CardBuildingDb db = new CardBuildingDb(mContext);
                        db.open();
                        // The whole response is written to the database before the image pass.
                        // That way the rows read back below include the ones just received.
                        long retval = db.insertInfoData(responseData);
                        L.i("db", "success:"+ retval);
                        
                		//下载保存
                        Cursor c = db.fetchAllData();
                        if(c != null)
                        {
                        	String url;
                        	// Goes over every stored row, not only the new page. The last path
                        	// segment of img_s is the local file name, and an image is downloaded
                        	// only when that file does not exist yet.
                        	while(c.moveToNext())
                        	{
                        		// Each row has its own try, so one failed download does not stop
                        		// the rest.
                        		try {
                            		url = HttpUtils.WEB_PATH + c.getString(c.getColumnIndex("img_s"));
                            		String[] urls = url.split("/");
                                    if(urls.length > 0)
                                    {
                                    	String picName = urls[urls.length - 1];
                                    	File picfile = new File(F.BUILDING_PIC_PATH + picName);
                                    	if(!picfile.exists())
                                    	{
                                    		PicUtil.getbitmapAndwrite(url, F.BUILDING_PIC_PATH+picName);
                                    	}
                                    }
                				} catch (Exception e) {
                					e.printStackTrace();
                				}
                        	}
                        	c.close();
                        }
                        db.close();
                    }
                    else
                    {
                        L.e(responseData.getFMessage());
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A failed response is still returned so onPostExecute can log its message. The result
            // is null only when the request itself threw before assigning it.
            return responseData;
        }
        @SuppressLint("NewApi") 
        @Override
        protected void onPostExecute(ResponseData result) {
            super.onPostExecute(result);
            if(mDlg != null)
            {
                // Dismissing is called even when the dialog was never shown, as happens on page
                // loads.
                mDlg.dismiss();
            }
            // Cleared before the result is checked, so after a failure a new scroll-stop can
            // request the page again.
            isLoadingMore = false;

			if(result == null){
				L.e("获取楼盘列表信息失败");
			}
			else if(result.isSuccess())
	   		{
			   	setContractShow();
				if(bContactValid){
				   // loadFlag switches to LOAD_MORE after the first non-empty load, so later
				   // pages are appended through loadMoreData rather than rebuilding the list.
				   switch (loadFlag) {
				   case INIT_LOAD:
					   initListView(true);
					   break;
				   case LOAD_MORE:
					   loadMoreData(result);
					   break;
				   default:
					   break;
				   }
				}
				L.v("获取楼盘列表信息成功");
	   		}
	   		else
	   		{
	   			L.e(result.getFMessage());
	   		}
        }

    }

    //显示更多动画. 手指停住允许加载更多的情况, 否则不允许加载更多
    private int loadFlag = 0;
    private static final int LOAD_MORE = 1;
    private static final int INIT_LOAD = 0;
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // getCount includes the header and both footers. With 20 rows it is 23, so
                // lastPosition is 20.
                int lastPosition = absListView.getAdapter().getCount() - 3;
                // Fires only when the footer row is the last visible row, i.e. the user stopped
                // scrolling at the very end of the list. isLoadingMore is set while a page request
                // runs, so it blocks repeat requests.
                if (absListView.getLastVisiblePosition() - 2 == lastPosition && scrollState == OnScrollListener.SCROLL_STATE_IDLE
                        && !isLoadingMore) {
                    // Offset of the next page equals the data row count: last visible position
                    // minus header and footers. With 20 items loaded, moreView sits at position
                    // 21 and XListView's own footer at 22, so start becomes 20 here.
                    start = absListView.getLastVisiblePosition() - 2;
                    // The request goes out only while start is below totalAccount. The footer
                    // swaps its text for the progress bar while the request runs.
                    if (scrollSetLoadMoreText()) {
                        loadFlag = LOAD_MORE;
                        tv_loadMore.setVisibility(View.GONE);
                        pb_loadMore.setVisibility(View.VISIBLE);
                        isLoadingMore = true;
                        GetBuildingListAsyncTask taskMore = new GetBuildingListAsyncTask(this);
                        taskMore.execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
    /**
     * Set when a page request starts and cleared in onPostExecute, whatever the result.
     */
    private boolean isLoadingMore = false;
    private boolean scrollSetLoadMoreText() {
        boolean isContinue = true;
        // For an unauthenticated user the total is 20, so scrolling to the end of the first page
        // gives start 20. That returns false, and no request is made.
        if (start == totalAccount) {
            tv_loadMore.setText("数据加载完毕");
            isContinue = false;
        } else {
            tv_loadMore.setText("加载更多");
        }
        return isContinue;
    }

}
