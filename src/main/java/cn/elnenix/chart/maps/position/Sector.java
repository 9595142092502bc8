/*
 * Models a latitude/longitude box by its north-west and south-east corners and answers overlap,
 * containment and conversion to Android rectangles. A box whose edge longitudes have opposite
 * signs and lie more than 180° apart is treated as spanning the date line, whichever edge is west,
 * and intersection and point tests branch on that. RectF values here use x for longitude and y for
 * latitude, with top holding the smaller latitude. Containment between sectors is derived from
 * getIntersection followed by exact corner equality.
 */
package cn.elnenix.chart.maps.position;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.elnenix.chart.data.util.Fields;

import java.io.Serializable;

public class Sector implements Serializable {
	private static final String SECTOR_SEPARATOR = ";";

	/**
	 * The numeric and Position constructors put the larger latitude in northWest; both fields are
	 * public and their Coords can be changed in place.
	 */
	public Position northWest = null, southEast = null;

	public Sector(double north, double west, double south, double east) {
		// Each edge is clamped only on its outer side: north to at most 90, west to at least -180,
		// south to at least -90, east to at most 180; the edges are not sorted.
		northWest = new Position(Math.min(90, north), Math.max(-180, west));
		southEast = new Position(Math.max(-90, south), Math.min(180, east));
	}

	public Sector(float north, float west, float south, float east) {
		northWest = new Position(Math.min(90, north), Math.max(-180, west));
		southEast = new Position(Math.max(-90, south), Math.min(180, east));
	}

	public Sector(Position p1, Position p2) {
		// Latitudes are sorted, but longitudes keep argument order, so p1 gives the west edge and
		// p2 the east edge, which lets a caller describe a box across the date line.
		final double maxLat = Math.max(p1.getLat().toDegrees(), p2.getLat()
				.toDegrees()), minLat = Math.min(p1.getLat().toDegrees(), p2
				.getLat().toDegrees());

		northWest = new Position(maxLat, p1.getLon().toDegrees());
		southEast = new Position(minLat, p2.getLon().toDegrees());
	}

	public Sector(String s) {
		final Fields f = new Fields(s, SECTOR_SEPARATOR);
		// Expects two positions split on ";", each in the latitude/longitude text form that
		// Position parses.
		northWest = new Position(f.atPos(0));
		southEast = new Position(f.atPos(1));
	}

	public Sector(RectF area) {
		// Edges are sorted, so the west edge is the smaller x; a rectangle from -170 to 170
		// therefore yields a sector that isAroundChangingDate reads as spanning the date line.
		this(Math.max(area.top, area.bottom), Math.min(area.left, area.right),
				Math.min(area.top, area.bottom), Math.max(area.left, area.right));
	}

	public String toString() {
		return northWest + SECTOR_SEPARATOR + southEast;
	}

	public Position getCenter() {
		// Steps from the north-west corner by half of each signed span, with the longitude span
		// taken the short way; e.g. edges 170 and -170 give a span of 20 and a center longitude of
		// 180, and latitudes 50 and 40 give 45.
		double dLon = northWest.getDeltaLonInDeg(southEast);
		double dLat = northWest.getDeltaLatInDeg(southEast);
		double midLat = northWest.getLat().toDegrees() + dLat / 2.;
		double midLon = northWest.getLon().toDegrees() + dLon / 2.;
		return new Position(new Latitude(midLat), new Longitude(midLon));
	}

	public Sector getSelSector() {
		// Returns a box twice as tall and wide around the same center, clamped by the double
		// constructor. dLat is south minus north, so subtracting half of it raises the north edge;
		// e.g. latitudes 40 to 50 and longitudes 0 to 10 give 35 to 55 and -5 to 15.
		double dLon = northWest.getDeltaLonInDeg(southEast);
		double dLat = northWest.getDeltaLatInDeg(southEast);
		double Lat1 = northWest.getLat().toDegrees() - dLat / 2.;
		double Lon1 = northWest.getLon().toDegrees() - dLon / 2.;
		double Lat2 = southEast.getLat().toDegrees() + dLat / 2.;
		double Lon2 = southEast.getLon().toDegrees() + dLon / 2.;
		return new Sector(Lat1, Lon1, Lat2, Lon2);
	}

