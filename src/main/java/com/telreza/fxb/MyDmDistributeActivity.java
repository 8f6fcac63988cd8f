/*
 * Hosts two child activities inside one ActivityGroup and puts each child's window decor view on
 * its own ViewPager page. The TabHost above the pager serves only as a row of tab labels. The
 * three arrays are parallel: index i gives a child's tag, its class and its tab text. Swiping a
 * page selects the matching tab, tapping a tab moves the pager, and activity results that reach
 * the group are passed on to whichever child is on screen.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;
import com.telreza.adapter.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * 专属码分发：平台DM单(BrokerDmDisActivity)和自制DM单(MyselfDmDisActivity)的派发记录
 */
public class MyDmDistributeActivity extends ActivityGroup implements TabHost.TabContentFactory {

	private String[] tag_id = { "broker", "myself" };
	private Class<?>[] intentActivitys = { BrokerDmDisActivity.class, MyselfDmDisActivity.class };
	private String[] tab_text = { "平台DM单", "自制DM单" };
	private LocalActivityManager manager;
	private TabHost tabHost;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.api_viewpager_v2);
		manager = getLocalActivityManager();
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		pager = (ViewPager) findViewById(R.id.viewpager);
		PushApplication.setReturnIcon(this, (ImageButton) findViewById(R.id.imageBtn_left));
		((TextView) findViewById(R.id.tv_main_title_bar)).setText("专属码分发");
		// 两页都在创建时加载第一页数据
		PushApplication.getInstance().setLoadDistribute(true);
		// The loading flag is set before this loop because both children are created inside it by
		// manager.startActivity.
		ArrayList<View> views = new ArrayList<View>();
		for (int i = 0; i < tag_id.length; i++) {
			// startActivity creates the child under the given tag and returns its Window, whose
			// decor view becomes the page. The same tag is used later in onActivityResult to find
			// the child again.
			views.add(manager.startActivity(tag_id[i], new Intent(this, intentActivitys[i])).getDecorView());
			View tab = getLayoutInflater().inflate(R.layout.api_viewpager_dm_employee_tab_item, null);
			((TextView) tab.findViewById(R.id.tv_title)).setText(tab_text[i]);
			tabHost.addTab(tabHost.newTabSpec(tag_id[i]).setIndicator(tab).setContent(this));
		}
		pager.setAdapter(new ViewPagerAdapter(views));
		// Each side ignores a request for the position it already shows, so the round trip from
		// page to tab to page stops after one step.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabHost.setCurrentTab(position);
			}
		});
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				pager.setCurrentItem(tabHost.getCurrentTab(), true);
			}
		});
		FontManager.changeFonts(this);
	}

	/** 标签只作指示，页面在ViewPager中 */
	@Override
	public View createTabContent(String tag) {
		return new View(this);
	}

	public void onLeftButton(View v) {
		finish();
	}

	/** 详情页的结果交给当前页 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pager's current index picks the tag, so a result goes to the visible page. A child
		// of any other type receives nothing.
		Activity activity = manager.getActivity(tag_id[pager.getCurrentItem()]);
		if (activity instanceof BrokerDmDisActivity) {
			((BrokerDmDisActivity) activity).handleActivityResult(requestCode, resultCode, data);
		} else if (activity instanceof MyselfDmDisActivity) {
			((MyselfDmDisActivity) activity).handleActivityResult(requestCode, resultCode, data);
		}
	}
}
