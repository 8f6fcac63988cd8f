/*
 * Bitmap helpers: scaling, sampled decoding to save memory, and drawing a red badge dot on a copy
 * of an icon.
 */
package com.telreza.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具类
 */
public class ImageUtil {

	/** 缩放图片到 w x h */
	public static Bitmap zoomPic(Bitmap bitmap, int w, int h) {
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** 缩放Drawable到 w x h */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Rect old = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		// The drawable's previous bounds are restored so its other users still draw it at their
		// own size.
		drawable.setBounds(old);
		return new BitmapDrawable(bitmap);
	}

	/** 按所需大小取样读取图片文件 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Doubles the sample size while the halved image still covers the requested size. For
		// example, a 4000x3000 image asked for at 1000x700 stops at 4, giving 1000x750.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 在图标右上角画一个红点，表示有新消息 */
	public static Bitmap generatorContactCountIcon(Context context, Bitmap icon) {
		// Drawing on a mutable copy leaves the given icon untouched.
		Bitmap bitmap = icon.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		// The dot's radius is one sixth of the width. Its centre sits one radius in from the top
		// and right edges, so the dot touches both.
		float r = bitmap.getWidth() / 6f;
		new Canvas(bitmap).drawCircle(bitmap.getWidth() - r, r, r, paint);
		return bitmap;
	}

	public static Bitmap getResIcon(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