	public boolean equals(Sector with) {
		// Exact corner comparison; this overload is chosen over equals(Object) when the argument's
		// static type is Sector.
		return (northWest.getLat().toDegrees() == with.northWest.getLat()
				.toDegrees())
				&& (northWest.getLon().toDegrees() == with.northWest.getLon()
						.toDegrees())
				&& (southEast.getLat().toDegrees() == with.southEast.getLat()
						.toDegrees())
				&& (southEast.getLon().toDegrees() == with.southEast.getLon()
						.toDegrees());
	}

	public Sector getIntersection(Sector with) {
		// A null argument gives null here, while the static form returns sectorA for a null
		// sectorB.
		return (with == null) ? null : getIntersection(this, with);
	}

	/**
	 * The latitude overlap runs from the larger south edge to the smaller north edge, and an empty
	 * overlap gives null. A null sectorA returns sectorB unchanged, and a null sectorB returns
	 * sectorA itself, not a copy.
	 */
	public static Sector getIntersection(Sector sectorA, Sector sectorB) {
		if (sectorA != null) {
			if (sectorB == null) {
				sectorB = sectorA;
			} else {
				final double minLatA = sectorA.southEast.getLat().toDegrees(), maxLatA = sectorA.northWest
						.getLat().toDegrees(), minLatB = sectorB.southEast
						.getLat().toDegrees(), maxLatB = sectorB.northWest
						.getLat().toDegrees();

				final double minLat = minLatA > minLatB ? minLatA : minLatB;
				final double maxLat = maxLatA < maxLatB ? maxLatA : maxLatB;

				if (minLat > maxLat) {
					sectorB = null;
				} else {
					final double minLonA = sectorA.northWest.getLon()
							.toDegrees(), maxLonA = sectorA.southEast.getLon()
							.toDegrees(), minLonB = sectorB.northWest.getLon()
							.toDegrees(), maxLonB = sectorB.southEast.getLon()
							.toDegrees();

					final boolean isXingA = sectorA.isAroundChangingDate(), isXingB = sectorB
							.isAroundChangingDate();

					final double minLon, maxLon;
					// When only one box spans the date line, the overlap lies east of its west edge
					// if the other box reaches that far, else west of its east edge.
					if (isXingA) {
						if (isXingB) {
							// Both boxes span the date line, so the overlap does too, keeping the
							// inner edges; e.g. 170 to -170 with 160 to -175 gives 170 to -175.
							minLon = Math.max(minLonA, minLonB);
							maxLon = Math.min(maxLonA, maxLonB);
						} else {
							// E.g. A from 170 to -170 and B from 160 to 175: 175 reaches 170, so
							// the overlap is 170 to 175, while B from -175 to -160 takes the other
							// branch and gives -175 to -170.
							if (maxLonB >= minLonA) {
								minLon = Math.max(minLonA, minLonB);
								maxLon = maxLonB;
							} else {
								minLon = minLonB;
								maxLon = Math.min(maxLonA, maxLonB);
							}
						}
					} else {
						if (isXingB) {
							// Mirror of the branch above, with the roles of A and B swapped.
							if (maxLonA >= minLonB) {
								minLon = Math.max(minLonA, minLonB);
								maxLon = maxLonA;
							} else {
								minLon = minLonA;
								maxLon = Math.min(maxLonA, maxLonB);
							}
						} else {
							minLon = (minLonA > minLonB) ? minLonA : minLonB;
							maxLon = (maxLonA < maxLonB) ? maxLonA : maxLonB;
							if (minLon > maxLon) {
								sectorB = null;
								return sectorB;
							}
						}
					}
					// Unless both boxes span the date line, the overlap lies on one side of it, so
					// a west edge east of the east edge means the boxes miss each other.
					if (isXingA != isXingB && minLon > maxLon)
						return null;

					// Built from Latitude and Longitude directly, so the new corners are not
					// clamped and share no Coords with either input.
					sectorB = new Sector(new Position(new Latitude(maxLat),
							new Longitude(minLon)), new Position(new Latitude(
							minLat), new Longitude(maxLon)));
				}
			}
		}
		return sectorB;
	}

