/*
 * Builds a centered row of NumberPicker wheels for year, month, day, hour and minute and inserts
 * it as the first child of the given view, which must be a ViewGroup or the cast fails. A change
 * of year or month recomputes the day wheel's maximum. initDateTimePicker sets all five values,
 * and getTime reads them back as one string.
 */
package com.widget.time;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * 年月日时分滚轮，放在view（一个ViewGroup）的最前面
 */
public class WheelMain {
	public int screenheight;
	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view, boolean hasTime) {
		LinearLayout row = new LinearLayout(view.getContext());
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		wv_year = addWheel(row, 1900, 2100);
		wv_month = addWheel(row, 1, 12);
		wv_day = addWheel(row, 1, 31);
		wv_hours = addWheel(row, 0, 23);
		wv_mins = addWheel(row, 0, 59);
		// Without time the hour and minute wheels are only hidden, so they still hold values that
		// getTime reads.
		if (!hasTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
		((ViewGroup) view).addView(row, 0);
	}

	private NumberPicker addWheel(LinearLayout row, int min, int max) {
		NumberPicker wheel = new NumberPicker(row.getContext());
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening the keyboard.
		wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		row.addView(wheel);
		return wheel;
	}

	/** 日的范围随年月变化 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// The month wheel is 1-12 but Calendar months are 0-11, hence the minus one; February
		// gives 29 in a leap year and 28 otherwise.
		calendar.set(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/** month为0-11，同Calendar.MONTH */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wv_year.setValue(year);
		// Shifts the 0-11 argument onto the 1-12 wheel.
		wv_month.setValue(month + 1);
		// The day maximum is updated first because setValue clamps to the current maximum: with a
		// stale maximum of 28, day 31 would become 28.
		updateDays();
		wv_day.setValue(day);
		wv_hours.setValue(hour);
		wv_mins.setValue(minute);
	}

	/** 选中的时间，格式 yyyy-MM-dd HH:mm */
	public String getTime() {
		// %02d pads to two digits, so month 3, day 7 and minute 5 print as 03, 07 and 05.
		return String.format("%d-%02d-%02d %02d:%02d", wv_year.getValue(), wv_month.getValue(),
				wv_day.getValue(), wv_hours.getValue(), wv_mins.getValue());
	}
}
