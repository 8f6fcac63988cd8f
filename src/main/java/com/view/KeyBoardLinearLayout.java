/*
 * Reports keyboard state from height changes alone, so it relies on the window resizing when the
 * keyboard opens.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根据自身高度变化判断软键盘弹出（变矮，报1）或收起（变高，报0）
 */
public class KeyBoardLinearLayout extends LinearLayout {
	private KeyBoardStateListener mListener;

	public KeyBoardLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKeyBoardStateListener(KeyBoardStateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, which is skipped. For example, a change from 1800 to 1000
		// reports 1, and a change back to 1800 reports 0.
		if (mListener != null && oldh != 0 && h != oldh) {
			mListener.stateChange(h < oldh ? 1 : 0);
		}
	}

	public interface KeyBoardStateListener {
		void stateChange(int state);
	}
}