	/**
	 * Same opposite-sign, over-180° rule as Position.isCrossingDayNightLine, applied to the sorted
	 * x edges, so only rectangles straddling zero and wider than 180° count.
	 */
	private static boolean isAroundChangingDate(RectF r) {
		boolean res = false;

		float l1 = Math.min(r.left, r.right);
		float l2 = Math.max(r.right, r.left);

		final float s1 = Math.signum(l1);
		if (s1 != Math.signum(l2)) {
			final float delta = Math.abs(l2 - l1);
			if (delta > 180 && delta < 360)
				res = true;
			else
				res = false;
		}

		return res;
	}

	/**
	 * Same shape as the Sector form, but on sorted edges, and the branch for a lone date-line
	 * rectangle depends on whether the other rectangle's larger x is positive. A null r1 returns
	 * r2, and a null r2 returns r1 itself.
	 */
	public static RectF getIntersection(RectF r1, RectF r2) {
		if (r1 != null) {
			if (r2 == null) {
				r2 = r1;
			} else {
				final float minLatA = Math.min(r1.top, r1.bottom), maxLatA = Math
						.max(r1.top, r1.bottom), minLatB = Math.min(
						r2.top, r2.bottom), maxLatB = Math.max(r2.top,
						r2.bottom);

				final float minLat = minLatA > minLatB ? minLatA : minLatB;
				final float maxLat = maxLatA < maxLatB ? maxLatA : maxLatB;

				if (minLat > maxLat) {
					r2 = null;
				} else {
					final float minLonA = Math.min(r1.left, r1.right), maxLonA = Math
							.max(r1.left, r1.right), minLonB = Math
							.min(r2.left, r2.right), maxLonB = Math
							.max(r2.left, r2.right);

					final boolean isXingA = isAroundChangingDate(r1), isXingB = isAroundChangingDate(r2);

					final float minLon, maxLon;
					if (isXingA) {
						if (isXingB) {
							minLon = Math.max(minLonA, minLonB);
							maxLon = Math.min(maxLonA, maxLonB);
						} else {
							// E.g. r1 from -170 to 170 and r2 from 160 to 175: 175 is positive, so
							// the result runs from 160 to 175.
							if (maxLonB > 0) {
								minLon = Math.max(minLonA, minLonB);
								maxLon = maxLonB;
							} else {
								minLon = minLonB;
								maxLon = Math.min(maxLonA, maxLonB);
							}
						}
					} else {
						if (isXingB) {
							if (maxLonA > 0) {
								minLon = Math.max(minLonA, minLonB);
								maxLon = maxLonA;
							} else {
								minLon = minLonA;
								maxLon = Math.min(maxLonA, maxLonB);
							}
						} else {
							minLon = (minLonA > minLonB) ? minLonA : minLonB;
							maxLon = (maxLonA < maxLonB) ? maxLonA : maxLonB;
							if (minLon > maxLon) {
								r2 = null;
								return r2;
							}
						}
					}

					// RectF takes left, top, right, bottom, so top holds the smaller latitude.
					r2 = new RectF(minLon, minLat, maxLon, maxLat);
				}
			}
		}
		return r2;
	}

	/**
	 * Latitude bounds are inclusive and longitude bounds exclusive, so a point on the west or east
	 * edge is outside. For a date-line sector from 170 to -170, longitude 175 or -175 is inside
	 * and 0 is not; a null sector contains nothing.
	 */
	public static boolean isPositionInsideSector(Sector sector, double lon,
			double lat) {
		boolean res;
		if (sector == null)
			res = false;
		else {
			final double minLatSector = sector.southEast.getLat().toDegrees(), maxLatSector = sector.northWest
					.getLat().toDegrees();
			if (lat < minLatSector || lat > maxLatSector) {
				res = false;
			} else {
				final double minLonSector = sector.northWest.getLon()
						.toDegrees(), maxLonSector = sector.southEast.getLon()
						.toDegrees();

				final boolean isXingSector = sector.isAroundChangingDate();

				if (isXingSector) {
					res = lon > minLonSector || lon < maxLonSector;
				} else {
					res = lon > minLonSector && lon < maxLonSector;
				}
			}
		}
		return res;
	}

	public boolean isAroundChangingDate() {
		// Tests the west edge against the east edge with the opposite-sign, over-180° rule.
		return northWest.isCrossingDayNightLine(southEast);

	}

