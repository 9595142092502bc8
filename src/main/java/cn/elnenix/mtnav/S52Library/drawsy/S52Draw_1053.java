/*
 * Draws a feature by getting an instruction string from S52InstDraw.DEPCNT02 and passing it to the
 * inherited drawS52 with the visible sector and scale.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

/**
 * 1053 DEPCNT 线
 * ---------------------------------------------CONDSY(DEPCNT02(最小
 * 安全等深浅海线
 * (0mFDR,0m~min,depMeters)))
 */
public class S52Draw_1053 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		// A category below 2 skips both building the instruction and drawing it.
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 2) {
			String inst =S52InstDraw.DEPCNT02(feature);
			super.drawS52(feature, canvas, inst, visibleSector,scale);
		}
	}
}
