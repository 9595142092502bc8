/*
 * Strokes the feature's line path with LS(1,1,CHGRD) and then places the WATTUR02 symbol at the
 * centre of its cover, both only at display category 2 or above.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Path;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

/**
 * 1147 ------点和绘制的S52要素的关系-------LS(1,1,CHGRD)+SY(WATTUR02)
 */
public class S52Draw_1147 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 2) {
			Path path = feature.getLinePath(visibleSector, scale);
			S52InstDraw.DrawLS(canvas, "LS(1,1,CHGRD)", path);
			
			// 点
			ZMapPoint syPt = null;
			// A missing cover or centre skips only the symbol, because the line has already been
			// drawn by then.
			if (feature.cover != null) {
				syPt = feature.cover.getCenter();
			}
			if (syPt == null) {
				return;
			}
			S52InstDraw.DrawSY(canvas, "SY(WATTUR02)", syPt, 0, 0);
		}
	}
}
