/*
 * Hosts the five main screens as TabHost tabs, each an activity started from its own intent. The
 * four static arrays are parallel and indexed by tab position, so they must stay the same length
 * and order. The starting tab comes from the intent or the saved preference. Every tab change
 * swaps the icons and saves the current index.
 */
package com.tabhost.frameworks;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TextView;

import com.homelink.kxd.R;
import com.telreza.app.PushApplication;
import com.telreza.fxb.BuildingActivity;
import com.telreza.fxb.CustomerActivity;
import com.telreza.fxb.DiscoverActivity;
import com.telreza.fxb.ForecastActivity;
import com.telreza.fxb.MyActivity;

/**
 * 主界面：底部五个标签（客户、报备、楼盘、我的、发现）
 */
public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

	private static final Class<?>[] TAB_CLASSES = { CustomerActivity.class, ForecastActivity.class,
			BuildingActivity.class, MyActivity.class, DiscoverActivity.class };
	private static final String[] TAB_NAMES = { "客户", "报备", "楼盘", "我的", "发现" };
	private static final int[] TAB_ICONS = { R.drawable.tab1, R.drawable.tab2, R.drawable.tab3,
			R.drawable.tab4, R.drawable.tab5 };
	private static final int[] TAB_ICONS_SELECT = { R.drawable.tab1_select, R.drawable.tab2_select,
			R.drawable.tab3_select, R.drawable.tab4_select, R.drawable.tab5_select };

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tabhost);
		tabHost = getTabHost();
		LayoutInflater inflater = LayoutInflater.from(this);
		// 第一个标签在添加时即创建（客户页初始化推送）
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			// Inflated for the tab widget without being attached; onTabChanged later casts each
			// tab view back to TextView to set its icon.
			TextView indicator = (TextView) inflater.inflate(R.layout.item_main_tab, tabHost.getTabWidget(), false);
			indicator.setText(TAB_NAMES[i]);
			tabHost.addTab(tabHost.newTabSpec(TAB_NAMES[i]).setIndicator(indicator)
					.setContent(new Intent(this, TAB_CLASSES[i])));
		}
		tabHost.setOnTabChangedListener(this);
		Intent intent = getIntent();
		// The "index" extra wins, then "CurrentTab", then the last saved index.
		int index = intent.getIntExtra("index",
				intent.getIntExtra("CurrentTab", PushApplication.getInstance().getSpUtil().getMainIndex()));
		tabHost.setCurrentTab(index);
		// setCurrentTab does not notify when the index is already current, as with 0 right after
		// the tabs are added, so this call paints the icons either way.
		onTabChanged(null);
	}

	@Override
	public void onTabChanged(String tabId) {
		int current = tabHost.getCurrentTab();
		for (int i = 0; i < TAB_CLASSES.length; i++) {
			TextView indicator = (TextView) tabHost.getTabWidget().getChildTabViewAt(i);
			// Only the top drawable is set: the selected icon for the current tab and the normal
			// icon for the rest.
			indicator.setCompoundDrawablesWithIntrinsicBounds(0, i == current ? TAB_ICONS_SELECT[i] : TAB_ICONS[i], 0, 0);
		}
		// Saved so that a later start without extras reopens this tab.
		PushApplication.getInstance().getSpUtil().setMainIndex(current);
	}
}
