/*
 * Builds a focusable PopupWindow from the birthday layout and fills four NumberPickers from a
 * parsed date or the current time. Changing the year or the month recomputes the day maximum,
 * which trims the day when needed. getDates writes the current values back in the same pattern the
 * constructor parses, so its result can be passed in again.
 */
package com.renvovik.oppein.widget.datepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.renvovik.oppein.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 从底部弹出的年、月、日、时选择框。取消(bir_cancel)和确定(bir_submit)按钮在布局里
 * 用 android:onClick="signLeaveClick" 交给弹出它的 Activity 处理, 所以要传 Activity。
 * 它包着一个 PopupWindow 而不继承它: 调用处把泛型的 findViewById 结果传给 showAtLocation,
 * 在编译所用的 android-all 里与 PopupWindow 隐藏的 showAtLocation(IBinder, ...) 有歧义。
 */
public class SelectBirthday {

	private final PopupWindow window;

	private static final String FORMAT = "yyyy-MM-dd HH";

	private NumberPicker year;
	private NumberPicker month;
	private NumberPicker day;
	private NumberPicker hour;

	/** date 为 "yyyy-MM-dd HH" 时从这个时间开始选, 否则从现在开始 */
	public SelectBirthday(Context context, String date) {
		View view = LayoutInflater.from(context).inflate(R.layout.birthday, null);
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		// The hour picker is found by its tag, not by an id like the other three.
		hour = (NumberPicker) view.findViewWithTag("hour");
		// The last argument makes the window focusable, so the pickers can take input and touches
		// outside can dismiss it.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Calendar c = Calendar.getInstance();
		try {
			// When parsing fails the calendar keeps the current time, so the pickers start from
			// now.
			c.setTime(new SimpleDateFormat(FORMAT, Locale.US).parse(date));
		} catch (ParseException e) {
			// 没有填过时间: 从现在开始
		}
		year.setMinValue(1900);
		year.setMaxValue(2100);
		year.setValue(c.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(c.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		// The day maximum must exist before setValue, since a NumberPicker keeps its value inside
		// its current range.
		updateDayMax();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		hour.setMinValue(0);
		hour.setMaxValue(23);
		hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		// Only year and month listen, because the day limit depends on them alone; moving from
		// January 31 to February 2023 lowers the maximum to 28 and the day with it.
		NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayMax();
			}
		};
		year.setOnValueChangedListener(onChange);
		month.setOnValueChangedListener(onChange);
	}

	/** 按选中的年月限定日的最大值 */
	private void updateDayMax() {
		Calendar c = Calendar.getInstance();
		// clear() drops the time taken from now, and day 1 keeps set from rolling into the next
		// month; February 2024 then reports 29.
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}

	/** 选中的时间, 格式 "yyyy-MM-dd HH" */
	public String getDates() {
		// Fields are zero-padded to match FORMAT, for example "2024-02-09 07".
		return String.format(Locale.US, "%04d-%02d-%02d %02d", year.getValue(),
				month.getValue(), day.getValue(), hour.getValue());
	}
}
