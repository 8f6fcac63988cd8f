/*
 * Lets a Gallery scroll sideways inside a ViewPager by asking the pager not to intercept touches.
 * Until setmPager is called it behaves as a plain Gallery.
 */
package com.telreza.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 放在ViewPager里的Gallery：触摸期间不让ViewPager拦截横向滑动
 */
public class GalleryInViewPager extends Gallery {
	private ViewPager mPager;

	public GalleryInViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmPager(ViewPager pager) {
		mPager = pager;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			// ViewGroup clears this flag on every new ACTION_DOWN, so it is set again for each
			// event, including the down.
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
