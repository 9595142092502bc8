/*
 * Strokes the feature's line path with LS(0,1,LANDF) once the display category reaches 2.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Path;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

/**
 * 1071 LNDARE
 */
public class S52Draw_1071 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 2) {
			// The line path depends on both the visible sector and the scale passed in.
			Path path = feature.getLinePath(visibleSector, scale);
			S52InstDraw.DrawLS(canvas, "LS(0,1,LANDF)", path);
		}
	}
}
