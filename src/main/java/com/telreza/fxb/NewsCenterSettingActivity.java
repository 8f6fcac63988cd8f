/*
 * Edits the push-notification settings: an on/off toggle and a start and end time, which are
 * loaded from and saved to the application's SharePreferenceUtil. The time fields accept no
 * typing. When a field is tapped, showDatePopWin records in timeFlag which field it was, seeds
 * dateMap from that field's "HH:mm" text, and opens a FullDatePickerPopupWindow. That popup's
 * buttons call back into onTimeClickListener, which writes the chosen hour and minute into the
 * field timeFlag names. The right-hand button stores all three values and closes the screen.
 */
package com.telreza.fxb;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.telreza.app.PushApplication;
import com.telreza.common.util.FontManager;
import com.telreza.common.util.SharePreferenceUtil;
import com.homelink.kxd.R;
import com.widget.time.JudgeDate;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class NewsCenterSettingActivity extends BaseActivity {
	public static final String TAG = NewsCenterSettingActivity.class.getSimpleName();

	/**
	 * The pattern showDatePopWin uses to parse the field text after prefixing it with a fixed
	 * date, so only the hour and minute matter.
	 */
	private static final String simpleDateFormat = "yyyy-MM-dd HH:mm";
	private Calendar c = Calendar.getInstance();
	private FullDatePickerPopupWindow dateWindow;
	private Map<String, Integer> dateMap = new HashMap<String, Integer>();
	DateFormat dateFormat = new SimpleDateFormat(simpleDateFormat);

	EditText startEditText;
	EditText endEditText;
	ToggleButton toggleBtn;
	/**
	 * Set by showDatePopWin before the popup opens, and read when the popup's "choose" button
	 * fires to decide which field receives the time.
	 */
	private int timeFlag;// 0:起始时间弹出框 1:结束时间弹出框

	/**
	 * Opens a 24-hour TimePickerDialog starting at the current time and writes the picked hour and
	 * minute into the tapped field, choosing the start field by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			c.setTimeInMillis(System.currentTimeMillis());
			int mHour = c.get(Calendar.HOUR_OF_DAY);
			int mMinute = c.get(Calendar.MINUTE);
			TimePickerDialog timePickerDialog = new TimePickerDialog(NewsCenterSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					c.setTimeInMillis(System.currentTimeMillis());
					c.set(Calendar.HOUR_OF_DAY, hourOfDay);
					c.set(Calendar.MINUTE, minute);
					c.set(Calendar.SECOND, 0);// 设置秒为0
					c.set(Calendar.MILLISECOND, 0);// 毫秒置零
					if (v.getId() == R.id.et_start) {
						startEditText.setText(hourOfDay + ":" + minute);
					} else {
						endEditText.setText(hourOfDay + ":" + minute);
					}
				}
			}, mHour, mMinute, true);
			timePickerDialog.show();
		}
	};

	private View.OnClickListener onTimeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:
				if (dateWindow != null && dateWindow.isShowing()) {
					dateWindow.dismiss();
				}
				break;
			case R.id.choose:
				if (dateWindow != null && dateWindow.isShowing()) {
					dateWindow.dismiss();
				}
				// The "choose" button carries the popup's selected values as a map in its tag.
				// Only h1 and min1 are used here, zero-padded, e.g. 9 and 5 become "09:05".
				dateMap = (HashMap<String, Integer>) v.getTag();
				int m1 = dateMap.get("m1");
				int d1 = dateMap.get("d1");
				int h1 = dateMap.get("h1");
				int min1 = dateMap.get("min1");
				if (timeFlag == 0) {
					startEditText.setText(format(h1) + ":" + format(min1));
				} else if (timeFlag == 1) {
					endEditText.setText(format(h1) + ":" + format(min1));
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_center_setting);
		initStatusStyle(R.color.common_btn_yellow);
		initView();
		initData();
		FontManager.changeFonts(this);
	}

	@Override
	void initView() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_main_title_bar);
		titleTextView.setText(getResources().getString(R.string.tv_newscenter));

		ImageButton btnLeft = (ImageButton) findViewById(R.id.imageBtn_left);
		PushApplication.setReturnIcon(this, btnLeft);

		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("保存");

		startEditText = (EditText) findViewById(R.id.et_start);
		endEditText = (EditText) findViewById(R.id.et_end);
		// TYPE_NULL stops the soft keyboard, so these fields change only through the time popup.
		startEditText.setInputType(InputType.TYPE_NULL);
		endEditText.setInputType(InputType.TYPE_NULL);
		toggleBtn = (ToggleButton) findViewById(R.id.toggleButton1);
	}

	@Override
	void initData() {
		SharePreferenceUtil util = PushApplication.getInstance().getSpUtil();
		toggleBtn.setChecked(util.getPushToggle());
		startEditText.setText(util.getPushStartTime());
		endEditText.setText(util.getPushEndTime());
	}

	public void onLeftButton(View view) {
		finish();
	}

	@SuppressLint("NewApi")
	public void onRightSettingButton(View view) {
		SharePreferenceUtil util = PushApplication.getInstance().getSpUtil();
		util.setPushTimeAndToggle(toggleBtn.isChecked(), startEditText.getText().toString(), endEditText.getText().toString());
		finish();
	}

	/**
	 * The prefix turns a stored time such as "22:30" into a full date-time that dateFormat can
	 * parse. If the text is empty or not valid for the pattern, the calendar keeps the current
	 * time, and the popup opens at now.
	 */
	public void showDatePopWin(View v) {
		switch (v.getId()) {
		case R.id.et_start:
			timeFlag = 0;
			break;
		case R.id.et_end:
			timeFlag = 1;
			break;
		}
		EditText textView = (EditText) v;
		String time = textView.getText().toString();
		Calendar calendar = Calendar.getInstance();// 获取当前时间
		time = "2015-05-01 " + time;
		if (JudgeDate.isDate(time, simpleDateFormat)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		dateMap.put("y1", calendar.get(Calendar.YEAR));
		// Calendar.MONTH is zero-based, so 1 is added to store a human month number (January as
		// 1).
		dateMap.put("m1", calendar.get(Calendar.MONTH) + 1);
		dateMap.put("d1", calendar.get(Calendar.DAY_OF_MONTH));
		dateMap.put("h1", calendar.get(Calendar.HOUR_OF_DAY));
		dateMap.put("min1", calendar.get(Calendar.MINUTE));
		// 实例化FullDatePickerPopupWindow
		dateWindow = new FullDatePickerPopupWindow(NewsCenterSettingActivity.this, onTimeClickListener, dateMap);
		// 显示窗口
		// 设置layout在PopupWindow中显示的位置
		dateWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Pads single-digit values to two characters, e.g. 7 becomes "07" and 12 stays "12".
	 */
	private String format(int v) {
		return (v < 10 ? ("0" + v) : (v + ""));
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
