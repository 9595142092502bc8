/*
 * Shows a navigation status bar with course and speed deviation readouts and a warning line, and
 * forwards taps on its more-warnings button to the hosting activity. onCreateView caches every
 * view, then calls setGreenIndicator before setFirstWarn, so the alarm flags exist before any
 * warning reads them. The host then pushes values through setCourseIndicator and
 * setSpeedIndicator. Every setter uses the cached views, so none may run before onCreateView.
 */
package cn.elnenix.mtnav;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elnenix.mtnav.alarm.NavAlarmParam;

public class NavBarFragment extends Fragment {

	LinearLayout courseLayout;
	LinearLayout speedLayout;
	LinearLayout iconLayout;
	TextView strPlanCourse;
	TextView strRelCourse;
	ImageView directionImg;
	TextView strPlanSpeed;
	TextView strRelSpeed;
	ImageView speednImg;
	ImageView warnImg;
	ImageView warnImg2;
	TextView firstWarnText;
	ImageView mMoreWarnBtn;
	
	/**
	 * These flags are set only by setGreenIndicator and read by setFirstWarn for non-empty
	 * warnings. They stay null until the first setGreenIndicator call.
	 */
	Boolean isCourseAlarm;
	Boolean isSpeedAlarm;


	/**
	 * A callback interface that all activities containing this fragment must
	 * implement.
	 */
	public interface OnNavBarInterface {
		/**
		 * Callback for when the "more warnings" toggle has been clicked.
		 */
		public void OnMoreWarns();
	}

	/**
	 * A dummy implementation of the {@link OnNavBarInterface} interface that
	 * does nothing. Used only when this fragment is not attached to an
	 * activity.
	 */
	private static OnNavBarInterface sDummyCallbacks = new OnNavBarInterface() {
		@Override
		public void OnMoreWarns() {
		}
	};

	/**
	 * The fragment's current callback object, which is notified when more
	 * warnings are requested.
	 */
	private OnNavBarInterface mCallbacks = sDummyCallbacks;


