/*
 * Shows three summary figures in circles above a paged, sortable list of employee rows, with tabs
 * for yesterday, today and seven days. Each load runs in two steps: GetCircleDataAsyncTask fetches
 * the totals for the selected day, and setCircleData then starts GetEmployeeDmDataAsyncTask for
 * the list rows. The shared fields start, count, day and orderType make up the list request.
 * loadFlag records what triggered the load and decides whether the reply builds the adapter,
 * appends rows or replaces them. A fixed copy of the sort header is shown at the top once the
 * in-list header scrolls under the title bar.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.ae.mobile.HttpUtils;
import com.telreza.ae.mobile.RequestData;
import com.telreza.ae.mobile.ResponseData;
import com.telreza.app.PushApplication;
import com.telreza.baidupush.client.Send2Web;
import com.telreza.bean.CWebData;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.ImageUtil;
import com.telreza.common.util.L;
import com.telreza.common.util.NetUtil;
import com.telreza.common.util.T;
import com.telreza.common.util.VerificationUtil;
import com.telreza.listadapter.EmployeeDmAdapter;
import com.telreza.listadapter.EmployeeDmEntity;
import com.homelink.kxd.R;
import com.xlistview.XListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 员工DM -- 分销版
 */

public class EmployeeDmQueryActivity extends BaseActivity implements TabHost.OnTabChangeListener,AbsListView.OnScrollListener{
	
	//调试日志用到
	private static final String TAG = EmployeeDmQueryActivity.class.getSimpleName();
	
	// 当前类的上下文对象  
    private Context context =null;  
  
    /**
     * Hosts the tab contents; it is created and given dispatchCreate in onCreate before initView
     * passes it to tabHost.setup.
     */
    private LocalActivityManager manager = null;
    private TabHost tabHost = null;
	    
    private EmployeeDmAdapter adapter;
    private LayoutInflater inflater;
    
    /**
     * Circle images filled by setCircleData, in the same order as tvCircleArr and keyArr.
     */
    private ImageView iv_c1, iv_c2, iv_c3; // 标识的控件
    private View sortTableView, titleView;//标题 、 排序行布局
    private ImageView[] ivCircleArr; //圆圈图片的数组
    private TextView tv_sort_c1, tv_sort_c2, tv_sort_c3, tv_sort_c4; //标题 、 排序的列TextView
    private TextView tv_fix_sort_c1, tv_fix_sort_c2, tv_fix_sort_c3, tv_fix_sort_c4; //固定顶部  标题 、 排序的列TextView
    private TextView[] tvCircleArr; //标识的独立控件TextView的数组
	private TextView tv_c1, tv_c2, tv_c3; //标识的独立控件TextView
	private TextView titleTextView; // 标题 控件
	private TextView tv_loadMore; //加载更多
	private ImageButton imgBtnLeft; // 回退
	private ProgressBar pb_loadMore;
	private XListView listView;
	private View moreView; //底部布局
    private View topView; //顶部布局
    private View fixedTopView; //固定的顶部布局
    private ArrayList<EmployeeDmEntity> employeeDmEntityList;
    
    /**
     * tag_id, tab_text and keyArr are parallel by index. A tab's index becomes day, so tab 2
     * ("sevenday") sends type 2.
     */
    private String[] tag_id = {"yesterday", "today", "sevenday"};  
	private String[] tab_text = {"昨日","今日","7日"};  
	private String[] keyArr = {"f_distri","f_brower","f_rec"};
	/**
	 * Reused by onScrollStateChanged to hold window positions: index 1 is the y coordinate
	 * compared there.
	 */
	private int[] location1, location2;
	private int screenWidth;//屏幕宽度
	private int cellWidth; // 单元格的宽度
	private int totalAccount = 0; //总数
	private Drawable descArrow, ascArrow;
	private Typeface tf;

