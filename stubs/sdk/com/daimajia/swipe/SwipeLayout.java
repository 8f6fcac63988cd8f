// Stand-in for the daimajia SwipeLayout: a FrameLayout whose first child is the bottom view and second the surface; open() slides the surface aside to show the bottom view.
package com.daimajia.swipe;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
	public enum Status {
		Open, Close
	}

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);

		void onClose(SwipeLayout layout);
	}

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
	private Status status = Status.Close;

	public SwipeLayout(Context context) {
		super(context);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(INVISIBLE);
		}
	}

	public void addSwipeListener(SwipeListener l) {
		listeners.add(l);
	}

	// Swipe and double-tap gestures are not tracked by this stand-in: rows open through open().
	public void setOnDoubleClickListener(DoubleClickListener l) {
	}

	public Status getOpenStatus() {
		return status;
	}

	/**
	 * The surface jumps straight to the open position here, while daimajia's open() animates it
	 * sliding aside.
	 */
	public void open() {
		show(Status.Open);
	}

	public void close() {
		show(Status.Close);
	}

	private void show(Status to) {
		if (status == to || getChildCount() < 2) {
			return;
		}
		status = to;
		View bottom = getChildAt(0);
		bottom.setVisibility(to == Status.Open ? VISIBLE : INVISIBLE);
		getChildAt(1).setTranslationX(to == Status.Open ? -bottom.getWidth() : 0);
		for (SwipeListener l : new ArrayList<SwipeListener>(listeners)) {
			if (to == Status.Open) {
				l.onOpen(this);
			} else {
				l.onClose(this);
			}
		}
	}
}
