/*
 * Draws the text of a feature's $TXSTR attribute at the screen position of its cover centre. The
 * size comes from the last two characters of the $CHARS attribute, read as a number and mapped to
 * one of four font-size constants; without $CHARS, or when those characters are not a number, size
 * 7 is used.
 */
package cn.elnenix.mtnav.S52Library.drawsy;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.util.Constants;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;

/**
 * 0305 TXSTR5 点 字符串
 */
public class S52Draw_0305 extends SuperS52Draw_XXXX {

	@Override
	public void paint(Canvas canvas, S57ChartFeature feature,
			ZMapRect visibleSector, int scale) {

		// No display category check applies here. Without a $TXSTR attribute or a cover nothing is
		// drawn.
		S57Attribute attr = S52InstDraw.getS57Attribute("$TXSTR",
				feature.getAttributes());
		String text;
		if (attr != null && feature.cover != null) {
			text = attr.value;// will be drawn 文本
		} else {
			return;
		}

		// Default used when $CHARS is absent or unparsable; 7 is below 10 and so selects
		// FontSize_15.
		int strsize = 7;
		// 尝试从"$CHARS"属性中获取文本字体信息
		attr = S52InstDraw.getS57Attribute("$CHARS", feature.getAttributes());
		if (attr != null) {
			try {
				// Only the final two characters count, e.g. a value ending in "15" gives 15 and
				// lands in the below-23 branch; a parse failure prints the stack trace and keeps
				// 7.
				strsize = Integer.parseInt(attr.value
						.substring(attr.value.length() - 2));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		Paint stroke = new Paint();// 绘图画笔，画文本
		// set font size 字体大小
		if (strsize < 10) {
			stroke.setTextSize(Constants.FontSize_15);
		} else if (strsize < 12) {
			stroke.setTextSize(Constants.FontSize_20);
		} else if (strsize < 15) {
			stroke.setTextSize(Constants.FontSize_25);
		} else if (strsize < 23) {
			stroke.setTextSize(Constants.FontSize_30);
		}
		stroke.setAntiAlias(true);
		stroke.setTypeface(Typeface.SANS_SERIF);

		// draw text
		ZPoint dst = ZMapManager.mapManager.toScreen(feature.cover.getCenter());
		canvas.drawText(text, dst.getX(), dst.getY(), stroke);
	}
}