	/**
	 * All three entries name the same drawable, so setCircleData decodes only imgs[0] and scales
	 * it for each circle.
	 */
	private Integer[] imgs = { 
	        R.drawable.dm_statistics_circle_white, 
	        R.drawable.dm_statistics_circle_white, 
	        R.drawable.dm_statistics_circle_white };

	/**
	 * First row offset for the next list request; reset to 0 by every full reload and set to the
	 * current row count before loading more.
	 */
	private int start = 0;
	/**
	 * Page size sent to the server; the scroll handler may shrink it so the last page asks only
	 * for the remaining rows.
	 */
	private int count = 10;
	/**
	 * Load trigger: 0 first load, 1 load more, 2 pull to refresh, 3 tab change, 4 sort change.
	 * onPostExecute branches on it.
	 */
	private int loadFlag = 0;
	/**
	 * Sort code sent as orderType. The pairs 1/2, 3/4 and 5/6 belong to columns 2, 3 and 4; the
	 * start value 4 matches the down arrow that initData puts on column 3.
	 */
	private int orderType = 4;
	/**
	 * Last list scroll offset captured when scrolling stops, restored by refreshData after rows
	 * are replaced.
	 */
	private int scrolledX; // 滚动的坐标X
	private int scrolledY; // 滚动的坐标Y
	private Integer[] imgsWidth = new Integer[imgs.length]; //圈图片的宽度
	/**
	 * Matches the tab that initTabData selects last (index 2).
	 */
	private int day = 2; // 默认获取7日数据
	/**
	 * While true, the scroll handler does not start a load-more; set by onRefresh and cleared when
	 * the refresh finishes or fails.
	 */
	private boolean isRefresh = false; //是否下拉刷新
	/**
	 * Guards against starting a second load-more while one is running; set and cleared only by the
	 * list task when loadFlag is 1.
	 */
	private boolean isLoadingMore = false; // 是否正在加载更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_employee_dm);
		initStatusStyle(R.color.common_btn_yellow);
		// The second argument makes this manager treat its embedded activities as single-instance.
		manager = new LocalActivityManager(this, true);  
        manager.dispatchCreate(savedInstanceState);
		// initView must run before initData, which uses the views it finds; initData in turn
		// starts the first network load before initListener registers listeners.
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

	@SuppressLint("InflateParams") 
	@Override
	void initView() {
		// The parts that sort above the list (tabs, circles, sort row) live in topView and are
		// found through it; the fixed header copies are found in the activity layout.
		context = this;
		inflater = LayoutInflater.from(this);
		titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		topView = inflater.inflate(R.layout.activity_dm_employee_topview, null, false);
		tabHost = (TabHost)topView.findViewById(android.R.id.tabhost);
		tabHost.setup(manager);
		
        iv_c1 = (ImageView)topView.findViewById(R.id.iv_employee_pf);
        iv_c2 = (ImageView)topView.findViewById(R.id.iv_employee_yd);
        iv_c3 = (ImageView)topView.findViewById(R.id.iv_employee_dh);
        
        tv_sort_c1 = (TextView)topView.findViewById(R.id.sort_column1);
        tv_sort_c2 = (TextView)topView.findViewById(R.id.sort_column2);
        tv_sort_c3 = (TextView)topView.findViewById(R.id.sort_column3);
        tv_sort_c4 = (TextView)topView.findViewById(R.id.sort_column4);
        
        tv_fix_sort_c1 = (TextView)findViewById(R.id.fix_sort_column1);
        tv_fix_sort_c2 = (TextView)findViewById(R.id.fix_sort_column2);
        tv_fix_sort_c3 = (TextView)findViewById(R.id.fix_sort_column3);
        tv_fix_sort_c4 = (TextView)findViewById(R.id.fix_sort_column4);
        
        tv_c1 = (TextView) topView.findViewById(R.id.tv_employee_pf);
        tv_c2 = (TextView) topView.findViewById(R.id.tv_employee_yd);
        tv_c3 = (TextView) topView.findViewById(R.id.tv_employee_dh);
        listView = (XListView) findViewById(R.id.lv_employee_dm);
        moreView = inflater.inflate(R.layout.list_load_more, null);
        tv_loadMore = (TextView) moreView.findViewById(R.id.tv_loadmore);
        pb_loadMore = (ProgressBar) moreView.findViewById(R.id.pb_loadmore);
        // The footer holds the "load more" text and spinner that loadMoreData and the scroll
        // handler toggle; the list's own pull-to-load-more is switched off, so paging is driven by
        // onScrollStateChanged.
        listView.addFooterView(moreView);
        listView.setPullLoadEnable(false);
		ascArrow = getResources().getDrawable(
		        R.drawable.sort_arrow_up);
		descArrow = getResources().getDrawable(
				R.drawable.sort_arrow_down );
		fixedTopView = findViewById(R.id.layout_fixed_top);
		titleView = findViewById(R.id.layout_title);
		// sortTableView and titleView are the two views whose window positions decide whether
		// fixedTopView is shown.
		sortTableView = topView.findViewById(R.id.tl_sort_head);
	}

