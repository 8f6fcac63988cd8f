/*
 * Returns true when a SimpleDateFormat with the pattern parses a date from the start of the
 * string, and false on ParseException.
 */
package com.widget.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {
	public static boolean isDate(String date, String pattern) {
		try {
			new SimpleDateFormat(pattern).parse(date);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
