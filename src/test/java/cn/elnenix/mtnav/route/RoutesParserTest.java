package cn.elnenix.mtnav.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.elnenix.mtnav.util.Constants;

import echart.utils.std.ZMercator;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route store's own rules: the remaining mileage written with each point, and a server route
 * added again under a name that exists.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesParserTest {

	static RouteElement route(String name, double... lonLat) {
		RouteElement e = new RouteElement();
		e.name = name;
		e.describ = "测试";
		for (int i = 0; i < lonLat.length; i += 2) {
			e.poses.add(new RoutePoint(ZMercator.toMapPoint(lonLat[i], lonLat[i + 1])));
		}
		return e;
	}

	static List<String> lines(String fileName) throws Exception {
		return Files.readAllLines(new File(Constants.CHART_SAVE_PATH + "route/" + fileName).toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void eachPointIsSavedWithItsRemainingMileage() throws Exception {
		new File(Constants.CHART_SAVE_PATH + "route").mkdirs();
		RouteElement e = route("里程" + System.nanoTime(), 121.50, 31.40, 121.60, 31.40, 121.60, 31.50);
		RoutesParser._instance.addRouteElement(e);

		double leg1 = ZMercator.getDistance(121.50, 31.40, 121.60, 31.40);
		double leg2 = ZMercator.getDistance(121.60, 31.40, 121.60, 31.50);
		List<String> saved = lines(e.fileName);
		assertEquals(3, saved.size());
		assertEquals(leg1 + leg2, Double.parseDouble(saved.get(0).split("/")[2]), 1);
		assertEquals(leg2, Double.parseDouble(saved.get(1).split("/")[2]), 1);
		assertEquals(0, Double.parseDouble(saved.get(2).split("/")[2]), 0);
		assertEquals(e.poses.get(0).getPoint().getX(), Integer.parseInt(saved.get(0).split("/")[0]));
	}

	@Test
	public void aServerRouteAddedAgainReplacesThePointsOfTheSameFile() throws Exception {
		new File(Constants.CHART_SAVE_PATH + "route").mkdirs();
		String name = "推荐" + System.nanoTime();
		RoutesParser._instance.addRouteElement(route(name, 121.50, 31.40, 121.60, 31.40));
		RouteElement first = RoutesParser._instance.getRouteElementByName(name);
		String fileName = first.fileName;

		RouteElement again = route(name, 121.50, 31.40, 121.55, 31.45, 121.70, 31.45);
		RoutesParser._instance.addRouteElement(again);

		assertSame(first, RoutesParser._instance.getRouteElementByName(name));
		assertEquals(fileName, first.fileName);
		assertNotNull(fileName);
		assertEquals(3, lines(fileName).size());
		assertTrue(!new File(Constants.CHART_SAVE_PATH + "route/null").exists());
	}
}
