package cn.elnenix.chart.maps.position;

/**
 * Great-circle track between two positions. Distance is in minutes of arc, and route is an initial
 * course in degrees. vertex stays null when both points share a meridian or a latitude.
 */
public class Orthodromy {
	private final double distance;
	private double route;
	public Position vertex;

	public Orthodromy(Position from, Position to) {
		double latF = from.getLat().toRadian(), latT = to.getLat()
				.toRadian();
		double lonF = from.getLon().toRadian(), lonT = to.getLon().toRadian();
		double deltaLon = lonT - lonF, deltaLat = latT - latF;
		// The shorter way round: across the date line, 170 to -170 is 20° east, not 340° west.
		if (Math.abs(deltaLon) > Math.PI)
			deltaLon -= Math.signum(deltaLon) * 2 * Math.PI;

		double cosD = Math.sin(latF) * Math.sin(latT) + Math.cos(latF) * Math.cos(latT)
				* Math.cos(deltaLon);
		// Arc degrees times 60 gives minutes of arc. For example, points 90° apart give 5400.
		// Rounding can put cosD of two close points just above 1, where acos gives NaN.
		distance = Math.toDegrees(Math.acos(Math.min(1, cosD))) * 60;

		// Same meridian or same latitude is handled directly, so tan(0) and sin(0) are never
		// divided by below.
		if (deltaLon == 0)
			route = (deltaLat > 0) ? 0 : 180;
		else if (deltaLat == 0)
			route = (deltaLon > 0) ? 90 : 270;
		else {
			double cotanV = Math.sin(latF) / Math.tan(deltaLon) - Math.cos(latF)
					* Math.tan(latT) / Math.sin(deltaLon);
			route = Math.atan(1 / cotanV);

			double latVertex = Math.acos(Math.sin(route) * Math.cos(latF));
			route = Math.abs(Math.toDegrees(route));

			// atan only gives ±90°. The sign of deltaLon and the vertex latitude pick the quadrant
			// of the 0–360 course.
			if (deltaLon > 0) {
				if (Math.abs(latVertex) < Math.PI / 2)
					route = 180 - route;
			} else {
				if (Math.abs(latVertex) >= Math.PI / 2)
					route += 180;
				else
					route = 360 - route;
			}

			// A degenerate cotangent falls back to a course of 0.
			if (Double.isNaN(route) || Double.isInfinite(route))
				route = 0;

			double routeRd = Math.toRadians(route);

			// This is the point half the distance along the initial course.
			vertex = Position.computeDestination(from, routeRd, distance / 2);
		}
	}

	public double getDistance() {
		return distance;
	}

	public double getRoute() {
		return route;
	}
}
