/*
 * Holds one route: name, file name, description, selection, monitoring and update flags, and its
 * list of route points; toString leaves out the points.
 */
package cn.elnenix.mtnav.route;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 航线元素，代表一条单独的航线
 * 
 */
public class RouteElement implements Serializable{
	public String name, fileName, describ;
	public boolean isSelected = false, isMonitoring = false, hasNewUpdate = false;
	/**
	 * Starts as an empty list rather than null, so showRoute sees a never-loaded route as having
	 * no points.
	 */
	public ArrayList<RoutePoint> poses = new ArrayList<RoutePoint>();

	@Override
	public String toString() {
		return "RouteElement{" +
				"isSelected=" + isSelected +
				", isMonitoring=" + isMonitoring +
				", name='" + name + '\'' +
				", fileName='" + fileName + '\'' +
				", describ='" + describ + '\'' +
				", hasNewUpdate=" + hasNewUpdate +
				'}';
	}
}
