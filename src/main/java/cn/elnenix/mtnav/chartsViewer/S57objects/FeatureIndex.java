/*
 * Hit tests for a tapped point, with no state kept between calls. An area feature is tested by
 * turning its screen path into a Region clipped to the view. A line feature is tested by measuring
 * the shortest distance from the point to each of its segments that reaches the visible sector.
 */
package cn.elnenix.mtnav.chartsViewer.S57objects;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Region;

import cn.elnenix.mtnav.util.Distance;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

import java.util.List;

/**
 * Hit tests of a tapped point against feature geometry.
 */
public class FeatureIndex {

	/**
	 * Point in a filled screen path, within the view of the given size.
	 */
	public static boolean checkPointInPath(Path screenPath, Point screenPt, int viewW, int viewH) {
		Region region = new Region();
		// The path is clipped to the view rectangle, so a point outside the view never counts as
		// inside.
		region.setPath(screenPath, new Region(0, 0, viewW, viewH));
		return region.contains(screenPt.x, screenPt.y);
	}

	/**
	 * Distance in metres from pos to the nearest segment of the polyline that touches the visible
	 * sector; Double.MAX_VALUE when none does.
	 */
	public static double checkPointNearLine(List<ZMapPoint> poses, ZMapPoint pos, ZMapRect visibleSector) {
		double min = Double.MAX_VALUE;
		for (int i = 1; i < poses.size(); i++) {
			ZMapPoint a = poses.get(i - 1);
			ZMapPoint b = poses.get(i);
			// A segment whose bounding rectangle doesn't cross the visible sector is skipped, so
			// only lines the user can see can be hit.
			if (!visibleSector.cross(new ZMapRect(a, b)))
				continue;
			double dx = (double) b.getX() - a.getX();
			double dy = (double) b.getY() - a.getY();
			double len2 = dx * dx + dy * dy;
			// t is the projection of pos onto the segment, as a fraction of the segment's length;
			// a zero-length segment uses its start point.
			double t = len2 == 0 ? 0 : (((double) pos.getX() - a.getX()) * dx + ((double) pos.getY() - a.getY()) * dy) / len2;
			// Clamping t to 0..1 keeps the nearest point on the segment itself; for example t =
			// 1.4 becomes 1, which is the end point b.
			t = Math.max(0, Math.min(1, t));
			ZMapPoint near = new ZMapPoint((int) Math.round(a.getX() + t * dx), (int) Math.round(a.getY() + t * dy));
			min = Math.min(min, Distance.GetDistance(pos, near));
		}
		// With fewer than two points, or no visible segment, the result stays Double.MAX_VALUE.
		return min;
	}
}
