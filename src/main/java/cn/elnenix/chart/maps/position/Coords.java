package cn.elnenix.chart.maps.position;

import cn.elnenix.chart.data.util.Fields;
import cn.elnenix.chart.maths.Data;

import java.io.Serializable;
import java.util.Locale;

/**
 * This class contains some methods to transform coordinates into sexagesimal,
 * decimal, and NMEA format.
 * <p>
 * Notes : a latitude cannot be model as a longitude, the opposite...
 * <p>
 * WARNING : the use of setters or other method of edition may lead to
 * inconsistence of the value if the Coords are latitude and Longitude. But the
 * setters allows the instanciation of Lat and Long into Coords instance.
 */
public class Coords implements Serializable {
	/**
	 * latitude Coords instance
	 */
	private boolean latitude;
	
	/**
	 * longitude Coords instance
	 */
	private boolean longitude;

	/**
	 * the sign 1 is N or E, -1 is S or W
	 */
	private int sign = 1;
	
	/**
	 * The coords containing value.
	 */
	protected double value;
	
	/**
	 * Indicates the validity of this instance
	 */
	private boolean valid;
	
	/**
	 * It yields the age of the coord.
	 */
	private long age;

	/**
	 * Coordinates type to return
	 */
	public enum STRING_FORMAT {
		/**
		 * Return Deg format
		 */
		DEG,
		/**
		 * Return degrees minutes seconds in short version
		 */
		SHORT_DMS,
		/**
		 * Return degrees minute seconds in long version
		 */
		LONG_DMS,
		/**
		 * Return coordinates in NMEA format Degmm.mmm unit
		 */
		NMEA,
	}

	/**
	 * a simple class to handle some double values for DMS system
	 */
	private class DMS {
		/**
		 * deg keeps the sign of the value, while min and sec are never negative.
		 */
		double deg;
		double min;
		double sec;
	}

	/**
	 * Constructor, with the simplest format: the decimal
	 * 
	 * @param d is the coordinate in decimal degrees
	 * @param u is the unit (E,W,N,S)
	 */
	public Coords(double d, Cardinal u) {
		// The unit must be set before the value, because setValue applies its sign and validate
		// picks the range from it.
		valid = true;
		this.setUnit(u);
		this.setValue(d);
	}

	/**
	 * Constructor, with DMS format
	 * 
	 * @param d is the degrees
	 * @param m is the minutes
	 * @param s is the seconds
	 * @param u is the unit (E,W,N,S)
	 */
	public Coords(int d, int m, double s, Cardinal u) {
		valid = true;
		this.setUnit(u);
		// For example, 45, 30, 36 gives 45.51, made negative for S or W.
		this.setAsDMS(d, m, s);
	}

	/**
	 * Constructor, with a sexagesimal string.
	 * 
	 * @param dms is a string with sexagesimal format
	 */
	public Coords(String dms) {
		valid = true;
		setAsString(dms);
	}

	/**
	 * Another constructor with degree
	 * 
	 * @param aDeg
	 * @param u
	 * @return a Coords type of coordinates object
	 */
	public static Coords createsFromDegrees(double aDeg, Cardinal u) {
		return new Coords(aDeg, u);
	}

	/**
	 * Another constructor with minutes
	 * 
	 * @param aMin
	 * @param u
	 * @return a Coords type of coordinates object
	 */
	public static Coords createsFromMinutes(double aMin, Cardinal u) {
		// For example, 90 minutes gives 1.5 degrees.
		return new Coords(aMin / 60, u);
	}

	/**
	 * Static constructor
	 * 
	 * @param dms the sexagesimal format of the coordinates
	 * @return a Coords object; if the input string is not correct the
	 *         instance is flagged as not valid
	 * @throws Exception
	 */
	public static Coords createFromString(String dms) throws Exception {
		return new Coords(dms);
	}

	/**
	 * Creates an invalid coordinate at 0 N.
	 */
	public Coords() {
		// This is built as a valid 0 N and then flagged invalid.
		this(0d, Cardinal.N);
		this.valid = false;
	}

	/**
	 * Copy constructor
	 * 
	 * @param c is the instance of Coords where to get decimal coordinates.
	 */
	public Coords(Coords c) {
		// the unit already carries the sign
		this(Math.abs(c.value), c.getUnit());
		// Only value, hemisphere and validity are copied, and age starts at 0.
		this.valid = c.isValid();
	}

