/*
 * Hosts four child activities inside an ActivityGroup. Each one is started through the
 * LocalActivityManager, and its decor view becomes one page of a ViewPager. Four tab layouts
 * switch pages on click, and setBtnImage swaps the tab icons so the current page shows its
 * selected image. onResume rebuilds the pages and restores the page index stored in preferences.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telreza.adapter.ViewPagerAdapter;
import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.homelink.kxd.R;

import java.util.ArrayList;

public class Main2Activity extends ActivityGroup implements View.OnClickListener {
	private ViewPager viewPager; // viewPager对象
	ViewPagerAdapter viewpager_Adapter;
	/**
	 * Set to 4 by AddView; the loops in InitLayout and onClick read it, so AddView must run before
	 * them.
	 */
	private int viewNum = 0;
	private RelativeLayout linear_btn[] = new RelativeLayout[4];
	/**
	 * Matched by index with linear_btn and imageview_id: tab i opens page i.
	 */
	private int linear_id[] = { R.id.l_home, R.id.l_base, R.id.l_suggest,
			R.id.l_more };
	private int imageview_id[] = { R.id.img_tab1, R.id.img_tab2,
			R.id.img_tab3, R.id.img_tab4 };
	private int toId = 0;
	private int fromId = 0;
	/**
	 * The default is replaced in InitLayout by the measured width of the first tab.
	 */
	private int btnWidth = 96;
	private ImageView moveBackground;
	/**
	 * Static, so the density is read once, on the first onCreate, and then shared; with a density
	 * of 2.0 the 46-unit bar is 92 pixels tall.
	 */
	static float screenDensity = 0;
	int index;

	private ImageView imgTab1;
	private ImageView imgTab2;
	private ImageView imgTab3;
	private ImageView imgTab4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		super.onCreate(savedInstanceState);

		if (screenDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenDensity = dm.density;
		}
		setContentView(R.layout.activity_tab_main);
		InitLayout();
		// Set after InitLayout because viewPager is assigned there.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the tab icons in step when pages are swiped, not only when they are
				// clicked.
				setBtnImage(position);
				fromId = position;

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		FontManager.changeFonts(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		String ids = PushApplication.getInstance().getSpUtil().getId();
		if (ids.isEmpty()) {

		}
		// InitLayout runs again after onCreate, so the pages, the adapter and another
		// moveBackground view are created on every resume.
		InitLayout();
		// The page index stored in preferences picks both the page and the highlighted icon.
		index = PushApplication.getInstance().getSpUtil().getMainIndex();
		viewPager.setCurrentItem(index);
		setBtnImage(index);

	}

	public void InitLayout() {
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		ArrayList<View> views = new ArrayList<View>();

		AddView(views);

		viewpager_Adapter = new ViewPagerAdapter(views);
		viewPager.setAdapter(viewpager_Adapter);

		for (int i = 0; i < viewNum; i++) {
			linear_btn[i] = (RelativeLayout) findViewById(linear_id[i]);
			linear_btn[i].setOnClickListener(this);
		}
		// Measuring with 0 specs (unspecified) gives the tab's natural width before layout has
		// run.
		linear_btn[0].measure(0, 0);
		btnWidth = linear_btn[0].getMeasuredWidth();
		moveBackground = new ImageView(this);
		this.addContentView(moveBackground, new ViewGroup.LayoutParams(btnWidth,
				(int) (46 * screenDensity)));
		moveBackground.setBackgroundResource(R.drawable.btm_selectitem_move);
		// An alpha of 0 leaves the added background view invisible.
		moveBackground.getBackground().setAlpha(0);

		imgTab1 = (ImageView) findViewById(R.id.img_tab1);
		imgTab2 = (ImageView) findViewById(R.id.img_tab2);
		imgTab3 = (ImageView) findViewById(R.id.img_tab3);
		imgTab4 = (ImageView) findViewById(R.id.img_tab4);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < viewNum; i++) {
			// A view that matches no tab id leaves toId unchanged, so the last clicked page is
			// selected again.
			if (v.getId() == linear_id[i]) {
				toId = i;
			}

		}
		viewPager.setCurrentItem(toId);

	}

	private void AddView(ArrayList<View> views) {
		final Intent intent1 = new Intent(Main2Activity.this,
				CustomerActivity.class);
		Intent intent2 = new Intent(Main2Activity.this,
				ForecastActivity.class);
		Intent intent3 = new Intent(Main2Activity.this,
				BuildingActivity.class);
		Intent intent4 = new Intent(Main2Activity.this, MyActivity.class);

		// The order of adding sets the page index: 0 Customer, 1 Forecast, 2 Building, 3 My.
		views.add(getLocalActivityManager().startActivity("Home", intent1)
				.getDecorView());
		views.add(getLocalActivityManager().startActivity("Detail", intent2)
				.getDecorView());
		views.add(getLocalActivityManager().startActivity("Health", intent3)
				.getDecorView());
		views.add(getLocalActivityManager().startActivity("More", intent4)
				.getDecorView());
		viewNum = 4;

	}

	private void setBtnImage(int img) {
		// All four icons are reset first; an index outside 0 to 3 leaves every tab unselected.
		imgTab1.setImageDrawable(getResources().getDrawable(
				R.drawable.tab1));
		imgTab2.setImageDrawable(getResources().getDrawable(
				R.drawable.tab2));
		imgTab3.setImageDrawable(getResources().getDrawable(
				R.drawable.tab3));
		imgTab4.setImageDrawable(getResources().getDrawable(
				R.drawable.tab4));

		switch (img) {
		case 0:
			imgTab1.setImageDrawable(getResources().getDrawable(
					R.drawable.tab1_select));
			break;
		case 1:
			imgTab2.setImageDrawable(getResources().getDrawable(
					R.drawable.tab2_select));
			break;
		case 2:
			imgTab3.setImageDrawable(getResources().getDrawable(
					R.drawable.tab3_select));
			break;
		case 3:
			imgTab4.setImageDrawable(getResources().getDrawable(
					R.drawable.tab4_select));
			break;
		default:
			break;
		}

	}

	public void showLogoutDlg() {
		AlertDialog dlg = new AlertDialog.Builder(Main2Activity.this).create();
		// The dialog is shown before its window content is replaced, so pop_logout takes the place
		// of the dialog's built-in layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.pop_logout);
		TextView tvPop = (TextView) window.findViewById(R.id.tv_pop);
		tvPop.setText("您已离线，请重新登录");
		Button okButton = (Button) window.findViewById(R.id.BtnOk);
		Button cancleButton = (Button) window.findViewById(R.id.BtnCancel);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// OK opens LoginActivity and closes this screen; Cancel only closes it.
				Intent intent = new Intent(Main2Activity.this,
						LoginActivity.class);
				startActivity(intent);
				Main2Activity.this.finish();
			}
		});
		cancleButton.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Main2Activity.this.finish();
			}
		});
	}

}
