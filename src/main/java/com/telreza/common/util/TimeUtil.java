/*
 * Formats and parses times with SimpleDateFormat in the default time zone. Each call builds a new
 * formatter, so calls from different threads never share one.
 */
package com.telreza.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {

	private static String format(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 文件名用的时间，如 20150601093005 */
	public static String getTime2(long time) {
		return format(time, "yyyyMMddHHmmss");
	}

	/** 日期，如 2015-06-01 */
	public static String getTime3(long time) {
		return format(time, "yyyy-MM-dd");
	}

	/** 日期时间，如 2015-06-01 09:30 */
	public static String getTime4(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** 跟进时间 */
	public static String getFollowUpDate(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** 消息时间 */
	public static String getDate(long time) {
		return format(time, "yyyy-MM-dd HH:mm");
	}

	/** 时分，如 09:30 */
	public static String getHourAndMin(long time) {
		return format(time, "HH:mm");
	}

	/** 去掉秒和毫秒，精确到分钟 */
	public static long getMinSecondTime(long time) {
		// Integer division drops everything below a whole minute; for example, 125000 ms becomes
		// 120000.
		return time / 60000 * 60000;
	}

	/** "HH:mm" 转为整数 HHmm，如 "09:30" 得 930 */
	public static int convertHHmm2Int(String time) {
		// Leading zeros disappear, so "09:30" and "9:30" both give 930. A non-numeric string
		// throws NumberFormatException.
		return Integer.parseInt(time.replace(":", ""));
	}

	/** 按格式解析时间，得毫秒数；解析失败为0 */
	public static long convertFormatTimeToTimeMillis(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			L.e("TimeUtil", e.toString());
			// 0 is the epoch, so callers cannot tell a failed parse apart from that instant.
			return 0;
		}
	}
}
