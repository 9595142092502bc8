/*
 * Paints a feature by asking S52InstDraw.LIGHTS05 to build an instruction string from it and
 * handing that to the inherited drawS52 together with the visible sector and scale.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

/**
 * 0210 LIGHTS 点 ---------------------------------------------CONDSY(LIGHTS05(光达分类))
 */
public class S52Draw_0210 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		// Nothing is built or drawn while the display category is below 2.
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 2) {
			String inst = S52InstDraw.LIGHTS05(feature);
			super.drawS52(feature, canvas, inst, visibleSector,scale);
		}
	}

}
