/*
 * Draws an area feature in three layers, from display category 1 up: a fill with AC(CHBRN), an
 * outline with LS(0,1,LANDF) and the object name as text at the cover centre.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Path;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

public class S52Draw_2018 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 1) {
			Path path = feature.getAreaPath(scale);
			S52InstDraw.DrawAC(canvas, "AC(CHBRN)", path);

			// The outline is drawn after the fill so it lies on top of it.
			path = feature.getLinePath(visibleSector, scale);
			S52InstDraw.DrawLS(canvas, "LS(0,1,LANDF)", path);
			
			// text
			ZMapPoint syPt = null;
			// Without a cover centre the fill and outline stay, but no text is drawn.
			if (feature.cover != null) {
				syPt = feature.cover.getCenter();
			}
			if (syPt == null) {
				return;
			}
			S52InstDraw.SHOWTEXT(canvas,
					"TX(OBJNAM,1,2,3,'15110',0,0,CHBLK,26)", syPt,
					feature.showtxt, feature.nobjName, scale);
			return;
		}
	}
}
