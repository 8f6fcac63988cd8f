/*
 * Holds two embedded activities, DmMakeActivity ("makePage") and DmMakeGuideActivity
 * ("guidePage"), in a ViewPager, using a LocalActivityManager and their window decor views as
 * pages. Buttons on each page switch between the two. A "return to list" button reaches the parent
 * TuoKeViewPagerActivity, increments `zzRtn` and swaps that parent's page 2 for a fresh
 * ZzDmDistributeActivity view. `onResume` and `handleActivityResult` are passed on to the embedded
 * DmMakeActivity. A page is replaced by changing `listViews`, with `getItemPosition` marking only
 * the page tagged with `curUpdatePager` as changed.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自制DM单ViewPager
 */
public class DmMakeViewPagerActivity extends BaseActivity {

	private Context				context;
	private LayoutInflater		inflate;
	View                       	guideView;//引导按钮
	View                       	returnListView;//返回拓客列表按钮
	View                       	guideView2;//引导页面 返回按钮
	View                        makeDmView;
    View                        showGuideView;
	/**
	 * The page position that `updateViewPagerItem` last replaced; `getItemPosition` compares each
	 * page's tag against it. It starts at 0.
	 */
	private int					curUpdatePager;

	/**
	 * Ordered page views: index 0 is the make page, index 1 is the guide page. Their positions
	 * match the tags set in `instantiateItem`.
	 */
	List<View>					listViews;
	private ViewPager			pager = null;
	LocalActivityManager		manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.dm_make_viewpager);
    	
        manager = new LocalActivityManager(this, true);
        // Must run before `initData`, which starts the embedded activities through this manager.
        manager.dispatchCreate(savedInstanceState);
        
    	initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
    void initView() {
    	this.context = this;
    	this.inflate = LayoutInflater.from(this);
    	pager = (ViewPager) findViewById(R.id.viewpager_dm_make);
    	listViews = new ArrayList<View>();
    }
    
    @Override
    void initData() {
		Intent intent1 = new Intent(this, DmMakeActivity.class);
		View view1 = getView("makePage",intent1);
		listViews.add(view1);
		
		Intent intent2 = new Intent(this, DmMakeGuideActivity.class);
		View view2 = getView("guidePage",intent2);
		listViews.add(view2);
		
		pager.setAdapter(new MyPageAdapter(listViews));
		// A limit equal to the page count (2) keeps both embedded views attached, so neither is
		// destroyed and rebuilt while swiping.
		pager.setOffscreenPageLimit(listViews.size());
	}

	@Override
    public void onResume() {
        // The embedded activity is found by the same id, "makePage", that `initData` used to start
        // it.
        Activity current = manager.getActivity("makePage");
        if(current instanceof DmMakeActivity) {
            DmMakeActivity dm = (DmMakeActivity) current;
            dm.onResume();
        }
    }

    /**
     * Lets an outer activity pass results on to the embedded make page; results for this activity
     * itself are not handled here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Activity current = manager.getActivity("makePage");
        if (current instanceof DmMakeActivity) {
            DmMakeActivity dm = (DmMakeActivity) current;
            dm.handleActivityResult(requestCode, resultCode, data);
        }
    }
	
	private class MyPageAdapter extends PagerAdapter {		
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
			View v = list.get(position);
			
			// Listeners are set each time a page is built, because each page comes from a
			// separately started activity whose buttons this class must handle.
			if(position==0){
				guideView = v.findViewById(R.id.layout_show_guide);
				returnListView = v.findViewById(R.id.btn_return_list);
				guideView.setOnClickListener(onClickListener); //点击按钮，切换页面
				returnListView.setOnClickListener(onClickListener);
        	}else if(position==1){
        		guideView2 = v.findViewById(R.id.layout_show_guide_2);
				guideView2.setOnClickListener(onClickListener); //点击按钮，切换页面
				
				makeDmView = v.findViewById(R.id.layout_dm_make);
                showGuideView = v.findViewById(R.id.layout_show_guide_2);
                // On the guide page the make section is hidden and the guide section shown. Null
                // checks allow a guide layout that lacks either view.
                if(makeDmView!=null){
                    makeDmView.setVisibility(View.GONE);
                }
                if(showGuideView!=null){
                    showGuideView.setVisibility(View.VISIBLE);
                }
        	}
			
			// The tag stores the page position for `getItemPosition`.
			v.setTag(position);
			((ViewPager) container).addView(v);
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}
		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			// Example: after `updateViewPagerItem(v, 1)`, the page tagged 1 returns
			// `POSITION_NONE`, so the pager destroys it and builds the new view from `listViews`.
			// Page 0 returns `POSITION_UNCHANGED` and stays.
			if (curUpdatePager == (Integer) view.getTag()){
				return POSITION_NONE;
			}else{
				return POSITION_UNCHANGED;
			}
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no state for this adapter.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	private void updateViewPagerItem(View view, int position) {
		curUpdatePager = position;
		// Replaces the entry in place so other pages keep their indices; `curUpdatePager` is set
		// first so the refresh knows which page to rebuild.
		listViews.remove(position);
		listViews.add(position, view);
		pager.getAdapter().notifyDataSetChanged();
	}

	private View getView(String id,Intent intent) {
		// With the manager built in single mode, starting an id that already exists reuses that
		// activity, and the page is its window's decor view.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	OnClickListener onClickListener = new OnClickListener() {

    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.layout_show_guide://点击按钮切换页面
				pager.setCurrentItem(1);
            	break;
    		case R.id.layout_show_guide_2://点击按钮切换页面
                pager.setCurrentItem(0);
				break;
    		case R.id.btn_return_list://返回拓客列表
				// `context` is this activity, and `getParent()` returns the hosting activity only
				// when this one is itself embedded. Otherwise the check below fails and the tap
				// does nothing.
				DmMakeViewPagerActivity activity = (DmMakeViewPagerActivity) context;
				Activity tuoKeViewPagerAc = activity.getParent();//父Activity
            	if(tuoKeViewPagerAc instanceof TuoKeViewPagerActivity){
            		TuoKeViewPagerActivity kTuoKeViewPagerActivity = (TuoKeViewPagerActivity)tuoKeViewPagerAc;
            		// The counter is raised before the distribute page is rebuilt; the parent's
            		// page 2 is then replaced through its own `getView` and `updateViewPagerItem`.
            		PushApplication.getInstance().zzRtn += 1;
            		View distributeView2 = kTuoKeViewPagerActivity.getView("zzDmList",new Intent(kTuoKeViewPagerActivity,ZzDmDistributeActivity.class));
            		kTuoKeViewPagerActivity.updateViewPagerItem(distributeView2, 2);
            	}
    			break;
            default:
                break;
    		}
    	}
	};
}
