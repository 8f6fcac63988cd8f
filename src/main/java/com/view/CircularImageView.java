/*
 * Lets ImageView draw normally into an offscreen bitmap the size of the view, then paints that
 * bitmap through a shader into the largest circle that fits, leaving the corners clear. A new
 * bitmap is created on every draw. Nothing is drawn while there is no drawable or the view has no
 * size.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：把ImageView平常画出的图裁成内切圆
 */
public class CircularImageView extends ImageView {

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		super.onDraw(new Canvas(bitmap));
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
		// A hardware canvas records the bitmap and draws it later, so the bitmap may be recycled
		// only on a software canvas.
		if (!canvas.isHardwareAccelerated()) {
			bitmap.recycle();
		}
	}
}