	/**
	 * This method allows DMS to decimal conversion
	 * 
	 * @param aDeg
	 * @param aMin
	 * @param aSec
	 */
	private void setAsDMS(int aDeg, int aMin, double aSec) {
		double d = aDeg;
		// For example, 10°15'36" gives 10 + (15 + 36/60) / 60 = 10.26.
		d += (aMin + (aSec / 60)) / 60;
		this.setValue(d);
	}

	/**
	 * @param moreDeg
	 */
	public void addDegrees(double moreDeg) {
		// The signed value already carries the hemisphere, so the unit's sign is not applied again.
		value = validate(toDegrees() + moreDeg);
	}

	/**
	 * @param moreMin
	 */
	public void addMinutes(double moreMin) {
		// For example, 30 minutes adds 0.5 to the signed value.
		value = validate(value + (moreMin / 60));
	}

	/**
	 * @param moreSec
	 */
	public void addSeconds(double moreSec) {
		// For example, 1800 seconds adds 0.5 to the signed value.
		value = validate(value + (moreSec / 3600));
	}

	/**
	 * @param c
	 */
	public void addTo(Coords c) {
		// The signed values are added, and the sum is bounded by this instance's latitude or
		// longitude range.
		value = validate(value + c.value);
	}

	/**
	 * @return the latitude
	 */
	public boolean isLatitude() {
		return latitude;
	}

	/**
	 * @return the longitude
	 */
	public boolean isLongitude() {
		return longitude;
	}

	/**
	 * @return is longitude and positive
	 */
	public boolean isEast() {
		// A value of zero counts as East, and as North for a latitude.
		return isLongitude() && (value >= 0);
	}

	/**
	 * @return is latitude and positive
	 */
	public boolean isNorth() {
		return isLatitude() && (value >= 0);
	}

	/**
	 * @return is latitude and negative
	 */
	public boolean isSouth() {
		return isLatitude() && (value < 0);
	}

	/**
	 * @return is longitude and negative
	 */
	public boolean isWest() {
		return isLongitude() && (value < 0);
	}

	private void setValue(double v) {
		// The unit's sign is applied after range reduction, so with unit S, 30 becomes -30.
		value = sign * validate(v);
	}

	/**
	 * @param v
	 */
	public void setAsFloatDMS(double v) {
		double sign = Math.signum(v);
		// Casting to long cuts toward zero, so d holds the whole degrees of the magnitude.
		double d = Math.abs((long) v); // floor
		double x = Math.abs(v) - d; // decimal value
		// The fraction holds minutes over 100, so 45.30 means 45°30' and becomes 45.5.
		x = toDecimal(x); // convert x in
		d = sign * (d + x);
		setValue(d);
	}

	/**
	 * @param aDeg
	 * @param u
	 */
	public void setAsDegree(double aDeg, Cardinal u) {
		this.setUnit(u);
		// Only the magnitude is used, so the hemisphere comes from u alone.
		this.setValue(Math.abs(aDeg));
	}

	/**
	 * @param v
	 */
	public void setAsDegree(double v) {
		// The value is bounded but not signed, so a negative v stays negative.
		value = validate(v);
	}

	/**
	 * @param v
	 */
	public void setAsMinutes(double v) {
		this.setValue(v / 60);
	}

