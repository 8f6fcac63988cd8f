/*
 * Draws its text by hand so that it slides right to left across the view. init must run after the
 * text is set and before startScroll. Until init runs, the view draws as a normal TextView.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 滚动公告：文字从右侧进入、向左移出，循环滚动
 */
public class AutoScrollTextView extends TextView {
	private float textLength = 0f;
	private float viewWidth = 0f;
	private float step = 0f;
	private boolean isStarting = false;
	private Paint paint;
	private String text = "";

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 按当前文字与宽度（未布局时取屏宽）准备滚动
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		if (viewWidth == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(metrics);
			viewWidth = metrics.widthPixels;
		}
		step = 0f;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			super.onDraw(canvas);
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so this places the baseline where the text's box is vertically
		// centred.
		float y = (getHeight() - fm.ascent - fm.descent) / 2;
		// The x position starts at the right edge and moves 2 px left per frame. Calling
		// invalidate from onDraw requests the next frame.
		canvas.drawText(text, viewWidth - step, y, paint);
		if (isStarting) {
			step += 2f;
			// At this point the text's right end, viewWidth - step + textLength, is left of 0. For
			// example, with width 1080 and text length 500, the position resets once step passes
			// 1580.
			if (step > viewWidth + textLength) {
				step = 0f;
			}
			invalidate();
		}
	}
}
