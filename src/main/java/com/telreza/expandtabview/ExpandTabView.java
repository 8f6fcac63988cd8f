/*
 * Lays out one equal-width ToggleButton per filter view and shows that view in a PopupWindow
 * dropped below the bar when its button is clicked. setValue fills two parallel lists, the buttons
 * and translucent containers wrapping each filter view, and every later call indexes both by the
 * same position. At most one popup is open at a time. selectPosition records which one; showPopup
 * checks its button and calls showMenu, and onDismiss unchecks it, calls hideMenu and resets the
 * position. Each filter view must implement ViewBaseAction, since both paths cast the container's
 * first child to it.
 */
package com.telreza.expandtabview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;

/**
 * 下拉筛选标签栏：每个筛选view对应一个标签，点标签在其下方弹出该view，再点或onPressBack收起
 */
public class ExpandTabView extends LinearLayout implements PopupWindow.OnDismissListener {
	/**
	 * Index i here and in mViewArray always belong to the same tab; both lists are cleared and
	 * refilled together in setValue.
	 */
	private ArrayList<ToggleButton> mToggleButtons = new ArrayList<ToggleButton>();
	private ArrayList<View> mViewArray = new ArrayList<View>();
	/**
	 * Replaced by a new window on every showPopup; the field is kept so onPressBack and the click
	 * handler can see whether one is still showing.
	 */
	private PopupWindow popupWindow;
	/**
	 * -1 means no popup is open; set in showPopup and reset in onDismiss.
	 */
	private int selectPosition = -1;

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * Builds one tab per filter view; may be called again to rebuild the tabs.
	 */
	public void setValue(ArrayList<String> textArray, ArrayList<View> viewArray) {
		// Closes any open popup before the lists are cleared, so onDismiss can still find the old
		// button and container at selectPosition.
		onPressBack();
		removeAllViews();
		mToggleButtons.clear();
		mViewArray.clear();
		// textArray is read at the same index, so it needs at least as many entries as viewArray.
		for (int i = 0; i < viewArray.size(); i++) {
			View view = viewArray.get(i);
			// A View can have only one parent; a view still inside an earlier container, for
			// example from a previous setValue call, must be detached before it is added below.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			// The container fills the whole popup, while the filter view wraps its content at the
			// top, so the rest shows the translucent background.
			RelativeLayout container = new RelativeLayout(getContext());
			container.setBackgroundColor(0x80000000);
			container.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			// 点击下方半透明区域收起
			container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onPressBack();
				}
			});
			// The container is stored rather than the filter view; showPopup and onDismiss reach
			// the filter view as its child 0.
			mViewArray.add(container);

			final int position = i;
			ToggleButton tButton = new ToggleButton(getContext());
			tButton.setBackgroundColor(0xffffffff);
			tButton.setTextColor(0xff333333);
			tButton.setTextSize(15);
			tButton.setSingleLine(true);
			tButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Read before onPressBack, because dismissing runs onDismiss and clears
					// selectPosition. With tab 1 open, clicking tab 1 gives open true and only
					// closes it; clicking tab 2 gives open false, closes tab 1 and then opens tab
					// 2.
					boolean open = popupWindow != null && popupWindow.isShowing() && selectPosition == position;
					onPressBack();
					if (!open) {
						showPopup(position);
					}
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the bar.
			addView(tButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			mToggleButtons.add(tButton);
			// Must run after the button is added to mToggleButtons, because setTitle looks it up
			// by position.
			setTitle(textArray.get(i), i);
		}
	}

	/**
	 * Expects a position that setValue created; the popup is anchored to the bar itself, so it
	 * opens just below it.
	 */
	private void showPopup(int position) {
		selectPosition = position;
		mToggleButtons.get(position).setChecked(true);
		View container = mViewArray.get(position);
		popupWindow = new PopupWindow(container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A transparent background, so only the container's own translucent colour shows.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// Registering this activity as the listener makes every way of closing the popup, whether
		// onPressBack, a tab click or the system, reset the tab state the same way.
		popupWindow.setOnDismissListener(this);
		popupWindow.showAsDropDown(this);
		((ViewBaseAction) ((ViewGroup) container).getChildAt(0)).showMenu();
	}

	@Override
	public void onDismiss() {
		// The guard keeps a second dismissal with nothing selected from indexing with -1.
		if (selectPosition >= 0) {
			mToggleButtons.get(selectPosition).setChecked(false);
			((ViewBaseAction) ((ViewGroup) mViewArray.get(selectPosition)).getChildAt(0)).hideMenu();
			selectPosition = -1;
		}
	}

	/**
	 * 收起弹出的筛选view
	 * 
	 * @return true if one was open
	 */
	public boolean onPressBack() {
		// The return value lets a caller consume the back key only when a popup was actually
		// closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			return true;
		}
		return false;
	}

	public void setTitle(String valueText, int position) {
		ToggleButton tButton = mToggleButtons.get(position);
		// Setting both on and off texts keeps the label unchanged when the checked state flips. A
		// position past the last tab throws IndexOutOfBoundsException.
		tButton.setTextOn(valueText);
		tButton.setTextOff(valueText);
		tButton.setText(valueText);
	}

	public String getTitle(int position) {
		return mToggleButtons.get(position).getText().toString();
	}
}
