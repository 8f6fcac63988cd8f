/*
 * Converts dp values to pixels.
 */
package com.telreza.common.util;

import android.content.res.Resources;

/**
 * 单位转换工具类
 */
public class DensityUtil {
	/** dp转px */
	public static int dip2px(int dpValue) {
		// Adding 0.5 before truncating rounds the result; for example, 3dp at density 1.5 gives 5.
		return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