	/**
	 * Mandatory constructor for instantiating the fragment.
	 */
	public NavBarFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof OnNavBarInterface)) {
			throw new ClassCastException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (OnNavBarInterface) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.nav_bar_fragment, container, false);
		
		courseLayout = (LinearLayout) rootView.findViewById(R.id.direction_layout);
		speedLayout = (LinearLayout) rootView.findViewById(R.id.speed_layout);
		iconLayout   = (LinearLayout) rootView.findViewById(R.id.warnIcon_layout);

		strPlanCourse = (TextView) rootView.findViewById(R.id.plan_course_value);
		strRelCourse = (TextView) rootView.findViewById(R.id.rel_course_value);
		directionImg = (ImageView) rootView.findViewById(R.id.direction_img);

		strPlanSpeed = (TextView) rootView.findViewById(R.id.plan_speed_value);
		strRelSpeed     = (TextView) rootView.findViewById(R.id.rel_speed_value);
		speednImg      = (ImageView) rootView.findViewById(R.id.speed_img);

		warnImg = (ImageView) rootView.findViewById(R.id.warnIcon_img);
		warnImg2 = (ImageView) rootView.findViewById(R.id.warnIcon2_img);
		firstWarnText = (TextView) rootView.findViewById(R.id.first_warn_Title);
		mMoreWarnBtn  = (ImageView) rootView.findViewById(R.id.more_warn_toggle);
		mMoreWarnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Before attach or after detach this reaches the no-op dummy, so the tap is
				// ignored.
				mCallbacks.OnMoreWarns();
			}
		});
		
		setGreenIndicator(NavAlarmParam.IS_ALARM_PIANXIANG, NavAlarmParam.IS_ALARM_SUDU);
		setFirstWarn("");
		
		return rootView;
	}
	
	/**
	 * Null or empty text restores the green normal-status text and the static icon, and hides the
	 * second image. Any other text turns orange and starts an animation on an image chosen by the
	 * alarm flags.
	 */
	public void setFirstWarn(String strWarn){
		if (strWarn == null || strWarn.isEmpty()) {
			firstWarnText.setTextColor(getResources().getColor(R.color.green_nav));
			firstWarnText.setText("航行正常");
			warnImg.setBackgroundResource(R.drawable.ic_action_warning);
			warnImg2.setVisibility(View.GONE);
		} else {
			firstWarnText.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
			firstWarnText.setText(strWarn);
			// setGreenIndicator hid the icon layout when an alarm is enabled, so the second image
			// animates here. Its background must be an AnimationDrawable for this cast.
			if (isCourseAlarm || isSpeedAlarm) {
				warnImg2.setVisibility(View.VISIBLE);
				AnimationDrawable alarmAnimation = (AnimationDrawable) warnImg2
						.getBackground();
				alarmAnimation.start();
			} else {
				warnImg2.setVisibility(View.GONE);
				iconLayout.setVisibility(View.VISIBLE);
				// The alarming drawable must be an AnimationDrawable for the cast below. The
				// empty-warning branch swaps the static icon back.
				warnImg.setBackgroundResource(R.drawable.alarming);
				AnimationDrawable alarmAnimation = (AnimationDrawable) warnImg
						.getBackground();
				alarmAnimation.start();
			}
		}
	}
	
	/**
	 * Stores both flags for setFirstWarn and hides the warning icon layout if either alarm is
	 * enabled. The course and speed panels are each shown only when their own alarm is enabled.
	 * Both arguments are unboxed, so neither may be null.
	 */
	public void setGreenIndicator(Boolean bCourse, Boolean bSpeed) {
		isCourseAlarm = bCourse;
		isSpeedAlarm = bSpeed;
		
		if (bCourse || bSpeed) {
			iconLayout.setVisibility(View.GONE);
		} else {
			warnImg2.setVisibility(View.GONE);
			iconLayout.setVisibility(View.VISIBLE);
		}
		
		if (bCourse) {
			courseLayout.setVisibility(View.VISIBLE);
		} else {
			courseLayout.setVisibility(View.GONE);
		}

		if (bSpeed) {
			speedLayout.setVisibility(View.VISIBLE);
		} else {
			speedLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The planned value is shown as a magnitude while its sign picks the arrow. For example,
	 * planCourse -4 displays 4, turns the actual value orange when the course alarm is on, and
	 * selects the left arrow.
	 */
	public void setCourseIndicator(int relCourse, int planCourse) {
		strRelCourse.setText(Integer.toString(relCourse));
		strPlanCourse.setText(Integer.toString(Math.abs(planCourse)));
		// Colour changes only while the course alarm switch is on; otherwise the text keeps its
		// last colour.
		if (NavAlarmParam.IS_ALARM_PIANXIANG) {
			if (Math.abs(planCourse) >= 5) {
				strRelCourse.setTextColor(Color.RED);
			} else if (Math.abs(planCourse) >= 3) {
				strRelCourse.setTextColor(getResources().getColor(R.color.orange));
			} else {
				strRelCourse.setTextColor(Color.WHITE);
			}
		}

		// A deviation of at most 2 either way counts as on course. Beyond that, a positive value
		// means right and a negative one means left.
		if (Math.abs(planCourse) <= 2) {
			directionImg.setBackgroundResource(R.drawable.ic_action_forward);
		} else if (planCourse > 0) {
			directionImg.setBackgroundResource(R.drawable.ic_action_right);
		} else {
			directionImg.setBackgroundResource(R.drawable.ic_action_left);
		}
	}

	/**
	 * Colour and arrow follow planSpeed minus relSpeed, and the colour only changes while the
	 * speed alarm switch is on. Plan 10 and actual 7 give 3: red text and the up arrow. Plan 7 and
	 * actual 8 give -1: white text and the down arrow, as does a difference of zero.
	 */
	public void setSpeedIndicator(int relSpeed, int planSpeed) {
		strRelSpeed.setText(Integer.toString(relSpeed));
		strPlanSpeed.setText(Integer.toString(planSpeed));
		if (NavAlarmParam.IS_ALARM_SUDU) {
			if (Math.abs(planSpeed - relSpeed) >= 3) {
				strRelSpeed.setTextColor(Color.RED);
			} else if (Math.abs(planSpeed - relSpeed) >= 2) {
				strRelSpeed.setTextColor(getResources().getColor(R.color.orange));
			} else {
				strRelSpeed.setTextColor(Color.WHITE);
			}
		}

		if (planSpeed - relSpeed > 0) {
			speednImg.setBackgroundResource(R.drawable.ic_action_up);
		} else {
			speednImg.setBackgroundResource(R.drawable.ic_action_down);
		}
	}

}
