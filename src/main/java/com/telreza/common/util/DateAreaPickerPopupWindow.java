/*
 * A focusable, full-width popup with two date pickers for a start date and an end date. It is
 * filled from dateMap and reports back through the OK button's tag. The caller's listener reads
 * the map with v.getTag() and decides whether to dismiss; this class never dismisses itself.
 */
package com.telreza.common.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.homelink.kxd.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 选择起止日期的弹出窗。dateMap 的 y1,m1,d1 为开始日期，y2,m2,d2 为结束日期（月为1-12）；
 * 点确定(R.id.btn_dp_ok)时，选中的日期以同样的键放在按钮的tag上，再交给 itemsOnClick。
 */
public class DateAreaPickerPopupWindow extends PopupWindow {

	public DateAreaPickerPopupWindow(Activity context, final View.OnClickListener itemsOnClick,
			Map<String, Integer> dateMap) {
		super(context.getLayoutInflater().inflate(R.layout.x_date_area_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final DatePicker start = (DatePicker) getContentView().findViewById(R.id.x_dp_start);
		final DatePicker end = (DatePicker) getContentView().findViewById(R.id.x_dp_end);
		// DatePicker months are 0-based, so month 6 in the map becomes picker month 5. All six
		// keys must be present, or unboxing a null value throws.
		start.updateDate(dateMap.get("y1"), dateMap.get("m1") - 1, dateMap.get("d1"));
		end.updateDate(dateMap.get("y2"), dateMap.get("m2") - 1, dateMap.get("d2"));
		getContentView().findViewById(R.id.btn_dp_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("y1", start.getYear());
				// Adds 1 back so the result uses the same 1-12 months as the input map.
				map.put("m1", start.getMonth() + 1);
				map.put("d1", start.getDayOfMonth());
				map.put("y2", end.getYear());
				map.put("m2", end.getMonth() + 1);
				map.put("d2", end.getDayOfMonth());
				v.setTag(map);
				itemsOnClick.onClick(v);
			}
		});
		// A background must be set for taps outside the popup and the back key to close it; colour
		// 0 keeps that background fully transparent.
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
