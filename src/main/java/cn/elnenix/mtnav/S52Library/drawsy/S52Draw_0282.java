/*
 * Draws the feature's point list as soundings within the visible sector, treating every point as a
 * depth.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

/**
 * 0282 SOUNDG 多点 水深
 */
public class S52Draw_0282 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {
		// Both conditions are required: display category 2 or higher and the soundings switch
		// turned on.
		if (S52MarinerParam.S52_MAR_DISP_CATEGORY >= 2
				&& S52MarinerParam.S52_MAR_SHOW_SOUNDINGS) {
			// 绘制水深信息，所有的点都是水深
			S52InstDraw.DrawSoundings(canvas, feature.points, visibleSector);
		}
	}
}
