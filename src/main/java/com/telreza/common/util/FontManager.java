/*
 * Applies one shared typeface, loaded from assets, to whole view trees, and builds partly coloured
 * text. The typeface is cached in a static field and loaded through the application context, so it
 * is created once per process.
 */
package com.telreza.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 字体工具类：界面上的文字统一用 assets/fonts/STXIHEI.TTF
 */
public class FontManager {
	private static Typeface sTypeface;

	public static void changeFonts(Activity activity) {
		changeFonts(activity.findViewById(android.R.id.content), activity);
	}

	public static void changeFonts(View root, Context context) {
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(),
					"fonts/STXIHEI.TTF");
		}
		changeFonts(root, context, sTypeface);
	}

	/**
	 * 递归设置root及其下所有TextView（含Button、EditText）的字体，保留粗体等样式
	 */
	public static void changeFonts(View root, Context context, Typeface tf) {
		if (root instanceof TextView) {
			TextView tv = (TextView) root;
			// A view with no typeface yet gets NORMAL instead of a style read from null.
			tv.setTypeface(tf, tv.getTypeface() == null ? Typeface.NORMAL : tv.getTypeface().getStyle());
		} else if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				changeFonts(group.getChildAt(i), context, tf);
			}
		}
	}

	/**
	 * 文字中[start,end)部分设为color色
	 */
	public static CharSequence setPartTextColor(String text, int start, int end, int color) {
		SpannableString span = new SpannableString(text);
		// start and end must lie within text; for example, ("abcd", 1, 3) colours "bc".
		// EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text inserted at either edge.
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
