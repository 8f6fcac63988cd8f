// Stand-in for the simonvt NumberPicker: the platform android.widget.NumberPicker.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
	public NumberPicker(Context context) {
		super(context);
	}

	// 调用方不设范围就直接setValue(年/月/日)，所以范围放开
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxValue(Integer.MAX_VALUE);
	}
}
