/*
 * Draws the circular image from CircularImageView, then strokes a white ring 2 dp wide over its
 * edge.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * 带白色边框的圆形头像
 */
public class CircleImageViewB extends CircularImageView {
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageViewB(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Half of the stroke lies outside the path, so the radius shrinks by that half to keep the
		// ring inside the view.
		float r = Math.min(getWidth(), getHeight()) / 2f - borderPaint.getStrokeWidth() / 2;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, borderPaint);
	}
}
