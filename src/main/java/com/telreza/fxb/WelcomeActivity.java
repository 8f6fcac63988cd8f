/*
 * Pages through three guide images. When the user reaches the last one, it shows a start button
 * that records the guide as seen, opens the main tabs and closes this screen.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.homelink.kxd.R;
import com.tabhost.frameworks.MainTabActivity;
import com.telreza.app.PushApplication;

/**
 * 首次启动的引导页，看完后进入主界面，以后启动不再显示
 */
public class WelcomeActivity extends Activity {

	private static final int[] GUIDE_PICS = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		final Button startButton = (Button) findViewById(R.id.btn_welcome_start);
		ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		// Pages are built on demand. Each ImageView is added to the container and returned as its
		// own key, which is why isViewFromObject compares by identity and destroyItem removes that
		// same object.
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return GUIDE_PICS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(WelcomeActivity.this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageView.setImageResource(GUIDE_PICS[position]);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// This fires only on page changes, so on the first page the button keeps whatever
		// visibility the layout gives it. INVISIBLE, unlike GONE, keeps the button's space in the
		// layout.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				startButton.setVisibility(position == GUIDE_PICS.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushApplication.getInstance().getSpUtil().setGuideTag(true);
				startActivity(new Intent(WelcomeActivity.this, MainTabActivity.class));
				// finish() removes the guide from the back stack, so pressing Back in the main
				// tabs does not return here.
				finish();
			}
		});
	}
}
