/*
 * A port with a string id, a name and a position; id and name are fixed at construction, while
 * latitude and longitude can be changed through their setters.
 */
package cn.elnenix.mtnav.shiport;

/**
 * 港口：编号、名称及经纬度（度）
 */
public class PortItem {
	private String id;
	private String name;
	private float lat;
	private float lon;

	public PortItem(String id, String name, float lat, float lon) {
		this.id = id;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}
}
