package com.telreza.fxb;

// PLACEHOLDER: its job arrives in its own step.
public class FullDatePickerPopupWindow extends android.widget.PopupWindow {
	public FullDatePickerPopupWindow(android.app.Activity context, android.view.View.OnClickListener listener, java.util.Map<String, Integer> dateMap) {
	}
}
