/*
 * Displays the cursor or turn-point position, with the distance and bearing from the last turn
 * point, as labelled text while a route is edited. Its three buttons forward to
 * MeasurementManager._instance to add the current point, remove the last point or save the new
 * route. onCreateView binds the views and finishes setting up the shared static number formats, so
 * it must run before either updateCursorInfo overload, since both write straight into those views.
 * The two overloads format identically: one takes a Position with a separate distance and course,
 * the other reads all four values from a CursorInfo.
 */
package cn.elnenix.mtnav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.route.CursorInfo;
import cn.elnenix.mtnav.route.MeasurementManager;

import java.text.DecimalFormat;

public class RouteEditFragment extends Fragment{

	/**
	 * The second subpattern replaces the minus sign with a hemisphere suffix, so -31.2 prints as
	 * "31.20000 S" once onCreateView has set five minimum fraction digits.
	 */
	private static final DecimalFormat latitudeformat = new DecimalFormat(
			"##.##### N;##.##### S");
	private static final DecimalFormat longitudeformat = new DecimalFormat(
			"###.##### E;###.##### W");
	private static final DecimalFormat courseformat = new DecimalFormat("0.0");
	private static final DecimalFormat disformat = new DecimalFormat("0.0");
	TextView turnPointLat, turnPointLon, disFromLastTurnPoint,
			courseFromLastTurnPoint;
	TextView addTurnPoint, deleteTurnPoint, finishRouteEdit;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.route_edit_fragment,
				container, false);
		turnPointLat = (TextView) rootView.findViewById(R.id.turnPoint_lat);
		turnPointLon = (TextView) rootView.findViewById(R.id.turnPoint_lon);
		disFromLastTurnPoint = (TextView) rootView
				.findViewById(R.id.dis_from_last_turnPoint);
		courseFromLastTurnPoint = (TextView) rootView
				.findViewById(R.id.course_from_last_turnPoint);
		addTurnPoint = (TextView) rootView.findViewById(R.id.add_turn_point);
		deleteTurnPoint = (TextView) rootView
				.findViewById(R.id.delete_turn_point);
		finishRouteEdit = (TextView) rootView
				.findViewById(R.id.finish_route_edit);

		addTurnPoint.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_action_new, 0, 0, 0);
		deleteTurnPoint.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_action_remove, 0, 0, 0);
		finishRouteEdit.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.ic_action_accept, 0, 0, 0);

		// The formats are static and shared by every instance, so these settings are reapplied on
		// each view creation; before that, the "#####" pattern allows as few as zero fraction
		// digits.
		latitudeformat.setMinimumFractionDigits(5);
		latitudeformat.setMaximumIntegerDigits(2);
		longitudeformat.setMinimumFractionDigits(5);
		longitudeformat.setMaximumIntegerDigits(3);

		addTurnPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeasurementManager._instance.saveCurrentPoint();
			}

		});

		deleteTurnPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeasurementManager._instance.removeLastPoint();
			}

		});

		finishRouteEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MeasurementManager._instance.saveNewRoute();
			}

		});
		return rootView;
	}
	
	public void updateCursorInfo(Position pos, float dis, float course) {
		// A null position leaves both coordinates at zero, which the checks below print as "0".
		double lat = 0.0, lon = 0.0;
		if (pos != null) {
			lat = pos.getLat().toDegrees();
			lon = pos.getLon().toDegrees();
		}
		// Values under 1000 are shown as whole metres with the sign dropped, e.g. 850.7 gives "850
		// M" and -20 gives "20 M", while 1234 gives "1.2 KM".
		disFromLastTurnPoint.setText("距离："
				+ (dis < 1000 ? Math.abs((int) dis) + " M"
						: disformat.format(Math.abs(dis / 1000.0f)) + " KM"));
		turnPointLon.setText("经度："
				+ (Math.abs(lon) < 0.00001 ? "0" : longitudeformat.format(lon)));
		turnPointLat.setText("纬度："
				+ (Math.abs(lat) < 0.00001 ? "0" : latitudeformat.format(lat)));
		// Any course below 0.00001, negative ones included, prints as "0".
		courseFromLastTurnPoint.setText("方位："
				+ (course < 0.00001 ? "0" : courseformat.format(course)) + "°");
	}
	
	public void updateCursorInfo(CursorInfo cursor) {
		double lat = cursor.getLat();
		double lon = cursor.getLon();
		double dis = cursor.getDistance();
		double course = cursor.getCourse();
		// Same thresholds and output as the other overload, but computed in double.
		disFromLastTurnPoint.setText("距离："
				+ (dis < 1000 ? Math.abs((int) dis) + " M"
						: disformat.format(Math.abs(dis / 1000.0)) + " KM"));
		turnPointLon.setText("经度："
				+ (Math.abs(lon) < 0.00001 ? "0" : longitudeformat.format(lon)));
		turnPointLat.setText("纬度："
				+ (Math.abs(lat) < 0.00001 ? "0" : latitudeformat.format(lat)));
		courseFromLastTurnPoint.setText("方位："
				+ (course < 0.00001 ? "0" : courseformat.format(course)) + "°");
	}
}
