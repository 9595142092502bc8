package cn.elnenix.mtnav;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.route.CursorInfo;

import java.text.DecimalFormat;

/**
 * A fragment showing the position, distance and bearing of the ERBL point.
 */
public class ERBLFragment extends Fragment {

	/**
	 * The positive;negative subpatterns turn the sign into a hemisphere suffix. -12.3 shows as
	 * "12.30000 S".
	 */
	private static final DecimalFormat latitudeformat = new DecimalFormat("##.##### N;##.##### S");
	private static final DecimalFormat longitudeformat = new DecimalFormat("###.##### E;###.##### W");
	private static final DecimalFormat courseformat = new DecimalFormat("0.0");
	private static final DecimalFormat disformat = new DecimalFormat("0.0");

	TextView erblLon;
	TextView erblLat;
	TextView erblDis;
	TextView erblCourse;
	TextView closeErbl;
	TextView erblOwnShip;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of erbl
	 * operations.
	 */
	public interface OnERBLInterface {
		/**
		 * Callback for when an erbl operation has been selected.
		 */
		public void OnERBLClose();
		/**
		 * Fired by the own-ship button.
		 */
		public void OnERBLOwnShip();
	}

	/**
	 * A dummy implementation of the {@link OnERBLInterface} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static OnERBLInterface sDummyCallbacks = new OnERBLInterface() {
		@Override
		public void OnERBLClose() {}

		@Override
		public void OnERBLOwnShip() {}
	};

	/**
	 * The fragment's current callback object, which is notified of erbl
	 * operation selection.
	 */
	private OnERBLInterface mCallbacks = sDummyCallbacks;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ERBLFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof OnERBLInterface)) {
			// Fails at attach rather than at the first click.
			throw new ClassCastException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (OnERBLInterface) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.erbl_fragment,container, false);
		erblLat = (TextView) rootView.findViewById(R.id.ERBL_Point_lat);
		erblLon = (TextView) rootView.findViewById(R.id.ERBL_Point_lon);
		erblDis = (TextView) rootView.findViewById(R.id.ERBL_dis);
		erblCourse = (TextView) rootView.findViewById(R.id.ERBL_course);
		closeErbl = (TextView) rootView.findViewById(R.id.ERBL_close);
		erblOwnShip = (TextView) rootView.findViewById(R.id.ERBL_own_ship);
		closeErbl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_remove,0,0,0);
		erblOwnShip.setText("本船");
		erblOwnShip.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_location_found,0,0,0);
		// These formats are static and shared by every instance, reconfigured on each view
		// creation. Five fraction digits pad, and the integer digit limit drops leading digits.
		latitudeformat.setMinimumFractionDigits(5);
		latitudeformat.setMaximumIntegerDigits(2);

		longitudeformat.setMinimumFractionDigits(5);
		longitudeformat.setMaximumIntegerDigits(3);
		closeErbl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mCallbacks.OnERBLClose();
			}			
		});
		
		erblOwnShip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mCallbacks.OnERBLOwnShip();
			}			
		});
		return rootView;
	}

	/**
	 * The views must exist, so call only after onCreateView. A null pos shows both coordinates as
	 * "0".
	 */
	public void updateCursorInfo(Position pos, float dis, float course) {
		double lat = 0;
		double lon = 0;
		if (pos != null) {
			lat = pos.getLat().toDegrees();
			lon = pos.getLon().toDegrees();
		}

		// Below 1000 shows whole metres; otherwise kilometres to one decimal, so 1234 shows "1.2
		// KM".
		erblDis.setText("距离："
				+ (dis < 1000 ? Math.abs((int) dis) + " M" : disformat
						.format(Math.abs(dis / 1000f)) + " KM"));
		// Values within 0.00001 of zero show "0" rather than "0.00000 E".
		erblLon.setText("经度："
				+ (Math.abs(lon) < 0.00001 ? "0" : longitudeformat.format(lon)));
		erblLat.setText("纬度："
				+ (Math.abs(lat) < 0.00001 ? "0" : latitudeformat.format(lat)));
		erblCourse.setText("方位："
				+ (course < 0.00001 ? "0" : courseformat.format(course))
				+ "°");
	}

	/**
	 * cursor must be non-null. Formatting matches the Position overload.
	 */
	public void updateCursorInfo(CursorInfo cursor) {
		double lat = cursor.getLat();
		double lon = cursor.getLon();
		double dis = cursor.getDistance();
		double course = cursor.getCourse();

		erblDis.setText("距离："
				+ (dis < 1000 ? Math.abs((int) dis) + " M" : disformat
						.format(Math.abs(dis / 1000)) + " KM"));
		erblLon.setText("经度："
				+ (Math.abs(lon) < 0.00001 ? "0" : longitudeformat.format(lon)));
		erblLat.setText("纬度："
				+ (Math.abs(lat) < 0.00001 ? "0" : latitudeformat.format(lat)));
		erblCourse.setText("方位："
				+ (course < 0.00001 ? "0" : courseformat.format(course))
				+ "°");
	}
	
	/**
	 * Keeps the labels and blanks only the values.
	 */
	public void clearCursorInfo(){
		erblDis.setText("距离：");
		erblLon.setText("经度：");
		erblLat.setText("纬度：");
		erblCourse.setText("方位：");
	}
}
