/*
 * Checks the bundled sample charts end to end under Robolectric with native graphics. setUp copies
 * the chart files and the symbol font from the assets into Constants.CHART_SAVE_PATH, then sets up
 * the font, the pixel density and the S-52 draw tables. Each test loads charts through MpcParser,
 * waits until they are ready, and inspects their features, index queries or painted pixels. The
 * helpers view, load, count, first and attr are shared by all tests, and paintChart reaches
 * S57MapView's private painting path by reflection. Other tests build small binary chart,
 * shapefile and KML inputs by hand to cover edge cases.
 */
package cn.elnenix.mtnav.chartsViewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import cn.elnenix.chart.maps.position.Sector;
import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.S52Library.S52Font.S52FontManager;
import cn.elnenix.mtnav.S52Library.S52InstDraw;
import cn.elnenix.mtnav.S52Library.drawsy.S52DrawManager;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.chartsViewer.S57objects.ZMapBoxLine;
import cn.elnenix.mtnav.chartsViewer.S57objects.index.ChartResult;
import cn.elnenix.mtnav.chartsViewer.files.I_ChartExplorer;
import cn.elnenix.mtnav.chartsViewer.files.ESRIPoint;
import cn.elnenix.mtnav.chartsViewer.files.ESRIPoints;
import cn.elnenix.mtnav.chartsViewer.files.ESRIShapeFileParser;
import cn.elnenix.mtnav.chartsViewer.files.ESRIWorld;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;
import cn.elnenix.mtnav.util.Constants;
import echart.map.base.ZMapManager;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The sample charts in assets/charts and the S-52 data, read and drawn by the chart classes the way
 * the main screen joins them: catalog, chart file, index query, symbolization.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SampleChartsTest {
	/**
	 * W by H is the size of every view and bitmap here, so the screen positions from view() and
	 * assertColor depend on it.
	 */
	private static final int W = 1024, H = 768;

	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// What the splash screen does: chart files and the symbol font go to storage.
		File charts = new File(Constants.CHART_SAVE_PATH + "charts");
		charts.mkdirs();
		// Every file under assets/charts is copied, so any chart placed there can be loaded by
		// name in load().
		for (String name : context.getAssets().list("charts"))
			copy(context.getAssets().open("charts/" + name), new File(charts, name));
		copy(context.getAssets().open("cj52OTR.ttf"), new File(Constants.CHART_SAVE_PATH + "cj52OTR.ttf"));
		// What the main screen must do before the first chart is drawn.
		S52FontManager.initTypeface(context.getAssets());
		// Pixels per millimetre come from the horizontal dpi at 25.4 mm per inch, so a 254 dpi
		// display gives 10.
		Constants.PXNUM_PERMM = context.getResources().getDisplayMetrics().xdpi / 25.4f;
		S52DrawManager.init();
	}

	@Test
	public void sampleChartsParseIntoTheirFeatures() throws Exception {
		MpcParser chart = load("CN300001");
		assertEquals(300000, chart.scale);
		// The cover read from the chart file must equal the sector the directory explorer lists
		// for the same name, compared as strings.
		assertEquals(MapDirectoryExplorer.getElementByName("CN300001").sector.toString(), chart.cover.toString());
		assertArrayEquals(new float[] { 0f, 2f, 5f, 10f }, chart.dntList, 0f);
		// count returns a TreeMap, so the acronyms come out sorted, with $TEXTS first because '$'
		// sorts before letters. A feature added to or lost from the sample changes this string.
		assertEquals("{$TEXTS=4, BCNLAT=1, BOYLAT=6, BUAARE=1, COALNE=3, DEPARE=10, DEPCNT=8, FAIRWY=1, LIGHTS=7, "
				+ "LNDARE=3, LNDMRK=1, RTPBCN=1, SOUNDG=1, TSEZNE=1, TSSLPT=2}", count(chart.chartFeatures).toString());

		S57ChartFeature river = first(chart.chartFeatures, "DEPARE");
		assertEquals(5f, attr(river, "DRVAL1").floatValue(), 0f);
		assertEquals(10.0, attr(river, "DRVAL2").doubleValue(), 0.0);
		S57ChartFeature light = first(chart.chartFeatures, "LIGHTS");
		assertEquals(1, attr(light, "COLOUR").intValue());
		assertEquals("Wusongkou Light", attr(light, "OBJNAM").value);
		assertFalse(light.nobjName.isEmpty());
		// The NOBJNM value is appended as the last attribute and matches nobjName.
		assertEquals(light.nobjName, light.getAttributes()[light.getAttributes().length - 1].value);
		// A point feature has a cover of zero width.
		assertEquals(0, light.cover.getW());
		S57ChartFeature soundings = first(chart.chartFeatures, "SOUNDG");
		// All 215 sounding points must carry a depth above 0 and below 170000.
		assertEquals(215, soundings.getPoints().length);
		for (int i = 0; i < soundings.getPoints().length; i++)
			assertTrue(soundings.getPoints()[i].depth > 0 && soundings.getPoints()[i].depth < 170000);
		// the scale minimum of soundings comes from the chart scale: shown below 1:226500
		assertEquals(75500, soundings.scaleMinimum);

		MpcParser fine = load("CN050001");
		assertEquals(50000, fine.scale);
		// Both corners of the 1:50000 chart's cover lie inside the 1:300000 chart's cover, so the
		// finer chart is nested in the coarser one.
		assertTrue(chart.cover.cover(fine.cover.getCornerWestNorth()) && chart.cover.cover(fine.cover.getCornerEastSouth()));
		assertEquals(3.5, attr(first(fine.chartFeatures, "WRECKS"), "VALSOU").doubleValue(), 0.0);
		// ZGZONGTU's eight features are also the count the edited copies in
		// aChartWithAnEmptyDepthListLoads must keep.
		assertEquals(8, load("ZGZONGTU").chartFeatures.length);
	}

	@Test
	public void startViewFindsAndQueriesItsChart() throws Exception {
		// Scale value 2000 gives a 1:200000 view (x100) centred on 121.60 E, 31.50 N.
		ZMapRect view = view(121.60, 31.50, 2000.0).getViewSector();
		// names keeps the explorer's order, so the bracketed list must match exactly, here one
		// chart.
		assertEquals("[CN300001]", names(MapDirectoryExplorer.getIncludingMaps(200000, view)));
		// queryData returns features grouped into layers, which are flattened before they are
		// counted.
		ChartResult result = load("CN300001").queryData(view);
		List<S57ChartFeature> found = new ArrayList<S57ChartFeature>();
		for (List<S57ChartFeature> layer : result.data)
			found.addAll(layer);
		Map<String, Integer> kinds = count(found.toArray(new S57ChartFeature[0]));
		for (String acronym : new String[] { "LNDARE", "DEPARE", "DEPCNT", "COALNE", "SOUNDG", "LIGHTS", "BOYLAT",
				"BUAARE", "FAIRWY", "$TEXTS" })
			assertTrue(acronym + " in " + kinds, kinds.containsKey(acronym));
		// the traffic separation scheme lies east of the view
		assertFalse(kinds.containsKey("TSEZNE"));
		// The first DEPARE found must sit in layer 0, the first list of the result.
		assertTrue(result.data.get(0).contains(first(found.toArray(new S57ChartFeature[0]), "DEPARE")));

		// zoomed in to 1:30000 the finer chart is the one found; at 1:80000 none is, and the search widens
		ZMapRect near = view(121.60, 31.50, 300.0).getViewSector();
		assertEquals("[CN050001]", names(MapDirectoryExplorer.getIncludingMaps(30000, near)));
		assertEquals("[CN300001]", names(MapDirectoryExplorer.getIncludingMaps(80000, near)));
	}

	@Test
	public void startViewPaintsAsAChart() throws Exception {
		MpcParser overview = load("ZGZONGTU");
		MpcParser chart = load("CN300001");
		ZMapManager mapManager = view(121.60, 31.50, 2000.0);
		ZMapRect visibleSector = mapManager.getViewSector();
		Bitmap image = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// as S57MapView.buildPaintedImage: background, the overview, then the charts of the view
		canvas.drawColor(S52ColorManager.byAcronym("NODTA", 255));
		// The shared ZMapBoxLine instance is sized to the whole bitmap before anything is painted.
		ZMapBoxLine._instance.updateRect(new ZMapRect(0, 0, W, H));
		// getScale times 100 gives the scale number passed to the painter, so 2000 from view()
		// becomes 200000.
		int realScale = mapManager.getScale() * 100;
		assertEquals(200000, realScale);
		// The overview is painted first and the detailed chart over it, so the chart's colours win
		// wherever both draw.
		paintChart(overview, canvas, visibleSector, realScale);
		paintChart(chart, canvas, visibleSector, realScale);
		// The rendered image is also written under target/ so it can be looked at when a colour
		// check fails.
		File png = new File("target/chart-start-view.png");
		OutputStream out = new FileOutputStream(png);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// land, a built-up area, the deep channel, deep, shallow and drying water
		assertColor(image, "LANDA", 121.574, 31.703);
		assertColor(image, "CHBRN", 121.418, 31.343);
		assertColor(image, "DEPDW", 121.682, 31.478);
		assertColor(image, "DEPMD", 121.646, 31.55);
		assertColor(image, "DEPMS", 121.646, 31.361);
		assertColor(image, "DEPIT", 121.742, 31.595);
		// Every distinct pixel value of the 1024 x 768 image is collected, so the line and
		// sounding colours only need to appear somewhere.
		Set<Integer> colours = new HashSet<Integer>();
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				colours.add(image.getPixel(x, y));
		// coastline, safety contour, other contours, deep and shallow soundings; place names in black
		for (String acronym : new String[] { "CSTLN", "DEPSC", "DEPCN", "SNDG1", "SNDG2" })
			assertTrue(acronym, colours.contains(S52ColorManager.getColorByName(acronym)));
		assertTrue(colours.contains(Color.BLACK));
	}

	/** S57MapView.paintChart, its layer walk over the chart's answer to the view, on a view showing visibleSector. */
	private static void paintChart(MpcParser chart, Canvas canvas, ZMapRect visibleSector, int realScale) throws Exception {
		// A new S57MapView is made per call, and only its private visibleSector is set before the
		// private paintChart(MpcParser, Canvas, int) is invoked. The real layer walk therefore
		// runs without the view being laid out.
		S57MapView view = new S57MapView(RuntimeEnvironment.getApplication());
		Field sector = S57MapView.class.getDeclaredField("visibleSector");
		sector.setAccessible(true);
		sector.set(view, visibleSector);
		Method paint = S57MapView.class.getDeclaredMethod("paintChart", MpcParser.class, Canvas.class, int.class);
		paint.setAccessible(true);
		paint.invoke(view, chart, canvas, realScale);
	}

	private static void assertColor(Bitmap image, String acronym, double lon, double lat) {
		// The point is projected through ZMercator and the static ZMapManager.mapManager, so it
		// must match the view the image was painted with.
		ZPoint p = ZMapManager.mapManager.toScreen(ZMercator.toMapPoint(lon, lat));
		int want = S52ColorManager.getColorByName(acronym);
		int got = image.getPixel(p.getX(), p.getY());
		// Colours are compared as hex strings so a failure shows both values readably.
		assertEquals(acronym + " at " + lon + "," + lat, Integer.toHexString(want), Integer.toHexString(got));
	}

	/** The view S57MapView.Create sets up: centre and scale value (x100 = the shown scale). */
	private static ZMapManager view(double lon, double lat, double scale) {
		ZMapManager mapManager = new ZMapManager();
		mapManager.setMapOrgin(ZMercator.toMapPoint(lon, lat));
		mapManager.setScale(scale);
		// drawMyself(W, H) fits the view to the bitmap size, and getViewSector is read only after
		// this call.
		mapManager.drawMyself(W, H);
		return mapManager;
	}

	private static MpcParser load(String name) throws Exception {
		MpcParser chart = new MpcParser();
		MpcParser.loadFromSenc(chart, name);
		// After loadFromSenc, chartReady is polled up to 1000 times at 20 ms, about 20 seconds,
		// before the load fails with the chart's name.
		for (int i = 0; i < 1000 && !chart.chartReady; i++)
			Thread.sleep(20);
		assertTrue(name + " loaded", chart.chartReady);
		return chart;
	}

	private static Map<String, Integer> count(S57ChartFeature[] features) {
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (S57ChartFeature f : features) {
			Integer n = counts.get(f.objCata.accronym);
			// The first feature of an acronym starts its count at 1, and later ones add 1.
			counts.put(f.objCata.accronym, n == null ? 1 : n + 1);
		}
		return counts;
	}

	private static S57ChartFeature first(S57ChartFeature[] features, String acronym) {
		for (S57ChartFeature f : features)
			if (f.objCata.accronym.equals(acronym))
				return f;
		// A missing acronym fails the test by name instead of returning null.
		throw new AssertionError("no " + acronym);
	}

	private static S57Attribute attr(S57ChartFeature f, String acronym) {
		// getS57Attribute looks the acronym up in the feature's attribute array, and a null result
		// fails with the acronym as the message.
		S57Attribute a = S52InstDraw.getS57Attribute(acronym, f.getAttributes());
		assertNotNull(acronym, a);
		return a;
	}

	private static String names(List<I_ChartExplorer.MapFileListElement> maps) {
		List<String> names = new ArrayList<String>();
		for (I_ChartExplorer.MapFileListElement e : maps)
			names.add(e.mapName);
		return names.toString();
	}

	private static void copy(InputStream in, File to) throws Exception {
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		// Reads in 8 KB blocks until read returns no more bytes, then closes both streams.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
		in.close();
	}

	@Test
	public void aFeatureNamedWithoutAttributesKeepsItsName() {
		S57ChartFeature feature = new S57ChartFeature();
		// With a UTF-8 default charset the two characters take 6 bytes, so the blob is 12 bytes: a
		// short length, the name, and two zero shorts.
		byte[] name = "名字".getBytes();
		ByteBuffer blob = ByteBuffer.allocate(6 + name.length);
		// rewind sets the position back to 0 so initFromString reads from the start.
		blob.putShort((short) name.length).put(name).putShort((short) 0).putShort((short) 0).rewind();
		feature.initFromString(blob);
		// Only the name becomes an attribute, stored as NOBJNM.
		assertEquals(1, feature.getAttributes().length);
		assertEquals("名字", attr(feature, "NOBJNM").value);
	}

	@Test
	public void aChartWithAnEmptyDepthListLoads() throws Exception {
		File charts = new File(Constants.CHART_SAVE_PATH + "charts");
		// The overview chart copied in setUp is the base for the edited copies.
		byte[] bytes = java.nio.file.Files.readAllBytes(new File(charts, "ZGZONGTU.mpc").toPath());
		ByteBuffer in = ByteBuffer.wrap(bytes);
		// at skips a short-prefixed leading string plus 20 fixed bytes and lands on the 2-byte
		// length of the depth list. end is just past that list's text.
		int at = 2 + in.getShort(0) + 4 + 16, end = at + 2 + in.getShort(at);
		// the depth list as "[]", then with no text at all: no safety contour above the one asked for
		for (String list : new String[] { "[]", "" }) {
			// Two spare bytes cover a replacement longer than the original list, and only
			// out.position() bytes are written.
			ByteBuffer out = ByteBuffer.allocate(bytes.length + 2);
			out.put(bytes, 0, at).putShort((short) list.length()).put(list.getBytes()).put(bytes, end, bytes.length - end);
			// The copy goes under a name of its own, so the original chart file stays unchanged.
			// Each pass overwrites it and loads it afresh.
			OutputStream file = new FileOutputStream(new File(charts, "CN999999.mpc"));
			file.write(out.array(), 0, out.position());
			file.close();
			MpcParser chart = load("CN999999");
			assertEquals(8, chart.chartFeatures.length);
			// With no depths listed, the nearest safe contour for 5 is the fixed 1e6 result, for
			// both the bracketed and the empty text.
			assertEquals(1e6f, chart.GetNearestSafeContour(5f), 0f);
		}
	}

	@Test
	public void shapeFilesKeepTheirStateBoundsTypeAndParts() throws Exception {
		// A missing file leaves the parser not ready rather than throwing.
		assertFalse(new ESRIShapeFileParser("target/no-such.shp").isReady());
		// two lines, one record each: the file's bounds are both records' together
		ByteBuffer two = ByteBuffer.allocate(244);
		// The header follows the shapefile layout: a big-endian file code and a file length in
		// 16-bit words (122 words = 244 bytes). Then come the little-endian version, shape type 3,
		// and the bounding box at bytes 36 to 67.
		two.putInt(9994).putInt(24, 122).order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 3)
				.putDouble(36, 121).putDouble(44, 31).putDouble(52, 122).putDouble(60, 32).position(100);
		for (int i = 0; i < 2; i++)
			two.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(32).order(ByteOrder.LITTLE_ENDIAN).putInt(3)
					.putDouble(121 + i).putDouble(31 + i).putDouble(121 + i).putDouble(31 + i)
					.putInt(1).putInt(1).putInt(0).putDouble(121 + i).putDouble(31 + i);
		File shp = new File("target/shape.shp");
		copy(new java.io.ByteArrayInputStream(two.array()), shp);
		ESRIShapeFileParser lines = new ESRIShapeFileParser(shp.getPath());
		assertTrue(lines.isReady());
		// The bounds read back are the header's 121 to 122 by 31 to 32, which also enclose both
		// records.
		assertEquals("121.0 31.0 122.0 32.0", lines.getxMin() + " " + lines.getyMin() + " " + lines.getxMax() + " " + lines.getyMax());
		// a lake with an island from KML: a polygon with both rings; a line alone: a polyline
		File kml = new File("target/shape.kml");
		// The %1$s,%2$s pair repeats the first point at the end so each ring is closed.
		String ring = "<LinearRing><coordinates>%s,%s,0 %s,%s,0 %s,%s,0 %1$s,%2$s,0</coordinates></LinearRing>";
		copy(new java.io.ByteArrayInputStream(("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Placemark><Polygon><outerBoundaryIs>"
				+ String.format(ring, 121, 31, 123, 31, 123, 33) + "</outerBoundaryIs><innerBoundaryIs>"
				+ String.format(ring, 121.5, 31.2, 121.6, 31.2, 121.6, 31.3) + "</innerBoundaryIs></Polygon></Placemark></kml>").getBytes()), kml);
		// Converting the KML overwrites the same .shp path that was parsed above.
		ESRIShapeFileParser.KMLtoESRI(kml.getPath(), shp.getPath());
		ESRIShapeFileParser lake = new ESRIShapeFileParser(shp.getPath());
		// An outer ring plus an inner ring give shape type 5, and the bounds are those of the
		// outer ring.
		assertEquals(5, lake.getShapeType());
		assertEquals("121.0 31.0 123.0 33.0", lake.getxMin() + " " + lake.getyMin() + " " + lake.getxMax() + " " + lake.getyMax());
		copy(new java.io.ByteArrayInputStream("<kml><LineString><coordinates>121,31,0 122,32,0</coordinates></LineString></kml>".getBytes()), kml);
		ESRIShapeFileParser.KMLtoESRI(kml.getPath(), shp.getPath());
		// A lone LineString gives shape type 3.
		assertEquals(3, new ESRIShapeFileParser(shp.getPath()).getShapeType());
	}

	@Test
	public void theWorldPaintsAtEveryLevel() throws Exception {
		// the assets hold none of its layers or city icons
		ESRIWorld world = new ESRIWorld(RuntimeEnvironment.getApplication().getAssets());
		// places is private, so two cities are added by reflection before painting.
		Field places = ESRIWorld.class.getDeclaredField("places");
		places.setAccessible(true);
		((ESRIPoints) places.get(world)).add(new ESRIPoint(20.0, "上海", 31.2, 121.5, 1));
		((ESRIPoints) places.get(world)).add(new ESRIPoint(20.0, "南通", 32.0, 120.9, 2));
		Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
		// Levels 1 to 3 each paint the layers and the cities; the test passes as long as no call
		// throws.
		for (int level = 1; level <= 3; level++) {
			world.paint(level, canvas, new Sector(33.0, 120.0, 30.0, 123.0), new Matrix(), new Paint());
			world.paintCitys(level, canvas, new Sector(33.0, 120.0, 30.0, 123.0), new Matrix(), new Paint());
		}
	}
}