	@Override
	void initData() {
		tf = Typeface.createFromAsset(getAssets(), "fonts/STXIHEI.TTF"); 
		PushApplication.setReturnIcon(this, imgBtnLeft);
		titleTextView.setText(getResources().getString(R.string.tv_employee_dm_title));
		initTabData();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
		// Each circle is a third of the screen minus 60 pixels, e.g. a 1080-pixel-wide screen
		// gives 1080 / 3 - 60 = 300.
		imgsWidth[0] = screenWidth / 3 - 60;
        imgsWidth[1] = screenWidth / 3 - 60;
        imgsWidth[2] = screenWidth / 3 - 60;

        //数组存放的TextView,便于重复使用
        tvCircleArr = new TextView[]{tv_c1, tv_c2, tv_c3};
        ivCircleArr = new ImageView[] {iv_c1, iv_c2, iv_c3};
        // Four equal sort columns of a quarter of the screen each, e.g. 1080 * 0.25 = 270; the
        // same width is passed to the adapter so rows line up with the header.
        cellWidth = (int)(screenWidth * 0.25);
        
        tv_sort_c1.setTypeface(tf);
        tv_sort_c2.setTypeface(tf);
        tv_sort_c3.setTypeface(tf);
        tv_sort_c4.setTypeface(tf);
        tv_sort_c1.setWidth(cellWidth);
        tv_sort_c2.setWidth(cellWidth);
        tv_sort_c3.setWidth(cellWidth);
        tv_sort_c4.setWidth(cellWidth);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so both arrows get
        // their intrinsic minimum size once here.
        ascArrow.setBounds(0, 0, ascArrow.getMinimumWidth(),ascArrow.getMinimumHeight());
        descArrow.setBounds(0, 0,descArrow.getMinimumWidth(),descArrow.getMinimumHeight());
        // Column 3 starts with the down arrow, which matches the initial orderType of 4.
        tv_sort_c3.setCompoundDrawables(null, null, descArrow, null);
        
        setFixHeaderWidth();
        
        // Offline, only a message is shown and no adapter is created; a later tab change or pull
        // to refresh then reaches refreshData, which builds the adapter itself.
        if(NetUtil.isNetConnected(this)){
            loadCircleData();
        }else{
            T.showShort(this, "无可用的网络");
        }
	}
	
	/**
	 * Keeps the fixed header's columns the same width as the in-list header and shows the same
	 * initial column 3 arrow.
	 */
	private void setFixHeaderWidth(){
	    tv_fix_sort_c1.setWidth(cellWidth);
        tv_fix_sort_c2.setWidth(cellWidth);
        tv_fix_sort_c3.setWidth(cellWidth);
        tv_fix_sort_c4.setWidth(cellWidth);
        tv_fix_sort_c3.setCompoundDrawables(null, null, descArrow, null);
	}

