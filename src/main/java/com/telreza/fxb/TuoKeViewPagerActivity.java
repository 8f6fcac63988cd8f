/*
 * Hosts three tab pages, each an embedded activity started through a LocalActivityManager, and
 * shows each one's decor view as both TabHost content and a ViewPager page. The tabs and the pager
 * stay in step: a tab change moves the pager, and a page selection sets the tab. On each
 * selection, setPagerForGallery finds the page's activity by tag, hands it the pager and starts
 * its data load, using flags in the shared PushApplication to decide whether this is a first load.
 * With dmOpeType "isZz", the third page is a guide or a self-made distribute page whose make
 * button either opens a quota popup or swaps page 2 for a DmMakeViewPagerActivity. Resume and
 * activity results are forwarded to the current embedded activity.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.telreza.gallery.GalleryInViewPager;
import com.homelink.kxd.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

public class TuoKeViewPagerActivity extends TabActivity implements
		OnTabChangeListener, OnPageChangeListener ,OnClickListener{

	private ImageButton imgBtnLeft;
	private TextView title;
	Context context = null;
	LocalActivityManager manager = null;
	TabHost tabHost = null;
	private ViewPager pager = null;
	/**
	 * Each tag serves as the LocalActivityManager id and the tab spec id. Index i lines up with
	 * intentActivitys[i], tab_text[i] and pager page i, so the three arrays must keep the same
	 * length and order.
	 */
	private String[] tag_id = { "statistics", "rankings", "distribute" };
	private Class<?>[] intentActivitys = { DmStatisticsActivity.class,
			DmRankingActivity.class, DmDistributeActivity.class };
	private String[] tab_text = { "DM单统计", "排行榜", "DM单派发" };
	private LayoutInflater inflate;
	List<View> listViews;
	private Intent authIntent;
	/**
	 * These count selections of page 1 and page 2. onPageSelected reports a first load only while
	 * a count is exactly 1.
	 */
	private int setRankTabCount = 0, setDistributeTabCount = 0;
	//自制DM弹出框相关控件
	private Context mContext = null;
	private LayoutInflater mInflater;
	//更新某个页面
	private int curUpdatePager;

	
	/**
	 * 更新某个页面
	 */
	private class MyPageAdapter extends PagerAdapter {

		/**
		 * This is the same list instance as listViews, so an entry replaced by updateViewPagerItem
		 * is picked up by getCount and instantiateItem without building a new adapter.
		 */
		private List<View> list;

		private MyPageAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View view = list.get(position);
			// The position is stored as the view's tag so getItemPosition can tell which page an
			// object is.
			view.setTag(Integer.valueOf(position));
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// Only the page whose tag equals curUpdatePager reports POSITION_NONE.
			// notifyDataSetChanged therefore destroys and rebuilds that page alone. With
			// curUpdatePager 2, pages tagged 0 and 1 stay and page 2 is recreated from the
			// replaced list entry.
			int tag = ((Integer)view.getTag()).intValue();
			int result = POSITION_UNCHANGED;
			result = (curUpdatePager == tag)?POSITION_NONE:POSITION_UNCHANGED;
			return result;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, and restoreState ignores whatever it is given.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private void setPagerForGallery(int position) {
		Activity pageActivity = manager.getActivity(tag_id[position]);
		// The instanceof checks choose the branch because slot 2 can hold DmDistributeActivity,
		// DmMakeGuideActivity or ZzDmDistributeActivity, depending on what initData started.
		if (pageActivity instanceof DmStatisticsActivity) {
			DmStatisticsActivity activity = (DmStatisticsActivity) pageActivity;
			GalleryInViewPager gallery = (GalleryInViewPager) activity
					.findViewById(R.id.gly_statistics);
			if (gallery != null) {
				gallery.setmPager(pager);
			}
			// 加载数据
			activity.loadData();
		} else if (pageActivity instanceof DmRankingActivity) {
			DmRankingActivity activity = (DmRankingActivity) pageActivity;
			GalleryInViewPager gallery = (GalleryInViewPager) activity
					.findViewById(R.id.gly_ranking);
			if (gallery != null) {
				gallery.setmPager(pager);
			}
			// 加载数据
			if (PushApplication.getInstance().isLoadRank()) {
				PushApplication.getInstance().setPager(pager);
				activity.setLoadFlag(0);
			} else {
				activity.setLoadFlag(4);
			}
			activity.loadRankingData();
		} else if (pageActivity instanceof DmDistributeActivity) {
			DmDistributeActivity activity = (DmDistributeActivity) pageActivity;
			// The limit count reloads on every selection, but distribute data loads only on the
			// first selection of page 2.
			activity.loadLimitCount();
			if (PushApplication.getInstance().isLoadDistribute()) {
				// 首次加载数据
				activity.loadDistributeData();
			}
		}else if(pageActivity instanceof DmMakeGuideActivity){	//未引导过--引导页
			DmMakeGuideActivity activity = (DmMakeGuideActivity)pageActivity;
			mContext = activity;
			mInflater = LayoutInflater.from(mContext);
			LinearLayout layoutDmMake = (LinearLayout)activity.findViewById(R.id.layout_dm_make);
			if(layoutDmMake != null){
				// The selected_view tag marks the layout as guide (0) or list (1). onClick instead
				// parses the default tag and the R.id.sc__position tag as integers.
				layoutDmMake.setTag(R.id.selected_view,0);
				// Clicks return to this activity's onClick, which handles both layout ids.
				layoutDmMake.setOnClickListener(this);
			}
		}else if(pageActivity instanceof ZzDmDistributeActivity){	//已引导过---直接显示自制DM派单页
			ZzDmDistributeActivity activity = (ZzDmDistributeActivity)pageActivity;
			// mContext and mInflater are set here and in the guide branch. showGoAuthDlg relies on
			// them, so the dialog works only after one of these branches has run.
			mContext = activity;
			mInflater = LayoutInflater.from(mContext);
			LinearLayout layoutDmMake = (LinearLayout)activity.findViewById(R.id.layout_list_dm_make);
			if(layoutDmMake != null){
				layoutDmMake.setTag(R.id.selected_view,1);
				layoutDmMake.setOnClickListener(this);
			}
			
			//加载权限和剩余派单数
			activity.loadLimitCount();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.api_viewpager_v2);
		// 设置状态栏样式
		initStatusStyle(R.color.common_btn_yellow);
		// The manager must exist and receive dispatchCreate before initView, because
		// tabHost.setup(manager) and getView both use it. Listeners are attached only after
		// initData has added the tabs and the adapter.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		initView();
		initData();
		initListener();
		FontManager.changeFonts(this);
	}
	
	protected void initStatusStyle(int statusColor) {
		// Translucent status and tint are applied only on KitKat (API 19) and later. Older
		// versions keep the default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true); 
			SystemBarTintManager tintManager = new SystemBarTintManager(this); 
			tintManager.setStatusBarTintEnabled(true); 
			tintManager.setStatusBarTintResource(statusColor); //通知栏所需颜色
		}
	}
	
	@TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; 
        // Passing on sets FLAG_TRANSLUCENT_STATUS and passing off clears it. Only the changed flag
        // bit is touched, and setAttributes applies the edited params to the window.
        if (on) { 
            winParams.flags |= bits; 
        } else { 
            winParams.flags &= ~bits; 
        } 
        window.setAttributes(winParams);
    }

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);	 //百度移动统计
		// Only an embedded DmMakeViewPagerActivity, the page that updateViewPagerItem can install,
		// gets its onResume called.
		Activity activity = manager.getCurrentActivity();
		if(activity instanceof DmMakeViewPagerActivity){
			DmMakeViewPagerActivity dmMakeViewPagerActivity = (DmMakeViewPagerActivity)activity;
			dmMakeViewPagerActivity.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); //百度移动统计
	}

	@SuppressLint("InflateParams")
	void initView() {
		// The launching intent's dmOpeType and authStatus extras drive how initData builds the
		// pages and the title.
		authIntent = getIntent();
		tabHost = this.getTabHost();
		tabHost.setup(manager);
		context = this;
		pager = (ViewPager) findViewById(R.id.viewpager);
		inflate = LayoutInflater.from(context);
		listViews = new ArrayList<View>();
		imgBtnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		title = (TextView) findViewById(R.id.tv_main_title_bar);
	}

	private void cleanBottomLine() {
		for (int i = 0; i < tag_id.length; i++) {
			View view = tabHost.getTabWidget().getChildAt(i);
			if (view != null) {
				View bottomLine = view
						.findViewById(R.id.layout_tab_bottom_line);
				if (bottomLine != null) {
					bottomLine.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setBottomLine(int i) {
		View view = tabHost.getTabWidget().getChildAt(i);
		if (view != null) {
			View bottomLine = view.findViewById(R.id.layout_tab_bottom_line);
			if (bottomLine != null) {
				bottomLine.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initData() {
		
		for (int i = 0; i < tag_id.length; i++) {

			Intent intent ;
			
			//自制DM单的派发页：根据是否需要引导选择页面
			if(i == 2 && "isZz".equals(authIntent.getStringExtra("dmOpeType"))){
				if(PushApplication.getInstance().getSpUtil().getIsShowDmMakeGuide()){
					 intent = new Intent(context,
							DmMakeGuideActivity.class);
				}else {
					intent = new Intent(context,
							ZzDmDistributeActivity.class);
				}
			}else{
				intent = new Intent(context,
						intentActivitys[i]);
			}
			// authStatus, which defaults to 3 when absent, goes to pages 1 and 2. sourceType goes
			// to pages 0 and 1. For "isZz", page 0 gets sourceType 1, page 1 gets authStatus and
			// sourceType 1, and page 2 gets authStatus only.
			if(authIntent != null && (i == 1 || i == 2)){
				intent.putExtra("authStatus",authIntent.getIntExtra("authStatus",3));
			}
			if(i != 2){
				intent.putExtra("sourceType","isZz".equals(authIntent.getStringExtra("dmOpeType")) ? 1 : 0);
			}
			// getView starts the activity under the tag and returns its decor view as the pager
			// page. The same tag and intent then become the tab's content.
			listViews.add(this.getView(tag_id[i], intent));
			RelativeLayout relativeLayout = (RelativeLayout) inflate.inflate(
					R.layout.api_viewpager_dm_employee_tab_item, null);
			View bottomLine = relativeLayout.findViewById(R.id.layout_tab_bottom_line);
			// Only tab 0 starts with a visible bottom line, matching the initial index 0.
			bottomLine.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
			TextView tvTab = (TextView)relativeLayout.findViewById(R.id.tv_title);
			tvTab.setText(tab_text[i]);
			tabHost.addTab(tabHost
					.newTabSpec(tag_id[i])
					.setIndicator(relativeLayout)
					.setContent(intent));
		}

		pager.setAdapter(new MyPageAdapter((listViews)));
		// 多页面缓存
		pager.setOffscreenPageLimit(listViews.size());
		
		PushApplication.setReturnIcon(this, imgBtnLeft);
		title.setText("isZz".equals(authIntent.getStringExtra("dmOpeType"))?"自制DM单拓客":"平台DM单拓客");

		// onPageSelected has not fired for the first page, so index 0 is recorded and page 0's
		// load is started directly.
		PushApplication.getInstance().setTuokTabCurrentIndex(0);
		setPagerForGallery(0);
	}

	private void initListener() {
		tabHost.setOnTabChangedListener(this);
		pager.setOnPageChangeListener(this);
	}

	public void onLeftButton(View v) {
		
		PushApplication.getInstance().setTuokTabCurrentIndex(0);
		this.finish();
	}

	@Override
	public void onTabChanged(String tabId) {

		// All lines are hidden first, then the matching tab's line is shown. setCurrentItem may
		// lead to onPageSelected, which calls setCurrentTab with the same index.
		cleanBottomLine();
		for (int i = 0; i < tag_id.length; i++) {
			if (tag_id[i].equals(tabId)) {
				setBottomLine(i);

				PushApplication.getInstance().setTuokTabCurrentIndex(i);
				// 跳转到设置的pager
				pager.setCurrentItem(i, true);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// Both load flags are rewritten on every selection. For example, the first swipe to
		// rankings makes the count 1 and sets loadRank true, and selecting page 0 afterwards
		// leaves it true. A second visit to rankings makes the count 2 and sets it false.
		tabHost.setCurrentTab(position);
		// 记录切换到排行榜的次数
		if (position == 1)
			setRankTabCount++;
		// 记录切换到派单页的次数
		if (position == 2)
			setDistributeTabCount++;

		// 首次加载排行榜数据
		PushApplication.getInstance().setLoadRank(
				(setRankTabCount == 1) ? true : false);
		// 首次加载独立派发数据
		PushApplication.getInstance().setLoadDistribute(
				(setDistributeTabCount == 1) ? true : false);

		setPagerForGallery(position);
	}
	
	/**
	 * 更新某个页面
	 * 
	 * @param view
	 * @param position
	 */
	public void updateViewPagerItem(View view, int position) {
		
		// curUpdatePager must be set before notifyDataSetChanged because getItemPosition reads it.
		// The entry is replaced in place so page indexes stay 0 to 2.
		curUpdatePager = position;
		listViews.remove(position);
		listViews.add(position, view);
		pager.getAdapter().notifyDataSetChanged();
		
		Activity activity = manager.getCurrentActivity();
		// A ZzDmDistributeActivity is reset to start 0 and count 10 with refresh on and load flag
		// 3, then reloads, unless zzRtn is 1. A DmMakeViewPagerActivity has its onResume called
		// instead.
		if (activity instanceof ZzDmDistributeActivity && PushApplication.getInstance().zzRtn != 1) {
			ZzDmDistributeActivity dmDistributeActivity = (ZzDmDistributeActivity) activity;
			dmDistributeActivity.isRefresh = true;
			dmDistributeActivity.start = 0;
			dmDistributeActivity.count = 10;
			dmDistributeActivity.setLoadFlag(3);
			dmDistributeActivity.loadCircleData();
		}else if (activity instanceof DmMakeViewPagerActivity) {
			DmMakeViewPagerActivity dmMakeViewPagerActivity = (DmMakeViewPagerActivity)activity;
			dmMakeViewPagerActivity.onResume();
		}
	}

	public View getView(String id, Intent intent) {

		// The manager starts, or reuses, the activity registered under id, and its window's decor
		// view is what the pager shows.
		Window window = manager.startActivity(id, intent);
		return window.getDecorView();
	}

	/**
	 * 返回到DmActivity时要调用其相应Activity的onActivityResult()方法，否则无法传递数据
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the current embedded activity's handleActivityResult when it is one
		// of the four known types. Any other type gets nothing.
		Activity activity = manager.getCurrentActivity();
		if (activity instanceof DmDistributeActivity) {
			DmDistributeActivity dmDistributeActivity = (DmDistributeActivity) activity;
			dmDistributeActivity.handleActivityResult(requestCode, resultCode,
					data);

		} else if (activity instanceof DmRankingActivity) {
			DmRankingActivity dmRankingActivity = (DmRankingActivity) activity;
			dmRankingActivity.handleActivityResult(requestCode, resultCode,
					data);
		}else if (activity instanceof DmMakeViewPagerActivity) {
			DmMakeViewPagerActivity dmMakeViewPagerActivity = (DmMakeViewPagerActivity)activity;
			dmMakeViewPagerActivity.handleActivityResult(requestCode, resultCode, data);
		}else if (activity instanceof ZzDmDistributeActivity) {
			ZzDmDistributeActivity dmDistributeActivity = (ZzDmDistributeActivity)activity;
			dmDistributeActivity.handleActivityResult(requestCode, resultCode, data);
		}
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.layout_dm_make:	//未引导
			case R.id.layout_list_dm_make:	//已引导
				
				// The default tag holds the make limit and the sc__position tag holds the count
				// already made. Both are parsed from their string form. A limit of 5 with 5 made
				// shows the dialog, a limit of 5 with 3 made opens the make pager, and a limit of
				// -1 always opens it.
				int makeLimitCount = Integer.parseInt(""+v.getTag());
				int hasMakeCount = Integer.parseInt(""+v.getTag(R.id.sc__position));
				
				//配额用完且不是无限次
				if(hasMakeCount >= makeLimitCount && makeLimitCount != -1){
					showGoAuthDlg(v);
				}else {
					// A DmMakeViewPagerActivity is started under id "dmMakeViewPager", and its
					// view replaces page 2.
					updateViewPagerItem(getView("dmMakeViewPager",new Intent(context,DmMakeViewPagerActivity.class)), 2);
				}
				
				break;

			default:
				break;
		}
	}
	
	
	/**
	 * 显示配额不足提示对话框
	 * 
	 * @param parent
	 */
	public void showGoAuthDlg(View parent) {

		// mInflater and mContext come from whichever page activity setPagerForGallery last
		// handled.
		View convertView = mInflater.inflate(R.layout.sub_no_auth_v3, null, false);

		ImageView ivAuthTip = (ImageView) convertView.findViewById(R.id.iv_auth_tip);
		ivAuthTip.setImageResource(R.drawable.icon_default);
		TextView tvAuthTip = (TextView) convertView.findViewById(R.id.tv_auth_toptip);
		tvAuthTip.setText("您的DM单制作次数已达上限啦，赶快去进行身份认证吧！");

		// The popup is full screen and focusable. Both buttons dismiss it, and the confirm button
		// also starts AuthActivity with sourceActivity "dist" from mContext.
		final PopupWindow pw = new PopupWindow(convertView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		pw.setFocusable(true);
		convertView.findViewById(R.id.layout_no_auth).setVisibility(View.VISIBLE);
		Button btnOk = (Button) convertView.findViewById(R.id.btn_auth);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing())
					pw.dismiss();
				Intent intent = new Intent(mContext,
						AuthActivity.class);
				intent.putExtra("sourceActivity", "dist");
				mContext.startActivity(intent);
			}
		});
		Button btnCancel = (Button) convertView.findViewById(R.id.btn_know);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing())
					pw.dismiss();
			}
		});
		// The popup is shown at the top centre of the window that holds the clicked view.
		pw.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
