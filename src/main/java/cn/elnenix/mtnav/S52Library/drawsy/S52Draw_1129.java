/*
 * Strokes the feature's line path with LS(0,2,LANDF) once the display category reaches 2.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Path;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

public class S52Draw_1129 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 2) {
			// The path is requested for the current visible sector and scale.
			Path path = feature.getLinePath(visibleSector, scale);
			S52InstDraw.DrawLS(canvas, "LS(0,2,LANDF)", path);
		}
	}
}
