/*
 * Holds one point as a latitude Coords and a longitude Coords, built from Coords objects, from
 * numbers, or from text of the form latitude/longitude. The constructors and check() swap the pair
 * when the two kinds arrive reversed. Latitude and longitude differences and the date-line test
 * work in degrees. getDistanceFrom measures the great-circle distance in minutes of arc through
 * Orthodromy, and computeDestination goes the other way, from a point, course and distance to a
 * new point.
 */
package cn.elnenix.chart.maps.position;

import android.graphics.PointF;

import cn.elnenix.chart.data.util.Fields;

import java.io.Serializable;

public class Position implements Serializable {
	private static final String POSITION_SEPARATOR = "/";
	/**
	 * setLat and setLon keep the caller's objects, not copies, and set() writes into them, so
	 * every holder of the same Coords sees the change.
	 */
	private Coords latitude, longitude;

	public Position(Coords lat, Coords lon) {
		// Any pair other than a latitude followed by a longitude is stored swapped.
		if (lat.isLatitude() && lon.isLongitude()) {
			setLat(lat);
			setLon(lon);
		} else {
			setLat(lon);
			setLon(lat);
		}
	}

	private void check() {
		if (latitude.isLongitude() && longitude.isLatitude()) {
			// The text is captured before setLat replaces the field, and the new longitude is
			// parsed back from that text.
			String oldLat = latitude.toString();
			setLat(longitude);
			setLon(new Coords(oldLat));
		}
	}

	public Position(String aLat, String aLon) {
		setLat(new Coords(aLat));
		setLon(new Coords(aLon));
		check();
	}

	public Position(String aPos) {
		// Anything other than exactly two fields split on "/" leaves both axes at zero.
		final Fields f = new Fields(aPos, POSITION_SEPARATOR);
		if (f.length() == 2) {
			setLat(new Coords(f.atPos(0)));
			setLon(new Coords(f.atPos(1)));
			check();
		} else {
			setLat(new Latitude(0.0F, false));
			setLon(new Longitude(0.0F, false));
		}
	}

	public Position(double lat, double lon) {
		this(new Latitude(lat), new Longitude(lon));
	}

	public Position(float lat, float lon) {
		this(new Latitude(lat), new Longitude(lon));
	}

	public void set(Coords lat, Coords lon) {
		// Copies degrees and validity into the existing objects instead of replacing them.
		latitude.setAsDegree(lat.toDegrees());
		latitude.setValid(lat.isValid());

		longitude.setAsDegree(lon.toDegrees());
		longitude.setValid(lon.isValid());
	}

	public void set(String value) {
		final Fields f = new Fields(value, POSITION_SEPARATOR);
		if (f.length() == 2) {
			setLat(new Coords(f.atPos(0)));
			setLon(new Coords(f.atPos(1)));
			check();
		} else {
			setLat(new Coords());
			setLon(new Coords());
		}
	}

	public Coords getLat() {
		return latitude;
	}

	public void setLat(Coords lat) {
		this.latitude = lat;
	}

	public Coords getLon() {
		return longitude;
	}

	public void setLon(Coords lon) {
		this.longitude = lon;
		// A zero longitude with a north cardinal becomes 0 east; this also changes the caller's
		// object, because it is stored as is.
		if (lon.isNorth() && lon.value == 0)
			this.longitude.setAsDegree(0, Cardinal.E);
	}

	public String toString() {
		return latitude.toString() + POSITION_SEPARATOR
				+ longitude.toString();
	}

	public String toString(Coords.STRING_FORMAT format) {
		return latitude.toString(format) + POSITION_SEPARATOR
				+ longitude.toString(format);
	}

	public double getDeltaLatInDeg(Position from) {
		// Returns from minus this; e.g. this at 40 and from at 50 gives 10.
		final double l1 = latitude.toDegrees(), l2 = from.getLat().toDegrees();
		return l2 - l1;
	}

