/*
 * Keeps one process-wide list of chart markers and paints them onto a canvas each frame. addMarker
 * and clearMarker change the list and drawMarkers reads it. All three are static synchronized
 * methods, so they share the class lock and drawing never sees a half-changed list. setContext
 * should run first so sizes follow the screen density; until then density stays 1 and every size
 * is in raw pixels.
 */
package cn.elnenix.mtnav.chartsViewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import echart.map.base.ZMapManager;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 海图标记管理：标记以地图坐标保存，每帧绘制可见区域内的标记（圆点加标题和说明文字）
 */
public class MarkerManager {
	private static final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	/**
	 * Screen density factor that every radius, offset and text size is multiplied by; at density 2
	 * the dot radius is 12 px.
	 */
	private static float density = 1;

	public static void setContext(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public static synchronized MarkerOptions addMarker(MarkerOptions marker) {
		markers.add(marker);
		return marker;
	}

	public static synchronized void clearMarker() {
		markers.clear();
	}

	public static synchronized void drawMarkers(Canvas canvas, ZMapManager mapManager, ZMapRect visibleSector) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14 * density);
		for (MarkerOptions marker : markers) {
			// Markers whose map position lies outside the visible sector are skipped before any
			// conversion to screen coordinates.
			if (!visibleSector.cover(marker.position))
				continue;
			ZPoint pt = mapManager.toScreen(marker.position);
			paint.setColor(Color.RED);
			canvas.drawCircle(pt.getX(), pt.getY(), 6 * density, paint);
			paint.setColor(Color.BLACK);
			// The title sits 8 dp right of the dot and 4 dp above its centre, and the snippet goes
			// 14 dp below the centre, one text line lower.
			canvas.drawText(marker.title, pt.getX() + 8 * density, pt.getY() - 4 * density, paint);
			canvas.drawText(marker.snippet, pt.getX() + 8 * density, pt.getY() + 14 * density, paint);
		}
	}
}
