/*
 * Draws the single symbol RTPBCN02 at the centre of the feature's cover when the display category
 * is at least 1.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

/**
 * 0248 RTPBCN 点 ---------------------------------------------SY(RTPBCN02)
 */
public class S52Draw_0248 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 1) {
			// 绘制的SY
			ZMapPoint syPt = null;
			// Without a cover, or when the cover yields no centre, the method returns without
			// drawing anything.
			if (feature.cover != null) {
				syPt = feature.cover.getCenter();
			}
			if (syPt == null) {
				return;
			}
			S52InstDraw.DrawSY(canvas, "SY(RTPBCN02)", syPt, 0, 0);
		}
	}
}
