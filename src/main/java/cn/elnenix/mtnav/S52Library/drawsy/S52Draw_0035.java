package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;

public class S52Draw_0035 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		// This draws at any display category from 0 up. Nothing is drawn when the feature has no
		// cover or the cover has no center.
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 0) {
			// 绘制的SY
			ZMapPoint syPt = null;
			if (feature.cover != null) {
				syPt = feature.cover.getCenter();
			}
			if (syPt == null) {
				return;
			}

			S52InstDraw.DrawSY(canvas, "SY(BCNSTK02)", syPt, 0, 0);

			// first text
			// The text is drawn after the symbol so it lands on top of it on the canvas.
			S52InstDraw.SHOWTEXT(canvas,
					"TE('bn %s','OBJNAM',2,1,2,'15110',-1,-1,CHBLK,21)", syPt,
					feature.showtxt, feature.nobjName, scale);
			return;
		}
	}
}
