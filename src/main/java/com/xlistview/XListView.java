/*
 * A ListView that grows its first row as a pull-down header and adds a footer row for loading
 * more. onTouchEvent turns finger movement into header height or footer bottom padding, and on
 * release either starts a refresh or load through IXListViewListener or snaps back. The caller
 * ends each phase with stopRefresh or stopLoadMore. The flags mPullRefreshing and mPullLoading
 * block a second start while one is running.
 */
package com.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 列表首行是下拉刷新的头部，setAdapter时在末尾加上加载更多的底部。
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this, so a 90-pixel drag changes header height or footer
	 * padding by 50 pixels.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Footer bottom padding, in pixels, that a release must exceed to start a load.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * -1 means no earlier position is known; it is reset whenever a gesture ends.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部：内容高度随下拉变化
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * 60dp in pixels: the height a release must exceed to refresh, and the height the header holds
	 * while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = dp(60);
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = newRow(context);
		mHeaderContent.setGravity(Gravity.CENTER);
		// newRow puts the progress bar at index 0 and the hint at index 1; these casts depend on
		// that order.
		mHeaderProgress = (ProgressBar) mHeaderContent.getChildAt(0);
		mHeaderHint = (TextView) mHeaderContent.getChildAt(1);
		mHeaderHint.setText("下拉刷新");
		// The header content starts at height 0, so the header row is invisible until pulled.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header);

		mFooterView = new LinearLayout(context);
		mFooterContent = newRow(context);
		mFooterContent.setMinimumHeight(dp(48));
		mFooterProgress = (ProgressBar) mFooterContent.getChildAt(0);
		mFooterHint = (TextView) mFooterContent.getChildAt(1);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mEnablePullLoad) {
					startLoadMore();
				}
			}
		});
		// Shows the footer content with its idle hint from the start.
		setPullLoadEnable(true);
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: at density 1.5, 60dp gives 90.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	private LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progress.setVisibility(View.GONE);
		row.addView(progress);
		TextView hint = new TextView(context);
		hint.setTextColor(0xff666666);
		hint.setPadding(dp(8), 0, 0, 0);
		row.addView(hint);
		return row;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在调用方自己的底部之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Collapsing the header also drops any partial pull.
		setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also clears a pending load, so the footer goes back to its idle hint and no spinner.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		// While refreshing the hint keeps its loading text; otherwise it shows the release prompt
		// only above mHeaderHeight.
		if (!mPullRefreshing) {
			mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void setFooterPull(int bottom) {
		bottom = Math.max(bottom, 0);
		mFooterContent.setPadding(0, 0, 0, bottom);
		mFooterHint.setText(bottom > PULL_LOAD_MORE_DELTA ? "松开载入更多" : "查看更多");
	}

	private void startLoadMore() {
		// Ignores a footer click or release while a load is already pending.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no known earlier position starts from itself, giving a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header is open its height alone keeps this branch, so an upward move
			// shrinks it again through a negative delta.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 第一行可见时下拉：放大头部
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				// Keeps the list at its top row while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterContent.getPaddingBottom() > 0 || deltaY < 0)) {
				// 最后一行可见时上拉：拉高底部
				setFooterPull((int) (mFooterContent.getPaddingBottom() - deltaY / OFFSET_RADIO));
			}
			break;
		// Any other action, such as up or cancel, ends the gesture.
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				// Released above the threshold: enter refreshing, hold the header at the threshold
				// height and notify; otherwise collapse it.
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderHint.setText("正在加载...");
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			if (mFooterContent.getPaddingBottom() > 0) {
				if (mFooterContent.getPaddingBottom() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer always snaps back, but setFooterPull resets the hint, so the loading
				// text is written again when a load started.
				setFooterPull(0);
				if (mPullLoading) {
					mFooterHint.setText("正在加载...");
				}
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and item clicks work.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once per release above the header threshold; call stopRefresh when done.
		 */
		public void onRefresh();

		/**
		 * Called after a footer click or a release past the footer threshold; call stopLoadMore
		 * when done.
		 */
		public void onLoadMore();
	}
}
