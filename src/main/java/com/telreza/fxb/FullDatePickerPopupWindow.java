/*
 * Shows a date picker and a 24-hour time picker in a full-width, focusable popup, seeded from a
 * map of integers. The confirm button copies the current picker values into a new map, sets that
 * map as its own tag and then calls the same listener the cancel button uses. The caller can tell
 * the two buttons apart by view id, or by whether a tag is present.
 */
package com.telreza.fxb;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.homelink.kxd.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择日期和时间的弹出窗。dateMap 的 y1,m1(1-12),d1,h1,min1 为初始值；
 * 点取消(R.id.cancel)直接交给 itemsOnClick，点确定(R.id.choose)时选中的值以同样的键放在按钮的tag上，再交给 itemsOnClick。
 */
public class FullDatePickerPopupWindow extends PopupWindow {

	public FullDatePickerPopupWindow(Activity context, final View.OnClickListener itemsOnClick,
			Map<String, Integer> dateMap) {
		super(context.getLayoutInflater().inflate(R.layout.x_full_date_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final DatePicker datePicker = (DatePicker) getContentView().findViewById(R.id.x_dp_full_date);
		final TimePicker timePicker = (TimePicker) getContentView().findViewById(R.id.x_tp_full_time);
		timePicker.setIs24HourView(true);
		// DatePicker months run from 0 to 11, while the map holds 1 to 12. So m1 = 3 becomes month
		// index 2 here and is turned back into 3 on confirm. All five keys must be present,
		// because each Integer is unboxed.
		datePicker.updateDate(dateMap.get("y1"), dateMap.get("m1") - 1, dateMap.get("d1"));
		timePicker.setCurrentHour(dateMap.get("h1"));
		timePicker.setCurrentMinute(dateMap.get("min1"));
		getContentView().findViewById(R.id.cancel).setOnClickListener(itemsOnClick);
		getContentView().findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("y1", datePicker.getYear());
				map.put("m1", datePicker.getMonth() + 1);
				map.put("d1", datePicker.getDayOfMonth());
				map.put("h1", timePicker.getCurrentHour());
				map.put("min1", timePicker.getCurrentMinute());
				v.setTag(map);
				itemsOnClick.onClick(v);
			}
		});
		// Colour 0 is fully transparent, so only the inflated layout's own background is visible.
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