	public boolean equals(Object o) {
		boolean res = false;
		if (o instanceof Sector) {
			final Sector s = (Sector) o;
			res = ((this.northWest.getLat().toDegrees() == s.northWest.getLat()
					.toDegrees())
					&& (this.northWest.getLon().toDegrees() == s.northWest
							.getLon().toDegrees())
					&& (this.southEast.getLat().toDegrees() == s.southEast
							.getLat().toDegrees()) && (this.southEast.getLon()
					.toDegrees() == s.southEast.getLon().toDegrees()));
		}
		return res;
	}

	public boolean isInside(Sector container) {
		// Holds only when the overlap equals this sector corner for corner, as exact doubles.
		final Sector inter = getIntersection(container);
		return inter != null && inter.equals(this);
	}

	public boolean contains(Sector sector) {
		final Sector inter = getIntersection(sector);
		// The same test from the other side: the overlap must equal the argument.
		return inter != null && inter.equals(sector);
	}

	public boolean contains(RectF areaBounds) {
		// Tested in rectangle form, so a date-line sector stands for the wide span between its
		// sorted edges.
		RectF inter = Sector.getIntersection(toRectangle2D(), areaBounds);
		return inter != null && inter.equals(areaBounds);
	}

	public boolean contains(Position point) {
		// Passes the raw value fields rather than toDegrees(), longitude first.
		return isPositionInsideSector(this, point.getLon().value, point.getLat().value);
	}
	
	public boolean intersects(RectF areaBounds) {
		return Sector.getIntersection(toRectangle2D(), areaBounds) != null;
	}

	public boolean contains(PointF point2d) {
		// x is read as longitude and y as latitude.
		return isPositionInsideSector(this, point2d.x, point2d.y);
	}

	public RectF toRectangle2D() {
		RectF rect = new RectF();
		// Edges are sorted, so a date-line sector from 170 to -170 becomes the wide rectangle from
		// -170 to 170, and top is the smaller latitude, not the north edge.
		rect.left = (float) Math.min(northWest.getLon().toDegrees(), southEast
				.getLon().toDegrees());
		rect.right = (float) Math.max(northWest.getLon().toDegrees(),
				southEast.getLon().toDegrees());
		rect.top = (float) Math.min(northWest.getLat().toDegrees(),
				southEast.getLat().toDegrees());
		rect.bottom = (float) Math.max(northWest.getLat().toDegrees(), southEast
				.getLat().toDegrees());
		return rect;
	}

	public void translate(PointF deltaPos) {
		// Shifts the corner Coords in place by x degrees of longitude and y degrees of latitude,
		// so any holder sharing these Coords sees the shift.
		northWest.getLon().addDegrees(deltaPos.x);
		northWest.getLat().addDegrees(deltaPos.y);
		southEast.getLon().addDegrees(deltaPos.x);
		southEast.getLat().addDegrees(deltaPos.y);
	}

	public double getSize() {
		// Area in square degrees of the sorted rectangle; e.g. latitudes 40 to 50 and longitudes 0
		// to 10 give 100.
		RectF rect = toRectangle2D();
		return rect.width() * rect.height();
	}

	/**
	 * Maps both corners through the matrix and returns the bounds of the segment joining them, so
	 * a flipping transform still yields left ≤ right and top ≤ bottom.
	 */
	public RectF toRectangle2D(Matrix at) 
	{
		RectF rf;
		
		final Path s = new Path();
		final float[] coords = { (float) northWest.getLon().toDegrees(), (float) northWest.getLat()
				.toDegrees(), (float) southEast.getLon().toDegrees(), (float) southEast
				.getLat().toDegrees() };
		at.mapPoints(coords);

		s.moveTo(coords[0], coords[1]);
		s.lineTo(coords[2], coords[3]);

		rf = new RectF();
		s.computeBounds(rf, true);

		return rf;
	}

	/**
	 * For a date-line sector the minimum is larger than the maximum, e.g. 170 and -170.
	 */
	public double getMinLon() {
		return northWest.getLon().toDegrees();
	}

	public double getMaxLon() {
		return southEast.getLon().toDegrees();
	}

	public double getMaxLat() {
		return northWest.getLat().toDegrees();
	}

	public double getMinLat() {
		return southEast.getLat().toDegrees();
	}

}
