/*
 * An immutable track point; the array constructor parses four text fields that were already split
 * and passes them to the numeric constructor.
 */
package cn.elnenix.mtnav.util;

/**
 * 航迹点：经度、纬度、航向、航速
 */
public class SimulatePoint {

	private double lon;// 经度
	private double lat;// 纬度
	private float cog;// 对地航向（度）
	private float sog;// 对地航速（节）

	/**
	 * 航迹文件的一行按'$'分割后的字段：经度$纬度$航向$航速
	 */
	public SimulatePoint(String[] fields) {
		// Fields are trimmed before parsing; for example, ["121.5 ","31.2","90","12"] gives lon
		// 121.5, lat 31.2, cog 90 and sog 12. A short array or non-numeric text throws, and no
		// point is created.
		this(Double.parseDouble(fields[0].trim()), Double.parseDouble(fields[1].trim()),
				Float.parseFloat(fields[2].trim()), Float.parseFloat(fields[3].trim()));
	}

	public SimulatePoint(double lon, double lat, float cog, float sog) {
		this.lon = lon;
		this.lat = lat;
		this.cog = cog;
		this.sog = sog;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public float getCog() {
		return cog;
	}

	public float getSog() {
		return sog;
	}
}
