/*
 * Shows toasts of short, long or caller-chosen length. Each call creates a new toast, so quick
 * repeated calls queue up.
 */
package com.telreza.common.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class T {
	public static void showShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void show(Context context, String message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
