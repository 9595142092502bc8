/*
 * An immutable snapshot of the cursor's position and of its distance and bearing from the start
 * point; being Serializable, it can travel as an Intent extra.
 */
package cn.elnenix.mtnav.route;

import java.io.Serializable;

/**
 * 光标信息：光标所在纬度、经度（度），距起点的距离（米）及方位（度）
 */
public class CursorInfo implements Serializable {
	private double lat, lon, distance, course;

	public CursorInfo(double lat, double lon, double distance, double course) {
		this.lat = lat;
		this.lon = lon;
		this.distance = distance;
		this.course = course;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public double getDistance() {
		return distance;
	}

	public double getCourse() {
		return course;
	}
}
