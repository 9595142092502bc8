/*
 * A plain holder of a marker's map position, title and snippet; MarkerManager reads the public
 * fields directly when drawing.
 */
package cn.elnenix.mtnav.chartsViewer;

import echart.mercator.position.ZMapPoint;

/**
 * 海图上的一个标记：地图坐标位置、标题和说明
 */
public class MarkerOptions {
	public ZMapPoint position;
	public String title;
	public String snippet;

	public MarkerOptions(ZMapPoint position, String title, String snippet) {
		this.position = position;
		this.title = title;
		this.snippet = snippet;
	}
}
