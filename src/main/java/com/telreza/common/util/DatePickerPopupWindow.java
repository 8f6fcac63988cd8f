/*
 * Single-date version of the range popup. The picker starts at dateMap's date, or at the picker's
 * default when dateMap is null. The OK button passes the chosen date to itemsOnClick on the
 * clicked view's tag.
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
 * 选择日期的弹出窗。dateMap 的 y1,m1(1-12),d1 为初始日期，为null时是今天；
 * 点确定(R.id.btn_dp2_ok)时，选中的日期以同样的键放在按钮的tag上，再交给 itemsOnClick。
 */
public class DatePickerPopupWindow extends PopupWindow {

	public DatePickerPopupWindow(Activity context, final View.OnClickListener itemsOnClick,
			Map<String, Integer> dateMap) {
		super(context.getLayoutInflater().inflate(R.layout.x_date_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final DatePicker datePicker = (DatePicker) getContentView().findViewById(R.id.x_dp_date);
		if (dateMap != null) {
			// When dateMap is given, y1, m1 and d1 must all be present. m1 runs 1-12 and is
			// shifted to the picker's 0-based month.
			datePicker.updateDate(dateMap.get("y1"), dateMap.get("m1") - 1, dateMap.get("d1"));
		}
		getContentView().findViewById(R.id.btn_dp2_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("y1", datePicker.getYear());
				// Converted back to a 1-12 month, the same form as the input.
				map.put("m1", datePicker.getMonth() + 1);
				map.put("d1", datePicker.getDayOfMonth());
				v.setTag(map);
				itemsOnClick.onClick(v);
			}
		});
		// 有背景时点击窗外或返回键可关闭
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
