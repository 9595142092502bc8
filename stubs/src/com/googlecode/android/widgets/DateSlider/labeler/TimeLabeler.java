/*
 * Stand-in for the DateSlider library's TimeLabeler (com.googlecode.android.widgets.DateSlider.labeler), which
 * no package registry serves: only the minute step the app reads.
 */
package com.googlecode.android.widgets.DateSlider.labeler;

public class TimeLabeler {
	/** Minutes between two choices of the minute picker. */
	public static final int MINUTEINTERVAL = 5;
}