	@Override
	void initListener() {
	    tabHost.setOnTabChangedListener(this);
	    listView.setOnScrollListener(this);
	    // Pull to refresh reloads the circles as well, since setCircleData always chains into the
	    // list load; loadFlag 2 makes the reply replace the rows and stop the refresh animation.
	    listView.setXListViewListener(new XListView.IXListViewListener() {
            
            @Override
            public void onRefresh() {
                loadFlag = 2;
                isRefresh = true;
                start = 0;
                count = 10;
                loadCircleData();
            }
            
            @Override
            public void onLoadMore() {
            
            }
        });
	}
	
	/**
	 * Every tab uses the same content activity; only the tag and label differ. Only the last tab's
	 * indicator gets a visible bottom line, matching the selection at the end.
	 */
	private void initTabData(){		
		for(int i=0; i<tag_id.length; i++) {
			Intent intent = new Intent(context, DmRankingTabActivity.class);
			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.api_viewpager_dm_employee_tab_item, null);
			View v = rl.findViewById(R.id.layout_tab_bottom_line);
			v.setVisibility(i==2?View.VISIBLE:View.GONE);
			TextView tvTab = (TextView) rl.findViewById(R.id.tv_title);
			tvTab.setText(tab_text[i]);
			
			tabHost.addTab(tabHost.newTabSpec(tag_id[i]).setIndicator(rl).setContent(intent));
		}
		// initListener has not yet registered the tab listener, so selecting this tab here does
		// not call onTabChanged or start a load.
		tabHost.setCurrentTab(tag_id.length-1);
	}
	
	/**
	 * With a null reply or no result map, the circles still get their images but keep their old
	 * text, and the list load is started in every case.
	 */
	private void setCircleData(ResponseData rd){
        //获取图片
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs[0]);
        
        for(int i = 0; i < imgs.length; i++){
            //赋值背景图以及文字
            ivCircleArr[i].setImageBitmap(ImageUtil.zoomPic(bitmap, imgsWidth[i], imgsWidth[i]));
            if(rd != null && rd.getResult() != null){
                tvCircleArr[i].setTextSize(30);
                // Looks the value up by the key at the same index as the circle, e.g. circle 1
                // shows result["f_brower"].
                String value = String.valueOf(rd.getResult().get(keyArr[i]));
                tvCircleArr[i].setText(VerificationUtil.verificationIsEmptyStr(value)?"0":value);
            }
        }
        loadEmployeeDmData();
    }
	
	@SuppressLint("NewApi") 
	private void setAdapter(ResponseData rd){
	    // Used only for loadFlag 0. The header is added before setAdapter in both branches, and
	    // any exception during conversion or view setup is only logged.
	    try{
	        employeeDmEntityList = CWebData.convertResponseData2EmployeeDmEntity(rd);
	        if (employeeDmEntityList == null) {
	            employeeDmEntityList = new ArrayList<EmployeeDmEntity>();
	        }
	        adapter = new EmployeeDmAdapter(this, employeeDmEntityList, inflater, cellWidth);
            
            if (employeeDmEntityList != null && employeeDmEntityList.size() > 0) {
                // The total comes from the first row's totalCount, so every row is assumed to
                // carry the full total; an empty page sets it to 0.
                totalAccount = employeeDmEntityList.get(0).totalCount;
                listView.addHeaderView(topView);
                listView.setAdapter(adapter);
                setFootViewTip();
            } else {
                // With no rows topView is still added and the empty adapter attached, so the tabs
                // and circles remain reachable.
                listView.addHeaderView(topView);
                listView.setAdapter(adapter);
                totalAccount = 0;
                tv_loadMore.setText("无匹配数据");
            }
            
            //设置列表中总记录条数
            tv_sort_c1.setText("经 纪 人\n共" + totalAccount + "人");
            //可浮动设置
            tv_fix_sort_c1.setText("经 纪 人\n共" + totalAccount + "人");
	    }catch(Exception e){
	        L.e(TAG, e.toString());
	    }
	}
	
	/**
	 * Compares rows shown with the server total: 15 rows of 15 shows the "all loaded" text, 10 of
	 * 15 shows "load more".
	 */
	private void setFootViewTip(){
        if(adapter != null && adapter.getCount() == totalAccount) {
			tv_loadMore.setText("数据加载完毕");
		} else {
			tv_loadMore.setText("加载更多");
		}
	}
	
	/**
	 * Appends the next page to the shared list and refreshes the adapter; an empty or null page
	 * leaves the list unchanged. The "all loaded" check uses the start offset sent with this
	 * request.
	 */
	private void loadMoreData(ResponseData rd){
	    tv_loadMore.setVisibility(View.VISIBLE);
        pb_loadMore.setVisibility(View.GONE);
        if(start == totalAccount) {
            tv_loadMore.setText("数据加载完毕");
        }
        
        ArrayList<EmployeeDmEntity> moreDataList = CWebData.convertResponseData2EmployeeDmEntity(rd);
        if (moreDataList != null && moreDataList.size() > 0) {
            employeeDmEntityList.addAll(moreDataList);
            adapter.notifyDataSetChanged();
        }
	}
	
	private void refreshData(ResponseData rd){
	    // If the first load did not create the adapter, it is created here with topView as the
	    // list header.
	    if(adapter == null){
	        employeeDmEntityList = new ArrayList<EmployeeDmEntity>();
	        adapter = new EmployeeDmAdapter(this, employeeDmEntityList, inflater, cellWidth);
	        listView.addHeaderView(topView);
	        listView.setAdapter(adapter);
	    }
	    // The list is cleared in place so the adapter, which holds this same list, sees the new
	    // rows after notifyDataSetChanged.
	    employeeDmEntityList.clear();
	    
	    ArrayList<EmployeeDmEntity> dataList = CWebData.convertResponseData2EmployeeDmEntity(rd);   
	    if(dataList != null){
	        employeeDmEntityList.addAll(dataList);
	    }
	    adapter.notifyDataSetChanged();
        
        if (dataList != null && dataList.size() > 0) {
            totalAccount = dataList.get(0).totalCount;
            // Returns the list to the offset saved when scrolling last stopped.
            listView.scrollTo(scrolledX, scrolledY);
            setFootViewTip();
        } else {
            totalAccount = 0;
            tv_loadMore.setText("无匹配数据");
        }
        
      //设置列表中总记录条数
        tv_sort_c1.setText("经 纪 人\n共" + totalAccount + "人");
      //可浮动设置
        tv_fix_sort_c1.setText("经 纪 人\n共" + totalAccount + "人");
        
        // Only a pull to refresh needs its header animation stopped and isRefresh cleared; tab and
        // sort reloads also end here with no extra work.
        if(loadFlag == 2){
            listView.stopRefresh();
            isRefresh = false;
        }
	}
	
	/**
	 * Starts the two-step load: the circle task's onPostExecute calls setCircleData, which starts
	 * the list task.
	 */
	private void loadCircleData(){
	    GetCircleDataAsyncTask task = new GetCircleDataAsyncTask(this);
        task.execute();
	}
	
	/**
	 * Called directly only by the sort handlers, which reload the list without the circle totals.
	 */
	private void loadEmployeeDmData(){
	    GetEmployeeDmDataAsyncTask task = new GetEmployeeDmDataAsyncTask(this);
        task.execute();
	}
	
	//重新清空Drawable图标（关键：需要先清空干净，因为setCompoundDrawablePadding会将原来的向下的图标向左给挤走）
	private void clearDrawable() {
		tv_sort_c2.setCompoundDrawables(null, null, null, null);
		tv_sort_c3.setCompoundDrawables(null, null, null, null);
		tv_sort_c4.setCompoundDrawables(null, null, null, null);
		tv_fix_sort_c2.setCompoundDrawables(null, null, null, null);
        tv_fix_sort_c3.setCompoundDrawables(null, null, null, null);
        tv_fix_sort_c4.setCompoundDrawables(null, null, null, null);
	}
	
	/**
	 * Click handler for the back button.
	 */
	public void onLeftButton(View view){
        finish();
    }
	
	/**
	 * Hides every tab's bottom line; tabs whose indicator or line view is missing are skipped.
	 */
	private void cleanBottomLine(){
        for(int i=0; i<tag_id.length; i++){
            View childView = tabHost.getTabWidget().getChildAt(i);
            if(childView != null){
                View bottomLine = childView.findViewById(R.id.layout_tab_bottom_line);
                if(bottomLine != null){
                    bottomLine.setVisibility(View.GONE);
                }
            }
        }
    }
    
    private void setBottomLine(int position){
        View childView = tabHost.getTabWidget().getChildAt(position);
        if(childView != null){
            View bottomLine = childView.findViewById(R.id.layout_tab_bottom_line);
            if(bottomLine != null){
                bottomLine.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Maps the tab tag to its index for day, e.g. "today" gives 1, moves the bottom line, then
     * reloads circles and list from row 0 with loadFlag 3. Offline, the line moves but no load
     * runs.
     */
    @Override
    public void onTabChanged(String tabId) {
        cleanBottomLine();
        
        for(int i=0; i < tag_id.length; i++){
            if(tag_id[i].equals(tabId)){
                day = i;
                setBottomLine(i);
                break;
            }
        }
        
        if(NetUtil.isNetConnected(this)){
            this.start = 0;
            this.count = 10;
            this.loadFlag = 3;
            loadCircleData();
        }else{
            T.showShort(this, "无可用的网络");
        }
    }
	
	/**
	 * Toggles column 2 between orderType 1 and 2: any value other than 1, including another
	 * column's code, switches to 1 with the up arrow. Both headers get the same arrow, and the
	 * list reloads from row 0 with loadFlag 4; offline nothing changes.
	 */
	public void onPfSort(View v){
	    if(NetUtil.isNetConnected(this)){
	        clearDrawable();
	        switch (orderType) {
	        case 1:
	            orderType = 2;
	            tv_sort_c2.setCompoundDrawablePadding(1);
	            tv_sort_c2.setCompoundDrawables(null, null, descArrow, null);
	            //固定值设置
	            tv_fix_sort_c2.setCompoundDrawables(null, null, descArrow, null);
	            break;
	        default:
	            orderType = 1;
	            tv_sort_c2.setCompoundDrawables(null, null, ascArrow, null);
	            //固定值设置
	            tv_fix_sort_c2.setCompoundDrawables(null, null, ascArrow, null);
	            break;
	        }
	        tv_sort_c2.setCompoundDrawablePadding(2);
            //固定值设置
            tv_fix_sort_c2.setCompoundDrawablePadding(2);
	        loadFlag = 4;
	        start = 0;
            count = 10;
            loadEmployeeDmData();
	    }
	}
	
	/**
	 * Same toggle for column 3 between orderType 4 (down arrow) and 3 (up arrow), so the first tap
	 * after start, when orderType is 4, switches to 3.
	 */
	public void onYdSort(View v){
	    if(NetUtil.isNetConnected(this)){
	        clearDrawable();
	        switch (orderType) {
	        case 3:
	            orderType = 4;
	            tv_sort_c3.setCompoundDrawables(null, null, descArrow, null);
	            //固定值设置
	            tv_fix_sort_c3.setCompoundDrawables(null, null, descArrow, null);
	            break;
	        default:
	            orderType = 3;
	            tv_sort_c3.setCompoundDrawables(null, null, ascArrow, null);
	            //固定值设置
	            tv_fix_sort_c3.setCompoundDrawables(null, null, ascArrow, null);
	            break;
	        }
	        loadFlag = 4;
            start = 0;
            count = 10;
            loadEmployeeDmData();
	    }
    }
	
	/**
	 * Same toggle for column 4 between orderType 5 (up arrow) and 6 (down arrow).
	 */
	public void onDhSort(View v){
	    if(NetUtil.isNetConnected(this)){
	        clearDrawable();
	        switch (orderType) {
            case 5:
                orderType = 6;
                tv_sort_c4.setCompoundDrawables(null, null, descArrow, null);
                //固定值设置
                tv_fix_sort_c4.setCompoundDrawables(null, null, descArrow, null);
                break;
            default:
                orderType = 5;
                tv_sort_c4.setCompoundDrawables(null, null, ascArrow, null);
                //固定值设置
                tv_fix_sort_c4.setCompoundDrawables(null, null, ascArrow, null);
                break;
            }
            loadFlag = 4;
            start = 0;
            count = 10;
            loadEmployeeDmData();
	    }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        
    }

    /**
     * The fixed header is shown once the sort row's top is at or above the title bar's bottom,
     * e.g. title at y 50 with height 120 shows it when the sort row reaches y 170 or less.
     */
    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        location1 = new int[2];
        location2 = new int[2];
        sortTableView.getLocationInWindow(location1);
        titleView.getLocationInWindow(location2);
        if (location1[1] <= location2[1] + titleView.getHeight()) {
            fixedTopView.setVisibility(View.VISIBLE);
        } else {
            fixedTopView.setVisibility(View.GONE);
        }
        
        // Scroll offsets are saved only when scrolling stops, for refreshData to restore.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrolledX = this.listView.getScrollX();
            scrolledY = this.listView.getScrollY();
        }
        if (listView.getAdapter() == null) {
            return;
        }
        //注意此处要减4，才是正真的最后一条数据
        int adapterCount = listView.getAdapter().getCount() - 4;
		// A load-more starts only when scrolling has stopped on the last row and no refresh or
		// load-more is running. E.g. an adapter count of 14 gives 10 data rows; last visible
		// position 13 minus 3 equals 10, so start becomes 10.
		if (listView.getLastVisiblePosition() - 3 == adapterCount  && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
		        && !isRefresh && !isLoadingMore) {
		    //如果正在刷新，或者正在加载更多，就不再往下走了
			loadFlag = 1;
			start = listView.getLastVisiblePosition() - 3;
			boolean isContinue = scrollSetLoadMoreText();
			if(isContinue){
			  //如果最后一页的数据量小于兑换的加载数量，那么就加载最后一页
	            count = (adapterCount + count > totalAccount) ? totalAccount - adapterCount : count;
	            tv_loadMore.setVisibility(View.GONE);
	            pb_loadMore.setVisibility(View.VISIBLE);
	         // 一屏最多展示count条
	            loadEmployeeDmData();
			}
		}
    }
    
    /**
     * Returns false, and sets the footer text, when there is nothing more to fetch: a total of 0,
     * or start already equal to the total.
     */
    private boolean scrollSetLoadMoreText(){
        boolean isContinue = true;
        if (totalAccount == 0) {
            tv_loadMore.setText("无匹配数据");
            isContinue = false;
		} else {
			if(start==totalAccount) {
				tv_loadMore.setText("数据加载完毕");
				isContinue = false;
			} else {
				tv_loadMore.setText("加载更多");
			}
		}
        return isContinue;
    }
	
    //获取圈圈数据的异步任务
    private class GetCircleDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        
        /**
         * The context is used for the network check in the background and is not touched again
         * after the request.
         */
        Context mContext;
        
        public GetCircleDataAsyncTask(Context context){
            this.mContext = context;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @SuppressLint("NewApi") 
        @Override
        protected ResponseData doInBackground(Integer... params) {
            // Offline, the reply is a ResponseData built with code 0 and a message; a failed post
            // leaves it null after logging.
            ResponseData rd=null;
            
            if(!NetUtil.isNetConnected(mContext)){
                rd = new ResponseData(0, "无可用的网络");
            }else{
                RequestData requestData = new RequestData();
                requestData.setModule("discover");
                requestData.setMethodName("findDistributorBrokerDmTotal");
                LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
                parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
                // type is the day index of the selected tab (0, 1 or 2).
                parameterMap.put("type", day + "");
                requestData.setParameterMap(parameterMap);
                try {
                    rd = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
            
            return rd;
        }
        
        @SuppressLint("NewApi") 
        @Override
        protected void onPostExecute(ResponseData rd) {
            super.onPostExecute(rd);
            
            // Failures are only logged; setCircleData still runs with the null or failed reply, so
            // the list load always follows.
            if(rd == null){
                L.e("连接服务器失败");
            }else if(!rd.isSuccess()){
                L.e(TAG, rd.getFMessage());
            }

            setCircleData(rd);
        }
    }
	
	 //获取员工dm数据的异步任务
    private class GetEmployeeDmDataAsyncTask extends AsyncTask<Integer, Integer, ResponseData> {
        
        Context mContext;
        /**
         * Shown only for first loads, tab changes and sort changes; load-more and pull-to-refresh
         * use their own indicators.
         */
        ProgressDialog mDlg;
        
        public GetEmployeeDmDataAsyncTask(Context context){
            this.mContext = context;
            mDlg = new ProgressDialog(context);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadFlag == 1) {
                isLoadingMore = true;
            }
            if (loadFlag != 1 && loadFlag != 2) { // 加载更多和下拉刷新时不显示进度框
                mDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mDlg.setMessage("员工DM单数据加载中...");
                mDlg.setIndeterminate(false);
                mDlg.show();
            }
        }
        
        @SuppressLint("NewApi") 
        @Override
        protected ResponseData doInBackground(Integer... params) {
            ResponseData rd=null;
            
            if(!NetUtil.isNetConnected(mContext)){
                rd = new ResponseData(0, "无可用的网络");
            }else{
                RequestData requestData = new RequestData();
                requestData.setModule("discover");
                requestData.setMethodName("findDistributorBrokerDmCount");
                LinkedHashMap<String, Object> parameterMap = new LinkedHashMap<String, Object>();
                parameterMap.put("acc_id", PushApplication.getInstance().getSpUtil().getId());
                // start, count, day and orderType are read from the activity's fields on the
                // background thread, so the request uses their values at that moment.
                parameterMap.put("start", start + "");
                parameterMap.put("count", count + "");
                parameterMap.put("type", day + "");
                parameterMap.put("orderType", orderType + "");
                requestData.setParameterMap(parameterMap);
                try {
                    rd = Send2Web.httpPostJson(HttpUtils.SERVER_PATH,requestData);
                } catch (Exception e) {
                    L.e(TAG, e.toString());
                }
            }
            
            return rd;
        }
        
        @SuppressLint("NewApi") 
        @Override
        protected void onPostExecute(ResponseData rd) {
            super.onPostExecute(rd);
            // The dialog is dismissed whether the request succeeded or not.
            if (mDlg.isShowing()) {
                mDlg.dismiss();
            }
            // loadFlag is read from the shared field here, not kept from onPreExecute, so this
            // branch and the dispatch below follow its value when the reply arrives.
            if (loadFlag == 1) {
                isLoadingMore = false;
            }
            // On a null or failed reply the rows are left unchanged, a message is shown, and a
            // pull to refresh is stopped so the list can be refreshed again.
            if (rd == null) {
                L.e("连接服务器失败");
                T.showShort(mContext, "连接服务器失败");
                if(loadFlag == 2){
                    listView.stopRefresh();
                    isRefresh = false;
                }
            } else if (!rd.isSuccess()) {
                L.e(TAG, rd.getFMessage());
                T.showShort(mContext, rd.getFMessage());
                if(loadFlag == 2){
                    listView.stopRefresh();
                    isRefresh = false;
                }
            } else {
                // Successful replies go to the handler for their trigger: 0 builds the adapter, 1
                // appends a page, and 2, 3 and 4 replace all rows.
                if (loadFlag == 0) {
                    setAdapter(rd);
                } else if (loadFlag == 1) {
                    loadMoreData(rd);
                } else if (loadFlag == 2 || loadFlag == 3 || loadFlag == 4) {
                    refreshData(rd);
                }
            }
        }
    }
}
