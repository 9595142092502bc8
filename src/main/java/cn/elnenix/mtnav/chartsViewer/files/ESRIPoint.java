/*
 * Serializable value holding one named point's scale, latitude, longitude and a priority, all as
 * public mutable fields.
 */
package cn.elnenix.mtnav.chartsViewer.files;

import java.io.Serializable;

public class ESRIPoint implements Serializable {
	public double scale;
	public String name;
	public double lat;
	public double lon;
	public int pri;
	
	public ESRIPoint(double scale, String name, double lat, double lon, int pri) {
		super();
		this.scale = scale;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.pri = pri;
	}

}
