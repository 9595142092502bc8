package cn.elnenix.mtnav.chartsViewer;

import android.view.View;

/**
 * 海图比例尺条的显示开关
 */
public class MapScaleBar {
	private View mapView;
	private boolean showMapScaleBar;

	public MapScaleBar(View mapView) {
		this.mapView = mapView;
	}

	public void setShowMapScaleBar(boolean showMapScaleBar) {
		this.showMapScaleBar = showMapScaleBar;
	}
}
