/*
 * Unit tests for the chart's coordinate helpers: ZMercator's conversions between degrees and
 * integer map units, Distance in metres for both degrees and map points, ZMapScale's mapping
 * between screen pixels and map points, and ZMapRect.coverValue. Each test builds its own objects,
 * so no state passes between tests, and the scale test sets the origin and the scale value before
 * it converts anything.
 */
package echart.utils.std;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.elnenix.mtnav.util.Distance;
import echart.map.base.ZMapScale;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import org.junit.Test;

public class ZMercatorTest {

	@Test
	public void lonLatRoundTripThroughMapUnitsOf180Over2To31Degrees() {
		// 90 degrees of longitude is 2^30 map units (RoutePoint.Nrm2Deg = 180/2^31).
		assertEquals(1 << 30, ZMercator.xToMap(90.0));
		// The equator must land exactly on map y 0, which the symmetry check further down also
		// relies on.
		assertEquals(0, ZMercator.yToMap(0.0));
		// The places cover both hemispheres, a point just east of Greenwich, 80N where the
		// Mercator stretch is large, and a longitude near the antimeridian. One map unit is
		// 180/2^31, about 8.4e-8 degrees, so integer rounding stays far inside the 1e-6 tolerance.
		double[][] places = { { 121.60, 31.50 }, { -70.25, -53.1 }, { 0.001, 80.0 }, { 179.9, -0.5 } };
		for (double[] p : places) {
			ZMapPoint mp = ZMercator.toMapPoint(p[0], p[1]);
			ZSTDPoint back = ZMercator.toSTDPoint(mp);
			assertEquals(p[0], back.getLongitude(), 1e-6);
			assertEquals(p[1], back.getLatitude(), 1e-6);
		}
		// Mercator y grows north and stretches with latitude: 60N lies farther from 30N than 30N
		// from the equator.
		int y30 = ZMercator.yToMap(30), y60 = ZMercator.yToMap(60);
		// With the Mercator y = ln tan(45° + lat/2), 30N gives 0.549 and 60N gives 1.317, so the
		// gap from 30N to 60N (0.768) is larger than the gap from the equator to 30N (0.549).
		assertTrue(y30 > 0 && y60 - y30 > y30);
		// This is exact equality, so a southern latitude must land on the mirror of the northern
		// one with no rounding offset.
		assertEquals(-y30, ZMercator.yToMap(-30));
	}

	@Test
	public void distancesAreInMetres() {
		// One degree of longitude on the equator, and Shanghai to Nanjing (about 270 km).
		assertEquals(111319.5, Distance.GetDistance(121.0, 0.0, 122.0, 0.0), 1.0);
		// The 5 km tolerance leaves room for the rounded city coordinates and for the choice of
		// distance formula.
		assertEquals(270000, Distance.GetDistance(121.47, 31.23, 118.80, 32.06), 5000);
		// The ZMapPoint overload must give zero, to within 1e-9 m, for two equal points.
		assertEquals(0.0, Distance.GetDistance(ZMercator.toMapPoint(121.6, 31.5), ZMercator.toMapPoint(121.6, 31.5)), 1e-9);
	}

	@Test
	public void startViewShowsTheGroundTheScaleSays() {
		// At 1:200000 (scale value 2000) a pixel covers 200000/3000 metres of ground, so 300 px
		// east or north of the start point are 20 km away.
		ZMapScale scale = new ZMapScale();
		// The test treats screen (0, 0) as this origin, so the pixel offsets below are measured
		// from it.
		ZMapPoint origin = ZMercator.toMapPoint(121.60, 31.50);
		scale.setMapOrigin(origin);
		scale.setScaleValue(2000);
		ZMapPoint east = scale.screen_to_map(new ZPoint(300, 0));
		// Screen y grows downward, so north of the origin is y = -300, which the latitude check
		// below confirms.
		ZMapPoint north = scale.screen_to_map(new ZPoint(0, -300));
		// The 200 m tolerance is 1% of the expected 20 km.
		assertEquals(20000, Distance.GetDistance(origin, east), 200);
		assertEquals(20000, Distance.GetDistance(origin, north), 200);
		assertTrue(ZMercator.toSTDPoint(north).getLatitude() > 31.5);
		assertTrue(ZMercator.toSTDPoint(east).getLongitude() > 121.6);
		// Mapping the east point back must recover its pixel within 1 px, which ties map_to_screen
		// to screen_to_map as inverses.
		ZPoint back = scale.map_to_screen(east);
		assertEquals(300, back.getX(), 1);
		assertEquals(0, back.getY(), 1);
	}

	@Test
	public void aRectCoversItsEqual() {
		ZMapRect rect = new ZMapRect(10, 10, 100, 100);
		// Only identical rectangles are tried, and the test pins the value 2 for that case.
		assertEquals(2, rect.coverValue(new ZMapRect(10, 10, 100, 100)));
	}
}