	/**
	 * Parsing of coordinates
	 * <p>
	 * Handled format : see {@link CoordPattern}.
	 * 
	 * @param sequence is the string to parse
	 */
	public void setAsString(String sequence) {
		valid = true;
		String s = sequence.trim();
		int pattern = CoordPattern.getPattern(s);
		Fields fields = new Fields(CoordPattern.split(s, pattern));
		char unit;
		// An empty string matches no pattern and ends invalid at 0 N through the default case.
		if (s.equals("")) {
			unit = 'N';
		} else if ((pattern == CoordPattern.RES_PATTERN_DMD2) || (pattern == CoordPattern.RES_PATTERN_GOOGLE_EARTH1)) { 
			unit = s.charAt(s.length() - 1);
		} else {
			unit = s.charAt(0);
		}
		Cardinal u;
		try {
			// Any character other than N, E, S or W flags the coordinate invalid and falls back to
			// N.
			u = Cardinal.valueOf(String.valueOf(unit));
		} catch (IllegalArgumentException e) {
			u = Cardinal.N;
			valid = false;
		}
		// The unit is set before any value so that sign and range come out right.
		setUnit(u);
		switch (pattern) {
		case CoordPattern.RES_PATTERN_DMM:
			// For example, "N60°50.5" gives 60 + 50.5/60 ≈ 60.8417.
			this.setValue(fields.getAsDouble(1) + (fields.getAsDouble(2) / 60));
			break;
		case CoordPattern.RES_PATTERN_DEG:
			setValue(fields.getAsDouble(1));
			break;
		case CoordPattern.RES_PATTERN_DMD2:
		case CoordPattern.RES_PATTERN_GOOGLE_EARTH1:
			// With the cardinal last, "35°30'10.23\"N" splits to ["35", "30", "10.23", "N"], so
			// values start at index 0.
			setAsDMS(fields.getAsInt(0), fields.getAsInt(1),
					fields.getAsDouble(2));
			break;
		case CoordPattern.RES_PATTERN_DMD:
		case CoordPattern.RES_PATTERN_DMS:
			// A leading cardinal leaves an empty first field, so values start at index 1.
			setAsDMS(fields.getAsInt(1), fields.getAsInt(2),
					fields.getAsDouble(3));
			break;
		case CoordPattern.RES_PATTERN_DMM_NO_DEGSEP:
			// e.g. N4525.77
			double d = Math.floor(fields.getAsDouble(1) / 100d);
			// For example, 4525.77 gives d = 45 and 45 + 25.77/60 ≈ 45.4295.
			this.setValue(d + ((fields.getAsDouble(1) - 100 * d) / 60));
			break;
		default:
			setAsDMS(0, 0, 0);
			valid = false;
			break;
		}
	}

	/**
	 * @param l
	 */
	public void setLatitude(boolean l) {
		// Afterwards exactly one of latitude or longitude is true, and the value is neither
		// re-bounded nor re-signed.
		this.latitude = l;
		this.longitude = !l;
	}

	/**
	 * @param l
	 */
	public void setLongitude(boolean l) {
		this.latitude = !l;
		this.longitude = l;
	}

	/**
	 * @param c
	 */
	private void setUnit(Cardinal c) {
		longitude = (c.equals(Cardinal.W) || c.equals(Cardinal.E));
		latitude = (c.equals(Cardinal.N) || c.equals(Cardinal.S));
		// W and S are negative and N and E are positive, and this sign is applied by setValue.
		sign = (c.equals(Cardinal.W) || c.equals(Cardinal.S)) ? (-1) : (1);
	}

	/**
	 * @return latitude as N or S (depends on value), longitude as W or E
	 *         (depends on value)
	 */
	public Cardinal getUnit() {
		Cardinal res = Cardinal.E;
		if (this.isLongitude()) {
			// The hemisphere comes from the sign of the value, not from the unit given at
			// construction.
			if (value >= 0) {
				res = Cardinal.E;
			} else {
				res = Cardinal.W;
			}
		} else if (this.isLatitude()) {
			if (value >= 0) {
				res = Cardinal.N;
			} else {
				res = Cardinal.S;
			}
		}
		return res;
	}

	/**
	 * @return radian value
	 */
	public double toRadian() {
		return Math.toRadians(value);
	}

	/**
	 * @return degrees
	 */
	public double toDegrees() {
		return value;
	}

	/**
	 * 
	 * @return the angle transformed in minutes and decimals.
	 */
	public double toMinutes() {
		return value * 60;
	}

	/**
	 * 
	 * @return the angle transformed in seconds and decimals.
	 */
	public double toSeconds() {
		return value * 3600;
	}

