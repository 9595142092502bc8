/*
 * Keeps the chart view it was built for and an on/off flag for the scale bar, which
 * setShowMapScaleBar sets.
 */
package cn.elnenix.mtnav.chartsViewer;

/**
 * 海图比例尺条的显示开关
 */
public class MapScaleBar {
	private S57MapView mapView;
	private boolean showMapScaleBar;

	public MapScaleBar(S57MapView mapView) {
		this.mapView = mapView;
	}

	public void setShowMapScaleBar(boolean showMapScaleBar) {
		this.showMapScaleBar = showMapScaleBar;
	}
}
