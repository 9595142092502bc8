/*
 * Gives the distance between two positions by delegating to ZMercator, taking either raw longitude
 * and latitude or map points that it first converts to standard coordinates.
 */
package cn.elnenix.mtnav.util;

import echart.mercator.position.ZMapPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;

/**
 * 距离计算工具类
 */
public class Distance {

	/*
	 * lon1,lat1.2 经纬度
	 * */
	public static double GetDistance(double lon1, double lat1, double lon2,
			double lat2) { // 计算距离
		return ZMercator.getDistance(lon1, lat1, lon2, lat2);
	}

	public static double GetDistance(ZMapPoint p1, ZMapPoint p2) {
		ZSTDPoint std1 = ZMercator.toSTDPoint(p1);
		ZSTDPoint std2 = ZMercator.toSTDPoint(p2);
		// Longitude precedes latitude in each argument pair.
		return GetDistance(std1.getLongitude(), std1.getLatitude(),
				std2.getLongitude(), std2.getLatitude());

	}
}
