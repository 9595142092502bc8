package cn.elnenix.chart.maps.position;

/**
 * This class generates a latitude in degrees minutes seconds format; and
 * convert itself to decimal as a double value ; the string format is
 * [SENW]XYZ°ST'UV.WXY"
 * <p>
 * Note :Classes Latitude and Longitude should handle sign : West or South as
 * Negative values (and opposite)
 */
public class Latitude extends Coords {

	/**
	 * 
	 * @param latitude is some decimal coordinates, value between -90 and 90,
	 *            otherwise modulo is done
	 */
	public Latitude(double latitude) {
		// A negative value reads back as S, and values outside ±90 are folded back, so 100 becomes
		// 80.
		super(latitude, Cardinal.N);
	}

	/**
	 * 
	 * @param lat is some sexagesimal coordinates
	 */
	public Latitude(String lat) {
		super(lat);
	}

	/**
	 * Creates an invalid latitude.
	 */
	public Latitude() {
		super();
	}

	/**
	 * Latitude valid constructor
	 * 
	 * @param f is the latitude value
	 * @param b is the valid value
	 */
	public Latitude(float f, boolean b) {
		// The float is widened to double, so it carries float rounding, such as 0.1f.
		this((double)f);
		// b replaces the validity set by the constructor.
		this.setValid(b);
	}

}
