/*
 * Stand-in for the DateSlider library's DateTimeSlider (com.googlecode.android.widgets.DateSlider), which no
 * package registry serves: picks year, month, day, hour and minute (in steps of TimeLabeler.MINUTEINTERVAL)
 * with one NumberPicker each.
 */
package com.googlecode.android.widgets.DateSlider;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.googlecode.android.widgets.DateSlider.labeler.TimeLabeler;

import java.util.Calendar;

/**
 * Each picker writes its value into mTime through set, and showTime then pushes mTime back into
 * every picker and the title, so the day picker's maximum follows the chosen month.
 */
public class DateTimeSlider extends DateSlider {

	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
			Calendar.HOUR_OF_DAY, Calendar.MINUTE };
	private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];

	public DateTimeSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context, l, initialTime);
		// Rounds the starting minute down to the step: 37 becomes 35 with a step of 5.
		mTime.set(Calendar.MINUTE, mTime.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL * TimeLabeler.MINUTEINTERVAL);
		mTime.set(Calendar.SECOND, 0);
		mTime.set(Calendar.MILLISECOND, 0);
	}

	@Override
	protected void addPickers(LinearLayout container) {
		String[] minutes = new String[60 / TimeLabeler.MINUTEINTERVAL];
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d", i * TimeLabeler.MINUTEINTERVAL);
		}
		for (int i = 0; i < FIELDS.length; i++) {
			final int field = FIELDS[i];
			NumberPicker picker = new NumberPicker(getContext());
			if (field == Calendar.MINUTE) {
				picker.setMaxValue(minutes.length - 1);
				picker.setDisplayedValues(minutes);
			}
			picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					set(field, newVal);
				}
			});
			pickers[i] = picker;
			container.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showTime();
	}

	/** Puts a picker's value into mTime; a day past the end of a newly picked month becomes its last day. */
	private void set(int field, int value) {
		if (field == Calendar.MINUTE) {
			mTime.set(field, value * TimeLabeler.MINUTEINTERVAL);
		} else if (field == Calendar.DAY_OF_MONTH || field == Calendar.HOUR_OF_DAY) {
			mTime.set(field, value);
		} else {
			int day = mTime.get(Calendar.DAY_OF_MONTH);
			mTime.set(Calendar.DAY_OF_MONTH, 1);
			mTime.set(field, field == Calendar.MONTH ? value - 1 : value);
			mTime.set(Calendar.DAY_OF_MONTH, Math.min(day, mTime.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		showTime();
	}

	private void showTime() {
		int[][] ranges = { { 1970, 2100 }, { 1, 12 }, { 1, mTime.getActualMaximum(Calendar.DAY_OF_MONTH) },
				{ 0, 23 } };
		for (int i = 0; i < ranges.length; i++) {
			pickers[i].setMinValue(ranges[i][0]);
			pickers[i].setMaxValue(ranges[i][1]);
			pickers[i].setValue(mTime.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
		}
		pickers[4].setValue(mTime.get(Calendar.MINUTE) / TimeLabeler.MINUTEINTERVAL);
		updateTitle();
	}
}
