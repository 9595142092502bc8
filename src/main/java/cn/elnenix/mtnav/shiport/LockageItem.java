/*
 * A lockage with its id, name, position and page address, all given at construction; afterwards
 * only the latitude and longitude can change, through their setters.
 */
package cn.elnenix.mtnav.shiport;

/**
 * One lockage of lockages.xml: its id, name, position and the address of its information page.
 */
public class LockageItem {
	private int id;
	private String name;
	private float lat;
	private float lon;
	private String url;

	public LockageItem(int id, String name, float lat, float lon, String url) {
		this.id = id;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.url = url;
	}

	public int getId() {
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

	public String getUrl() {
		return url;
	}
}
