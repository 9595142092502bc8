package cn.elnenix.chart.maps.position;

/**
 * See {@link Latitude}
 */
public class Longitude extends Coords {

	/**
	 * @param longitude is some decimal coordinates
	 */
	public Longitude(double longitude) {
		// A negative value reads back as W, and values outside ±180 wrap, so 190 becomes -170.
		super(longitude, Cardinal.E);
	}

	/**
	 * @param lon is some sexagesimal coordinates
	 */
	public Longitude(String lon) {
		super(lon);
	}
	
	/**
	 * Creates an invalid longitude.
	 */
	public Longitude() {
		super();
	}

	/**
	 * Longitude valid constructor
	 * 
	 * @param f is the longitude value
	 * @param b the valid value
	 */
	public Longitude(float f, boolean b) {
		this((double) f);
		// b replaces the validity set by the constructor.
		this.setValid(b);
	}

}