	public double getDeltaLonInDeg(Position from) {
		final double d1 = longitude.toDegrees(), d2 = from.getLon()
				.toDegrees(), res = d2 - d1;
		// Across the date line the result is taken the short way round and keeps its direction.
		// For example, 170 to -170 gives 20, and -170 to 170 gives -20.
		return isCrossingDayNightLine(from) ? (res - Math.signum(res) * 360) : res;
	}

	public boolean isCrossingDayNightLine(Position from) {
		boolean res = false;
		// Only longitudes of opposite sign more than 180° apart count; e.g. 170 and -170 differ by
		// 340 and cross, 10 and -10 differ by 20 and do not, and points exactly 180° apart do not.
		final double l1 = longitude.toDegrees(), l2 = from.getLon().toDegrees();

		final double s1 = Math.signum(l1);
		if (s1 != Math.signum(l2)) {
			final double delta = Math.abs(l2 - l1);
			if (delta > 180 && delta < 360)
				res = true;
		}
		return res;
	}

	public double getDeltaLatInMinutes(Position from) {
		return getDeltaLatInDeg(from) * 60;
	}

	public double getDeltaLonInMinutes(Position from) {
		return getDeltaLonInDeg(from) * 60;
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof Position) {
			final Position p = (Position) o;
			// Compares degrees as exact doubles; the precision overload below allows for rounding.
			res = ((this.latitude.toDegrees() == p.getLat().toDegrees()) && (this.longitude
					.toDegrees() == p.getLon().toDegrees()));
		}
		return res;
	}
	
	public boolean equals(Object o, double precision) {
		boolean res = false;
		if (o instanceof Position) {
			final Position p = (Position) o;
			// Each axis is checked on its own; e.g. precision 0.01 accepts a point 0.005° off in
			// both.
			res = (Math.abs(this.latitude.toDegrees() - p.getLat().toDegrees()) <= precision)
					&& (Math.abs(this.longitude.toDegrees() - p.getLon()
							.toDegrees())) <= precision;
		}
		return res;
	}

	public boolean isInside(Sector sector) {
		// Sector takes longitude before latitude.
		return Sector.isPositionInsideSector(sector, getLon().toDegrees(),
				getLat().toDegrees());
	}

	public Position clone() {
		// Rebuilds the point from the raw value fields, so the copy shares no Coords with this
		// one.
		return new Position(latitude.value, longitude.value);
	}

	public boolean isValid() {
		return latitude.isValid() && longitude.isValid();
	}

	public void set(Position from) {
		set(from.latitude, from.longitude);
	}

	public double getDistanceFrom(Position from) {
		// Measured from the given point to this one, in minutes of arc.
		return new Orthodromy(from, this).getDistance();
	}

	public PointF toDouble() {
		PointF pf = new PointF();
		// x is longitude and y is latitude, narrowed to float.
		pf.set((float) longitude.value, (float) latitude.value);
		return pf;
	}

	/**
	 * routeRd is a course in radians clockwise from north, as Orthodromy gives 0 for north and 90
	 * for east, and dst is in minutes of arc. E.g. from 0/0 with course π/2 and dst 5400: distance
	 * is π/2, endLat is asin(cos(π/2)), about 0, and endLon is atan2(1, 0) = π/2, so the result is
	 * about 0/90.
	 */
	public static Position computeDestination(Position position,
			double routeRd, double dst) {
		double lat = position.getLat().toRadian();
		double lon = position.getLon().toRadian();
		final double distance = Math.toRadians(dst / 60);
		// A zero distance returns the given object itself, not a copy.
		if (distance != 0) {
			double endLatRadians = Math.asin(Math.sin(lat)
					* Math.cos(distance) + Math.cos(lat) * Math.sin(distance)
					* Math.cos(routeRd));
			double endLonRadians = lon
					+ Math.atan2(
							Math.sin(distance) * Math.sin(routeRd),
							Math.cos(lat) * Math.cos(distance) - Math.sin(lat)
									* Math.sin(distance) * Math.cos(routeRd));

			position = new Position(Math.toDegrees(endLatRadians),
					Math.toDegrees(endLonRadians));
		}
		return position;
	}

}
