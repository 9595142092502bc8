/*
 * Base type that every painter in the draw manager's lists is stored as; a single paint call
 * receives the canvas, feature, visible sector and scale.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;

import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;

import echart.mercator.position.ZMapRect;

public abstract class SuperS52Draw {//提供共同的画图方式

	public abstract void paint(Canvas canvas,S57ChartFeature feature,ZMapRect visibleSector,int scale);
}
