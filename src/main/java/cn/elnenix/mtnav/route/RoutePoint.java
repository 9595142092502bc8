/*
 * Pairs a chart point with the mileage left from it to the end of its route, as RoutesParser fills
 * it, and converts to and from the one-line text form used in route point files.
 */
package cn.elnenix.mtnav.route;

import echart.mercator.position.ZMapPoint;

public class RoutePoint {
	private static double Nrm2Deg = 8.381903171539307E-8;

	private ZMapPoint point;
	public ZMapPoint getPoint() {
		return point;
	}

	public void setPoint(ZMapPoint point) {
		this.point = point;
	}

	private double overplus_mileage;

	public RoutePoint() {
	}

	public RoutePoint(int xx, int yy) {
		point = new ZMapPoint(xx, yy);
	}

	public RoutePoint(ZMapPoint point) {
		this.point = point;
	}


	public double getOverplus_mileage() {
		return overplus_mileage;
	}

	public void setOverplus_mileage(double overplus_mileage) {
		this.overplus_mileage = overplus_mileage;
	}

	/**
	 * Parses the form written by getWriteString, for example "120/340/15.5" gives point (120, 340)
	 * with mileage 15.5; fewer than three fields or non-numeric parts throw.
	 */
	public RoutePoint(String str) {
		String[] lls = str.split("/");
		point = new ZMapPoint(Integer.parseInt(lls[0]), Integer.parseInt(lls[1]));
		this.overplus_mileage = Double.parseDouble(lls[2]);
	}

	@Override
	public String toString() {
		return "RoutePoint [XX=" + point.getX() + ", YY=" + point.getY() + "]";
	}

	public String getWriteString() {
		return point.getX() + "/" + point.getY() + "/" + this.overplus_mileage
				+ "\n";
	}

}