	/**
	 * this method return a format if this coordinates
	 * @param format is the requested final format to return
	 * @return the coordinates value as string
	 */
	public String toString(STRING_FORMAT format) {
		String res = "Coords.unknownFormat";
		DMS dms = toDMS();
		switch (format) {
		case DEG:
			// For example, latitude -5.5 gives "S05.5000", with the width of 7 padding the degrees
			// with a zero.
			res = String.format(Locale.US, "%s%07.04f", getUnit(),
					Math.abs(value));
			break;
		case SHORT_DMS:
			if (longitude) {
				// Longitude degrees pad to three digits and latitude degrees to two, and seconds
				// are truncated.
				res = String.format(Locale.US, "%s%03d°%02d'%02d", getUnit(),
						(int) Math.abs(dms.deg), (int) dms.min, (int) dms.sec);
			} else {
				res = String.format(Locale.US, "%s%02d°%02d'%02d", getUnit(),
						(int) Math.abs(dms.deg), (int) dms.min, (int) dms.sec);
			}
			break;
		case LONG_DMS:
			if (longitude) {
				res = String.format(Locale.US, "%s%03d°%02d'%06.03f",
						getUnit(), (int) Math.abs(dms.deg), (int) dms.min,
						dms.sec);
			} else {
				res = String.format(Locale.US, "%s%02d°%02d'%06.03f",
						getUnit(), (int) Math.abs(dms.deg), (int) dms.min,
						dms.sec);
			}
			break;
		case NMEA:
			if (longitude) {
				// For example, longitude 5.25 gives "00515.000,E", and latitude 45.5 gives
				// "4530.000,N".
				res = String.format(Locale.US, "%03d%06.3f,%s",
						(int) Math.abs(dms.deg), this.getMinAsFloat(),
						getUnit()); // ddmmmmmm,N/S/W/E
			} else {
				res = String.format(Locale.US, "%02d%06.3f,%s",
						(int) Math.abs(dms.deg), this.getMinAsFloat(),
						getUnit()); // ddmmmmmm,N/S/W/E
			}
			break;
		default:
			break;
		}
		return res;
	}
	
	@Override
	public String toString() {
		return this.toString(STRING_FORMAT.LONG_DMS);
	}

	/**
	 * Set the value in right bounds
	 * 
	 * @param v
	 */
	private double validate(double v) {
		double res = 0;
		if (isLatitude()) {
			// Since to big values have no sense (like 180 * pi radian and more
			// we reduce the angle in bounds (-90,90)
			res = v % 180;
			if (res > 90) {
				res = 180 - res;
			}
			if (res < -90) {
				res = -180 - res;
			}
		} else if (isLongitude()) {
			// see for latitude
			res = v % 360;
			if (res > 180) {
				res = res - 360;
			} else if (res < -180) {
				res = 360 + res;
			}
		}
		return res;
	}

	/**
	 * Converts 1/60 numbers into 6/10 numbers.
	 * <p>
	 * (1/60) has the value = 6/10.
	 * <p>
	 * The ratio value(1/60) to 10/6 (eg 2/60 into 4/6) with a rule of three
	 * 
	 * @param x60
	 *            the value in 1/60
	 * @return the value transformed to decimal
	 */
	private static double toDecimal(double x60) {
		// For example, 0.30 becomes 0.5.
		return (10 * x60) / 6;
	}

	/**
	 * Converts the coordinates double value into degree, minute, and seconds
	 * value.
	 * 
	 * @return the DMS corresponding values.
	 */
	private DMS toDMS() {
		DMS res = new DMS();
		// The cast cuts toward zero and keeps the sign, so -45.51 gives deg -45, min 30 and sec
		// 36.
		res.deg =(int) value;
		double delta = value - res.deg;
		double mind = Data.round(Math.abs(delta) * 60,9);
		res.min = (int) mind;
		res.sec = (mind - res.min) * 60;
		return res;
	}

	/**
	 * @return the integer value of degrees
	 */
	public int getDeg() {
		return (int) Math.abs(this.toDMS().deg);
	}

	/**
	 * @return the integer value of minutes
	 */
	public int getMin() {
		return (int) this.toDMS().min;
	}

	/**
	 * @return the Coords parts in minute (mm.mm unit (no seconds))
	 */
	public double getMinAsFloat() {
		double deg = (int) value;
		// This uses the unrounded minutes, unlike getMin.
		return Math.abs(value - deg) * 60;
	}

	/**
	 * @return the Coords parts in second unit (ss)
	 */
	public double getSec() {
		return this.toDMS().sec;
	}

	/**
	 * Encapsulates the validity flag.
	 * @param v the valid to set
	 */
	public void setValid(boolean v) {
		this.valid = v;
	}

	/**
	 * Encapsulates the validity flag.
	 * @return true if this coords as a valid value.
	 */
	public boolean isValid() {
		return this.valid;
	}

	/**
	 * @return the age of this datum
	 */
	public long getAge() {
		return age;
	}

	/**
	 * The age is a time system transformed into long value.
	 * @param time a date version flagging the datum
	 */
	public void setAge(long time) {
		this.age = time;
	}

}
