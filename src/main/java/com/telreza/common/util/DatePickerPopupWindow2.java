/*
 * Puts a date-and-time wheel into an existing layout instead of opening its own window. getTime
 * reads the wheel's current selection.
 */
package com.telreza.common.util;

import android.app.Activity;
import android.view.View;

import com.homelink.kxd.R;
import com.widget.time.WheelMain;

import java.util.Map;

/**
 * 在已有弹出框的 R.id.layout_timepicker 中放入日期时间选择器，初始值为 dateMap 的 y1,m1(1-12),d1,h1,min1
 */
public class DatePickerPopupWindow2 {
	private WheelMain wheelMain;

	public DatePickerPopupWindow2(Activity context, Map<String, Integer> dateMap, View parentView) {
		wheelMain = new WheelMain(parentView.findViewById(R.id.layout_timepicker), true);
		// dateMap needs y1, m1, d1, h1 and min1, and the month is passed 0-based.
		wheelMain.initDateTimePicker(dateMap.get("y1"), dateMap.get("m1") - 1, dateMap.get("d1"),
				dateMap.get("h1"), dateMap.get("min1"));
	}

	/** 选中的时间，格式 yyyy-MM-dd HH:mm */
	public String getTime() {
		return wheelMain.getTime();
	}
}
