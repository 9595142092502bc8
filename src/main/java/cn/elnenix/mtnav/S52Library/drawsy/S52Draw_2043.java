/*
 * Fills the area path with AC(NODTA) and then strokes the line path with LS(0,2,CHGRD), from
 * display category 0 upward.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Path;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

public class S52Draw_2043 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		//----- no-data or not covered by chart
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 0) {
			Path path = feature.getAreaPath(scale);
			S52InstDraw.DrawAC(canvas, "AC(NODTA)", path);

			// The outline is drawn after the fill so it stays visible over it.
			path = feature.getLinePath(visibleSector, scale);
			S52InstDraw.DrawLS(canvas, "LS(0,2,CHGRD)", path);
		}
	}
}
