/*
 * Stand-in for the DateSlider library (com.googlecode.android.widgets.DateSlider), which no package registry
 * serves: a dialog that picks a time, with only the members the app calls. Its layouts are the app's
 * water_timepicker_* (ids dateSlider*); the picking rows are added by the subclass (DateTimeSlider).
 */
package com.googlecode.android.widgets.DateSlider;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

import java.util.Calendar;

public class DateSlider extends Dialog {

	/** Told the picked time when the user confirms. */
	public interface OnDateSetListener {
		public void onDateSet(DateSlider view, Calendar selectedDate);
	}

	protected final OnDateSetListener onDateSetListener;
	protected final Calendar mTime;
	private TextView titleText;

	public DateSlider(Context context, OnDateSetListener l, Calendar initialTime) {
		super(context);
		onDateSetListener = l;
		mTime = (Calendar) initialTime.clone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.water_timepicker_datetimeslider);
		titleText = (TextView) findViewById(R.id.dateSliderTitleText);
		addPickers((LinearLayout) findViewById(R.id.dateSliderContainer));
		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDateSetListener != null) {
					onDateSetListener.onDateSet(DateSlider.this, (Calendar) mTime.clone());
				}
				dismiss();
			}
		});
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		updateTitle();
	}

	/** Adds the views that change mTime; each change calls updateTitle. */
	protected void addPickers(LinearLayout container) {
	}

	protected void updateTitle() {
		titleText.setText(String.format("%s: %tF %<tR", getContext().getString(R.string.dateSliderTitle), mTime));
	}
}
