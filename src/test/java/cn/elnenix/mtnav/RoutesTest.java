/*
 * Drives route management on the main screen through Robolectric: menu clicks open the route
 * pager, row clicks open a popup menu, dialogs are filled and confirmed, and drags move the chart
 * under the centre cursor where turn points are placed. Each test gets a fresh temp copy of the
 * server data served by NavHost, while routes.xml and the point files under CHART_SAVE_PATH
 * persist across tests and are created once by running the splash screen. Outcomes are read from
 * list views, from the files RoutesParser writes (one line "x/y/remaining mileage" per point), and
 * from bitmaps the map's overlays are drawn on. RoutesParser._instance,
 * MeasurementManager._instance and VesselManager are shared state, so route names are made unique
 * with System.nanoTime().
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.aisService.VesselManager;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.navline.Mark;
import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.route.RouteElement;
import cn.elnenix.mtnav.route.RoutePoint;
import cn.elnenix.mtnav.route.RoutesParser;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;
import cn.elnenix.mtnav.webService.NavService;

import com.sun.net.httpserver.HttpServer;

import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import navhost.NavHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Route management on the main screen: my routes, a new route (refused names), rename, edit,
 * delete, the monitored route, suggested routes from the server, and ports with the navigation
 * marks for a voyage; then the route store's rules (remaining mileage, a server route added again).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoutesTest {
	/**
	 * Temp copy of stubs/host/data that the server reads; a test may delete or overwrite files
	 * here without touching the originals.
	 */
	private File data;
	/**
	 * Started in setUp and stopped in tearDown, so each test gets its own server.
	 */
	private HttpServer host;
	private MainActivity main;
	private S57MapView map;

	@Before
	public void setUp() throws Exception {
		// the stand-in server's data, in a copy a test may change
		data = Files.createTempDirectory("navhost").toFile();
		// Only plain files are copied; subdirectories of the source are not served.
		for (File f : new File("stubs/host/data").listFiles()) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(data, f.getName()).toPath());
			}
		}
		host = serve(data);
		// routes.xml lives outside the temp directory and survives between tests, so the splash
		// screen that creates it runs only while it is absent, and setUp waits until the file
		// exists.
		if (!new File(Constants.CHART_SAVE_PATH + "route/routes.xml").exists()) {
			Robolectric.buildActivity(SplashScreenActivity.class).setup();
			waitFor(() -> new File(Constants.CHART_SAVE_PATH + "route/routes.xml").exists());
		}
		// Built only after serve has stored the server URL in the default preferences.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		map = (S57MapView) main.findViewById(R.id.mainMapView);
	}

	@After
	public void tearDown() {
		// A delay of 0 stops the server at once, freeing the port for the next test's serve.
		host.stop(0);
	}

	/**
	 * The stand-in server where NavService looks for it. NavService fixes its address when it loads,
	 * perhaps in an earlier test against a server now stopped: then one starts on that port again.
	 */
	static HttpServer serve(File data) throws Exception {
		// Port 0 lets the system choose a free port.
		HttpServer server = NavHost.start(0, data);
		Constants.REMOTE_URL_ADDR = NavHost.url(server);
		// SERVICE_URL is private and static, so it is read by reflection to learn which port
		// NavService will call.
		Field f = NavService.class.getDeclaredField("SERVICE_URL");
		f.setAccessible(true);
		URL fixed = new URL((String) f.get(null));
		// For example, if SERVICE_URL was fixed at port 41000 and this server got 42000, the
		// server is stopped and started again on 41000 with the same data.
		if (fixed.getPort() != server.getAddress().getPort()) {
			server.stop(0);
			server = NavHost.start(fixed.getPort(), data);
		}
		// Stores the URL of the server actually returned, after any restart; commit writes
		// synchronously.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(server)).commit();
		return server;
	}

	private static void waitFor(BooleanSupplier done) throws Exception {
		// Shares the polling loop of SplashScreenActivityTest so both tests wait on conditions the
		// same way.
		SplashScreenActivityTest.runUntil(done);
	}

	private static void idle() {
		// Advances the paused main looper by 100 ms, running posted messages and delayed ones that
		// fall due; every UI action below is followed by it so its effects exist before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<String> lines(String fileName) throws Exception {
		return Files.readAllLines(new File(Constants.CHART_SAVE_PATH + "route/" + fileName).toPath(), StandardCharsets.UTF_8);
	}

	/** x/y of a line of a point file. */
	private static String xy(String line) {
		// For example "123/456/789.0" gives "123/456", dropping the mileage so points compare by
		// position only.
		return line.substring(0, line.lastIndexOf('/'));
	}

	/** fileName and describ of the route of this name in routes.xml ("" when it is not there). */
	private static String saved(String name) {
		// Parses routes.xml afresh each call; a failed parse, such as reading a half-written file,
		// yields "" so a waitFor caller just polls again.
		try {
			NodeList routes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(Constants.CHART_SAVE_PATH + "route/routes.xml")).getElementsByTagName("route");
			for (int i = 0; i < routes.getLength(); i++) {
				Element e = (Element) routes.item(i);
				if (e.getAttribute("name").equals(name)) {
					// Joined as "fileName|describ" so one equals checks both attributes.
					return e.getAttribute("fileName") + "|" + e.getAttribute("describ");
				}
			}
		} catch (Exception e) {
			// written at this moment by RoutesParser's thread
		}
		return "";
	}

	/** A route stored as RoutesParser stores a server route. */
	private static RouteElement addRoute(String name, double... lonLat) {
		RouteElement e = new RouteElement();
		e.name = name;
		e.describ = "测试";
		// lonLat holds lon, lat pairs: (121.50, 31.45, 121.60, 31.50) makes two points.
		for (int i = 0; i < lonLat.length; i += 2) {
			e.poses.add(new RoutePoint(ZMercator.toMapPoint(lonLat[i], lonLat[i + 1])));
		}
		// The tests rely on this giving e its fileName and writing its point file at once, since
		// they read e.fileName right after.
		RoutesParser._instance.addRouteElement(e);
		return e;
	}

	private ListView openMyRoutes(int menuItem) {
		// clickMenuItem returns whether the activity handled the item, so an unhandled menu id
		// fails here.
		assertTrue(shadowOf(main).clickMenuItem(menuItem));
		idle();
		return (ListView) main.findViewById(R.id.my_routes_listview);
	}

	private static void tap(ListView list, String name) {
		// Rows are found by the RouteElement's name, not position, because routes from earlier
		// tests are also listed.
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((RouteElement) list.getItemAtPosition(i)).name)) {
				// The row view comes from the adapter so the item click receives a real view.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no route " + name);
	}

	/** Picks the entry of the route popup menu titled by the string. */
	private void popup(int title) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		ListView items = (ListView) window.getContentView().findViewById(R.id.items);
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are matched by their displayed text against main.getString(title); the test
			// fails if the popup is not showing or has no such entry.
			if (main.getString(title).equals(items.getItemAtPosition(i).toString())) {
				items.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry " + main.getString(title));
	}

	private static List<EditText> edits(View v, List<EditText> found) {
		// Depth-first in child order, so in the route dialog the first EditText is the name and
		// the second the description.
		if (v instanceof EditText) {
			found.add((EditText) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				edits(((ViewGroup) v).getChildAt(i), found);
			}
		}
		return found;
	}

	/** Types name and description into the route dialog and presses 确定. */
	private static AlertDialog routeDialog(String name, String describ) {
		// Always works on the latest dialog, so it also serves to retry in a dialog left open
		// after a refused name.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<EditText> fields = edits(dialog.getWindow().getDecorView(), new ArrayList<EditText>());
		fields.get(0).setText(name);
		fields.get(1).setText(describ);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return dialog;
	}

	private void touch(long down, int action, int x, int y) {
		// Every event of one gesture carries the same down time; the event time is the current
		// uptime.
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger drag over the chart, held longer than a tap. */
	private void tapAt(ZPoint at) {
		long t = SystemClock.uptimeMillis();
		// Down, move and up at one spot with no pause between them.
		touch(t, MotionEvent.ACTION_DOWN, at.getX(), at.getY());
		touch(t, MotionEvent.ACTION_MOVE, at.getX(), at.getY());
		touch(t, MotionEvent.ACTION_UP, at.getX(), at.getY());
		idle();
	}

	private void drag(int dx, int dy) throws Exception {
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		touch(t, MotionEvent.ACTION_MOVE, x + dx, y + dy);
		// Holds the finger at the shifted spot for 350 ms before lifting, so the gesture lasts
		// well beyond a quick tap; the chart then sits shifted by dx, dy under the centre cursor.
		Thread.sleep(350);
		touch(t, MotionEvent.ACTION_UP, x + dx, y + dy);
		idle();
	}

	/** Builds the chart at its current centre and scale, as the view's drawing thread does. */
	private void view() throws Exception {
		// The scale label the view must show once it has caught up with the map manager's current
		// scale.
		String scale = "1:" + map.getMapManager().getScale() * 100;
		// Draws repeatedly until a view sector exists and the label matches, so goOnMap and drags
		// have taken effect before anything is measured or drawn.
		waitFor(() -> {
			map.draw();
			return map.getViewSector() != null && text(main.getWindow().getDecorView(), R.id.tv_scale).equals(scale);
		});
	}

	/** What S57MapView draws over the chart in a frame while routes are shown (with the ships), on a bitmap. */
	private Bitmap overlay(boolean ships) throws Exception {
		view();
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Vessels are drawn first, so the route path lies on top of them.
		if (ships) {
			VesselManager.drawVessels(canvas, map.getMapManager(), map.getViewSector(), map.isRouteMonitoring());
		}
		MeasurementManager._instance.drawPath(canvas, map.getMapManager(), map.getViewSector());
		// Lets messages posted during drawing run before the caller reads the bitmap or the edit
		// panel's texts.
		idle();
		return bmp;
	}

	/** A red pixel at x, y or next to it (the line is thin and smoothed). */
	private static boolean red(Bitmap bmp, int x, int y) {
		// Looks at the 3x3 block around x, y; callers must keep x and y at least one pixel inside
		// the bitmap.
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				int c = bmp.getPixel(x + dx, y + dy);
				// For example ARGB (255, 230, 40, 40) passes, while (255, 230, 120, 40) fails on
				// green.
				if (Color.alpha(c) > 100 && Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90) {
					return true;
				}
			}
		}
		return false;
	}

	private static int count(Bitmap bmp, int color) {
		int n = 0;
		for (int y = 0; y < bmp.getHeight(); y++) {
			for (int x = 0; x < bmp.getWidth(); x++) {
				// Only exact ARGB matches count, so smoothed edge pixels of a line are left out.
				n += bmp.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void myRoutesListsTheRoutesOfRoutesXml() throws Exception {
		ListView list = openMyRoutes(R.string.route_management);
		assertEquals(View.VISIBLE, main.findViewById(R.id.route_manager_pager).getVisibility());
		assertEquals(RoutesParser._instance.getList().size(), list.getCount());
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.append(text(row, R.id.routeTitle)).append('/').append(text(row, R.id.routeDescrib)).append(';');
		}
		// contains rather than equals, since routes added by earlier tests are listed too.
		assertTrue(shown.toString(), shown.toString().contains("浏河口-长江口/沿主航道下行;吴淞口-横沙/南支航道;"));

		// listed again: the routes are still there
		int routes = list.getCount();
		ViewPager pager = (ViewPager) main.findViewById(R.id.route_manager_pager);
		// The fragment of page 0, so checkMyRoutes can be called directly; listing again must not
		// duplicate entries.
		MyRouteFragment page = (MyRouteFragment) pager.getAdapter().instantiateItem(pager, 0);
		page.checkMyRoutes();
		assertEquals(routes, RoutesParser._instance.getList().size());
		assertEquals(routes, list.getCount());

		// the page's view made anew (detached and attached again): it lists them too
		FragmentManager fm = main.getSupportFragmentManager();
		// Detach and attach destroy and recreate the fragment's view, whose new ListView must be
		// filled again.
		fm.beginTransaction().detach(page).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().attach(page).commit();
		fm.executePendingTransactions();
		assertEquals(routes, ((ListView) page.getView().findViewById(R.id.my_routes_listview)).getCount());
	}

	@Test
	public void aNewRouteIsDrawnWithTheCursorAndSavedWithItsRemainingMileage() throws Exception {
		ListView list = openMyRoutes(R.string.route_management);
		int routes = list.getCount();
		tap(list, "浏河口-长江口");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		main.findViewById(R.id.my_route_new).performClick();
		idle();

		// an empty name and the name of a route that exists are refused; the dialog stays
		AlertDialog dialog = routeDialog("", "空");
		assertEquals("航线名称不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		routeDialog("浏河口-长江口", "重名");
		assertEquals("航线名称与已有航线重名，请重新设置", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(routes, list.getCount());
		assertEquals("沿主航道下行", RoutesParser._instance.getRouteElementByName("浏河口-长江口").describ);
		assertEquals(View.GONE, main.routeEditLayout.getVisibility());

		// nanoTime keeps the name unique among routes left by earlier tests in the shared
		// routes.xml.
		String name = "新航线" + System.nanoTime();
		routeDialog(name, "两个转向点");
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, main.routeEditLayout.getVisibility());
		assertEquals(View.VISIBLE, main.cursorImgView.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.route_manager_pager).getVisibility());
		assertTrue(map.isRouteManagering());

		// turn points where the cursor is: the chart centre after each drag
		View panel = main.routeEditLayout;
		View add = main.findViewById(R.id.add_turn_point);
		add.performClick();
		// Moves the chart so the cursor sits on a new spot; the panel then shows its latitude and
		// longitude and the distance and bearing from the previous point.
		drag(-60, 40);
		overlay(false);
		assertTrue(text(panel, R.id.turnPoint_lat), text(panel, R.id.turnPoint_lat).matches("纬度：31\\.\\d{5} N"));
		assertTrue(text(panel, R.id.turnPoint_lon), text(panel, R.id.turnPoint_lon).matches("经度：121\\.\\d{5} E"));
		assertTrue(text(panel, R.id.dis_from_last_turnPoint), text(panel, R.id.dis_from_last_turnPoint).matches("距离：\\d+(\\.\\d)? K?M"));
		assertTrue(text(panel, R.id.course_from_last_turnPoint), text(panel, R.id.course_from_last_turnPoint).matches("方位：\\d+\\.\\d°"));
		add.performClick();
		drag(50, 50);
		add.performClick();
		main.findViewById(R.id.delete_turn_point).performClick();
		// Three adds followed by one delete must leave two points in the editing list.
		assertEquals(2, MeasurementManager._instance.getRouteList().size());
		Bitmap drawn = overlay(false);
		// More than 50 pixels of exactly this colour show the path was drawn.
		assertTrue(count(drawn, Color.argb(255, 45, 103, 255)) > 50);
		// Copied before finishing, as the editing list may change afterwards.
		List<RoutePoint> points = new ArrayList<RoutePoint>(MeasurementManager._instance.getRouteList());

		main.findViewById(R.id.finish_route_edit).performClick();
		idle();
		assertEquals(View.GONE, main.routeEditLayout.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.route_manager_pager).getVisibility());
		assertEquals(routes + 1, list.getCount());
		// routes.xml is written on RoutesParser's thread, so the test polls for the new entry.
		waitFor(() -> saved(name).equals(name + ".txt|两个转向点"));
		List<String> saved = lines(name + ".txt");
		assertEquals(2, saved.size());
		// Map coordinates are turned back into lon/lat before measuring, matching the remaining
		// mileage the file must hold for the first point.
		double leg = ZMercator.getDistance(ZMercator.xToSTD(points.get(0).getPoint().getX()), ZMercator.yToSTD(points.get(0).getPoint().getY()),
				ZMercator.xToSTD(points.get(1).getPoint().getX()), ZMercator.yToSTD(points.get(1).getPoint().getY()));
		assertTrue(leg > 100);
		// The first point's remaining mileage is the single leg; the last point's is 0.0.
		assertEquals(points.get(0).getPoint().getX() + "/" + points.get(0).getPoint().getY() + "/" + leg, saved.get(0));
		assertEquals(points.get(1).getPoint().getX() + "/" + points.get(1).getPoint().getY() + "/0.0", saved.get(1));

		// read back as after a restart: the points come from the file
		RouteElement again = new RouteElement();
		again.fileName = name + ".txt";
		List<RoutePoint> read = RoutesParser._instance.getPosByElement(again);
		// Delta 0: the file must hold exactly the computed leg.
		assertEquals(leg, read.get(0).getOverplus_mileage(), 0);
		assertEquals(points.get(1).getPoint().getY(), read.get(1).getPoint().getY());
	}

	@Test
	public void aRenamedRouteIsSavedWithItsPointFile() throws Exception {
		String name = "改名前" + System.nanoTime();
		RouteElement route = addRoute(name, 121.50, 31.45, 121.60, 31.50);
		// Kept to check that the old point file is removed after renaming.
		String oldFile = route.fileName;
		ListView list = openMyRoutes(R.string.route_management);
		tap(list, name);
		popup(R.string.route_rename);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The rename dialog opens filled with the current name.
		assertEquals(name, edits(dialog.getWindow().getDecorView(), new ArrayList<EditText>()).get(0).getText().toString());
		// the name of another route is refused, as for a new route
		routeDialog("浏河口-长江口", "重名");
		assertEquals("航线名称与已有航线重名，请重新设置", ShadowToast.getTextOfLatestToast());
		assertEquals(name, route.name);
		routeDialog("改名后" + name, "新描述");

		assertEquals("改名后" + name, route.name);
		assertEquals(2, lines("改名后" + name + ".txt").size());
		// The point file moves with the name: the new file holds both points and the old one is
		// gone.
		assertFalse(new File(Constants.CHART_SAVE_PATH + "route/" + oldFile).exists());
		waitFor(() -> saved("改名后" + name).equals("改名后" + name + ".txt|新描述"));
		assertEquals("", saved(name));
	}

	@Test
	public void editingMovesAPickedPointAndInsertsOneAfterIt() throws Exception {
		// a route as read from routes.xml: its points are still in its file only
		RouteElement route = RoutesParser._instance.getRouteElementByName("吴淞口-横沙");
		assertEquals(0, route.poses.size());
		List<String> before = lines(route.fileName);
		ListView list = openMyRoutes(R.string.route_management);
		tap(list, "吴淞口-横沙");
		popup(R.string.route_edit);
		// Opening the edit loads the three points from the route's file into the editing list.
		assertEquals(3, MeasurementManager._instance.getRouteList().size());
		assertEquals(View.VISIBLE, main.routeEditLayout.getVisibility());
		assertTrue(map.isRouteManagering());

		// pick the middle point with a tap on it, close enough to tell points apart
		RoutePoint middle = MeasurementManager._instance.getRouteList().get(1);
		map.goOnMap(ZMercator.xToSTD(middle.getPoint().getX()), ZMercator.yToSTD(middle.getPoint().getY()), 50000);
		view();
		ZPoint at = map.getMapManager().toScreen(middle.getPoint());
		tapAt(at);
		// the first save moves it to the cursor, the next inserts a point after it; the panel reads the
		// cursor against the point before, which lies off screen
		drag(40, 0);
		Bitmap drawn = overlay(false);
		assertTrue(count(drawn, Color.argb(255, 45, 103, 255)) > 50);
		assertTrue(text(main.routeEditLayout, R.id.turnPoint_lat).matches("纬度：31\\.\\d{5} N"));
		main.findViewById(R.id.add_turn_point).performClick();
		drag(0, 40);
		main.findViewById(R.id.add_turn_point).performClick();
		main.findViewById(R.id.finish_route_edit).performClick();
		idle();

		List<String> after = lines(route.fileName);
		// Four points: first and last unchanged, the middle one moved, and a new one inserted
		// after it, neither at the old middle position.
		assertEquals(4, after.size());
		assertEquals(xy(before.get(0)), xy(after.get(0)));
		assertFalse(xy(before.get(1)).equals(xy(after.get(1))));
		assertFalse(xy(before.get(1)).equals(xy(after.get(2))));
		assertEquals(xy(before.get(2)), xy(after.get(3)));
		// The last point still has remaining mileage 0.0.
		assertEquals("0.0", after.get(3).split("/")[2]);
		assertEquals(0, MeasurementManager._instance.getMeasureType());
	}

	@Test
	public void aDeletedRouteLeavesTheListAndStorage() throws Exception {
		String name = "删除" + System.nanoTime();
		RouteElement route = addRoute(name, 121.50, 31.45, 121.60, 31.50);
		ListView list = openMyRoutes(R.string.route_management);
		int routes = list.getCount();
		tap(list, name);
		popup(R.string.route_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(routes - 1, list.getCount());
		assertNull(RoutesParser._instance.getRouteElementByName(name));
		assertFalse(new File(Constants.CHART_SAVE_PATH + "route/" + route.fileName).exists());
		// Also requires a known route to remain, so an unreadable routes.xml, for which saved
		// returns "", cannot pass as the delete.
		waitFor(() -> saved(name).isEmpty() && !saved("浏河口-长江口").isEmpty());
	}

	@Test
	public void theMonitoredRouteIsDrawnWithTheLineToTheNextTurnPoint() throws Exception {
		String name = "监控" + System.nanoTime();
		addRoute(name, 121.55, 31.44, 121.57, 31.45, 121.60, 31.46);
		ListView list = openMyRoutes(R.string.nav_monitor);
		// From the monitor menu the pager hides the new-route button.
		assertEquals(View.GONE, main.findViewById(R.id.my_route_new).getVisibility());
		tap(list, name);
		RouteElement route = RoutesParser._instance.getRouteElementByName(name);
		// Tapping a route here marks it monitored and makes it MeasurementManager's monitorRoute.
		assertTrue(route.isMonitoring);
		assertEquals(route, MeasurementManager._instance.monitorRoute);
		main.findViewById(R.id.my_route_close).performClick();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.route_manager_pager).getVisibility());
		assertTrue(map.isRouteMonitoring());

		// own ship just past the second turn point, south of the route
		VesselDataDTO own = new VesselDataDTO();
		own.setOwnShip(true);
		PositionReportDTO pos = new PositionReportDTO();
		pos.setLongitude(121.575);
		pos.setLatitude(31.445);
		pos.setLastTime(System.currentTimeMillis());
		own.setPosition(pos);
		VesselManager.UpdateVesselInfo(own);
		map.goOnMap(121.57, 31.45, 200000);
		Bitmap drawn = overlay(true);
		// More than 50 pixels of exactly this colour must appear once ships are drawn.
		assertTrue(count(drawn, Color.argb(255, 213, 103, 45)) > 50);
		// the red line from own ship to the third point
		ZPoint ship = map.getMapManager().toScreen(ZMercator.toMapPoint(121.575, 31.445));
		ZPoint next = map.getMapManager().toScreen(route.poses.get(2).getPoint());
		int onLine = 0;
		// Samples five spots from 40% to 80% of the way from ship to third point, e.g. i=4 gives
		// ship + (next - ship) * 4 / 10 in integer pixels; all five must be red.
		for (int i = 4; i < 9; i++) {
			int x = ship.getX() + (next.getX() - ship.getX()) * i / 10, y = ship.getY() + (next.getY() - ship.getY()) * i / 10;
			onLine += red(drawn, x, y) ? 1 : 0;
		}
		assertEquals(5, onLine);

		// deleted, it is monitored no more: no line to a turn point
		tap(openMyRoutes(R.string.route_management), name);
		popup(R.string.route_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The midpoint of the same segment, checked after the route is deleted.
		assertFalse(red(overlay(true), (ship.getX() + next.getX()) / 2, (ship.getY() + next.getY()) / 2));
	}

	@Test
	public void suggestedRoutesComeFromTheServerAndRefresh() throws Exception {
		// With routes.json gone the server has no routes, so the fetch ends in the error message
		// with the refresh button shown.
		new File(data, "routes.json").delete();
		openMyRoutes(R.string.route_management);
		ViewPager pager = (ViewPager) main.findViewById(R.id.route_manager_pager);
		pager.setCurrentItem(1);
		idle();
		ListView list = (ListView) main.findViewById(R.id.suggest_routes_listview);
		View refresh = main.findViewById(R.id.btn_routes_fresh);
		waitFor(() -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.route_check_error), text(main.getWindow().getDecorView(), R.id.route_checking_message));

		// Restoring the file and pressing refresh must list the three routes of the copied data.
		Files.copy(new File("stubs/host/data/routes.json").toPath(), new File(data, "routes.json").toPath());
		refresh.performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);
		assertEquals("长江口北支进港", ((RouteElement) list.getItemAtPosition(0)).name);

		// fetched again: the list shows the new answer
		Files.write(new File(data, "routes.json").toPath(), ("[{\"name\": \"新推荐\", \"describe\": \"一段\", \"positions\": "
				+ "[{\"lon\": 121.5, \"lat\": 31.4}, {\"lon\": 121.6, \"lat\": 31.45}]}]").getBytes(StandardCharsets.UTF_8));
		((SuggestRouteFragment) pager.getAdapter().instantiateItem(pager, 1)).checkRemoteRoutes();
		waitFor(() -> list.getCount() == 1);
		assertEquals("新推荐", ((RouteElement) list.getAdapter().getItem(0)).name);

		// view it on the chart, then add it to my routes
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		popup(R.string.view_route);
		assertEquals(2, MeasurementManager._instance.getRouteList().size());
		// The same row tapped again reopens the popup, this time to add the route to my routes.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		popup(R.string.add_to_my_route);
		RouteElement mine = RoutesParser._instance.getRouteElementByName("新推荐");
		assertNotNull(mine);
		assertEquals(2, lines(mine.fileName).size());
		main.findViewById(R.id.route_manager_close).performClick();
		idle();
		// Closing the manager returns the pager to page 0, and the my-routes list then includes
		// the added route.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(RoutesParser._instance.getList().size(), ((ListView) main.findViewById(R.id.my_routes_listview)).getCount());
	}

	@Test
	public void theMarksOfAVoyageBetweenTwoPortsComeFromTheServer() throws Exception {
		fetchMarks();
		TreeSet<String> names = new TreeSet<String>();
		for (Mark m : NavService.getMarkList()) {
			names.add(m.name);
		}
		// Lengths are compared because TreeSet sorts the names by code point, not in the order
		// written here; the next lines check the actual names.
		assertEquals("[吴淞口航道狭窄段, 横沙施工区, 白茆渡口, 外高桥沉船]".length(), names.toString().length());
		assertTrue(names.containsAll(java.util.Arrays.asList("吴淞口航道狭窄段", "外高桥沉船", "白茆渡口", "横沙施工区")));
		assertEquals(4, names.size());
	}

	@Test
	public void aFetchedMarkIsDrawnAtItsPlaceOnTheChart() throws Exception {
		// the middle of the ferry line 白茆渡口
		map.goOnMap(121.595, 31.54, 50000);
		// The marks are drawn before and after the fetch at the same centre and scale, then a 5x5
		// block around the mark's screen place is compared.
		Bitmap before = marks();
		fetchMarks();
		Bitmap after = marks();
		ZPoint at = map.getMapManager().toScreen(ZMercator.toMapPoint(121.595, 31.54));
		int changed = 0;
		for (int dy = -2; dy <= 2; dy++) {
			for (int dx = -2; dx <= 2; dx++) {
				changed += before.getPixel(at.getX() + dx, at.getY() + dy) != after.getPixel(at.getX() + dx, at.getY() + dy) ? 1 : 0;
			}
		}
		assertTrue(changed > 0);
	}

	/** The navigation marks S57MapView draws over the chart at its current centre and scale, on a bitmap. */
	private Bitmap marks() throws Exception {
		view();
		Bitmap bmp = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		NavService.drawNavMarkers(new Canvas(bmp), map.getMapManager(), map.getViewSector(), map.getRealScale());
		return bmp;
	}

	/** Sets the ports 宝山港 and 横沙港 in the ports dialogs and fetches the marks between them. */
	private void fetchMarks() throws Exception {
		openMyRoutes(R.string.route_management);
		TextView src = (TextView) main.findViewById(R.id.btn_port_src);
		TextView des = (TextView) main.findViewById(R.id.btn_port_des);
		assertEquals("设定", text(main.getWindow().getDecorView(), R.id.btn_port_fresh));

		src.performClick();
		Dialog ports = ShadowDialog.getLatestDialog();
		ListView portList = (ListView) ports.findViewById(R.id.lv_select);
		// Six ports are listed; picking row 1 sets the source and closes the dialog.
		assertEquals(6, portList.getCount());
		portList.performItemClick(null, 1, 1);
		assertEquals("宝山港", src.getText().toString());
		assertFalse(ports.isShowing());
		des.performClick();
		ListView desList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_select);
		// Row 4 of the destination list.
		desList.performItemClick(null, 4, 4);
		assertEquals("横沙港", des.getText().toString());

		main.findViewById(R.id.btn_port_fresh).performClick();
		// Polls until NavService's mark list holds a mark of this name.
		waitFor(() -> {
			for (Mark m : NavService.getMarkList()) {
				if (m.name.equals("横沙施工区")) {
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void eachPointIsSavedWithItsRemainingMileage() throws Exception {
		// Three points: east along latitude 31.40, then north along longitude 121.60.
		RouteElement e = addRoute("里程" + System.nanoTime(), 121.50, 31.40, 121.60, 31.40, 121.60, 31.50);

		double leg1 = ZMercator.getDistance(121.50, 31.40, 121.60, 31.40);
		double leg2 = ZMercator.getDistance(121.60, 31.40, 121.60, 31.50);
		List<String> saved = lines(e.fileName);
		assertEquals(3, saved.size());
		// Remaining mileage is both legs at the first point, the last leg at the second and 0 at
		// the last, within 1 for rounding.
		assertEquals(leg1 + leg2, Double.parseDouble(saved.get(0).split("/")[2]), 1);
		assertEquals(leg2, Double.parseDouble(saved.get(1).split("/")[2]), 1);
		assertEquals(0, Double.parseDouble(saved.get(2).split("/")[2]), 0);
		// The saved x is the point's integer map coordinate.
		assertEquals(e.poses.get(0).getPoint().getX(), Integer.parseInt(saved.get(0).split("/")[0]));
	}

	@Test
	public void aServerRouteAddedAgainReplacesThePointsOfTheSameFile() throws Exception {
		String name = "推荐" + System.nanoTime();
		addRoute(name, 121.50, 31.40, 121.60, 31.40);
		RouteElement first = RoutesParser._instance.getRouteElementByName(name);
		String fileName = first.fileName;

		RouteElement again = new RouteElement();
		again.name = name;
		again.poses.add(new RoutePoint(ZMercator.toMapPoint(121.50, 31.40)));
		again.poses.add(new RoutePoint(ZMercator.toMapPoint(121.55, 31.45)));
		again.poses.add(new RoutePoint(ZMercator.toMapPoint(121.70, 31.45)));
		// Same name but no fileName: it must update the existing element and its file rather than
		// add a second route.
		RoutesParser._instance.addRouteElement(again);

		assertEquals(first, RoutesParser._instance.getRouteElementByName(name));
		assertNotNull(fileName);
		assertEquals(fileName, first.fileName);
		assertEquals(3, lines(fileName).size());
		// No file named "null" from the unset fileName of the second element.
		assertFalse(new File(Constants.CHART_SAVE_PATH + "route/null").exists());
	}

	@Test
	public void aRouteDeletedWhileItIsEditedEndsTheEdit() throws Exception {
		String name = "编辑中删除" + System.nanoTime();
		addRoute(name, 121.50, 31.45, 121.60, 31.50);
		tap(openMyRoutes(R.string.route_management), name);
		popup(R.string.route_edit);
		// Reopens the list while the edit is still active and deletes the route being edited.
		tap(openMyRoutes(R.string.route_management), name);
		popup(R.string.route_delete);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// A frame is drawn after the delete; the edit panel must then be closed.
		overlay(false);
		assertEquals(View.GONE, main.routeEditLayout.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.route_manager_pager).getVisibility());
	}

	@Test
	public void suggestedRoutesArrivingAfterTheirPageIsGoneAreDropped() throws Exception {
		ViewPager pager = (ViewPager) openMyRoutes(R.string.route_management).getRootView().findViewById(R.id.route_manager_pager);
		SuggestRouteFragment old = (SuggestRouteFragment) pager.getAdapter().instantiateItem(pager, 1);
		// routeHandler is private; it is read to see when the old fragment's fetch result arrives.
		Field f = SuggestRouteFragment.class.getDeclaredField("routeHandler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(old);
		// opened again: new pages take the place of the old, whose fetch ends after they are gone
		openMyRoutes(R.string.route_management);
		old.checkRemoteRoutes();
		// Polls up to 10 s of wall time for message code 403 on the old handler; idle then
		// delivers it to a fragment already detached, whose getActivity is null.
		for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(403) && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		idle();
		assertNull(old.getActivity());
	}

	@Test
	public void theCursorLegOfANewRouteRunsFromItsLastPointOffScreen() throws Exception {
		openMyRoutes(R.string.route_management).getRootView().findViewById(R.id.my_route_new).performClick();
		idle();
		routeDialog("出屏" + System.nanoTime(), "");
		View add = main.findViewById(R.id.add_turn_point);
		add.performClick();
		// Drags the cursor 250 px away from the first point before adding the second.
		drag(250, 0);
		add.performClick();
		drag(0, 100);
		// the chart centred on the first point: the second lies off screen
		RoutePoint first = MeasurementManager._instance.getRouteList().get(0);
		// Centred on the first point at scale 200000, the second point and the cursor lie off
		// screen.
		map.goOnMap(ZMercator.xToSTD(first.getPoint().getX()), ZMercator.yToSTD(first.getPoint().getY()), 200000);
		overlay(false);
		// Expected panel distance: from the second point to the cursor, in km with one decimal,
		// e.g. 1234 m shows 距离：1.2 KM.
		double leg = Distance.GetDistance(MeasurementManager._instance.getRouteList().get(1).getPoint(), MeasurementManager._instance.getDstPos());
		assertTrue(leg > 1000);
		assertEquals("距离：" + new java.text.DecimalFormat("0.0").format(leg / 1000) + " KM", text(main.routeEditLayout, R.id.dis_from_last_turnPoint));
	}

	@Test
	public void deletingTheLastRouteEmptiesTheList() throws Exception {
		// Waits until no RoutesParser thread runs, so the copy of the route directory catches no
		// file mid-write.
		SplashScreenActivityTest.runUntilNoThreadIn(RoutesParser.class);
		File dir = new File(Constants.CHART_SAVE_PATH + "route"), keep = Files.createTempDirectory("routes").toFile();
		for (File f : dir.listFiles()) {
			Files.copy(f.toPath(), new File(keep, f.getName()).toPath());
		}
		// A copy, as each delete removes the route from RoutesParser's list during the loop.
		List<RouteElement> routes = new ArrayList<RouteElement>(RoutesParser._instance.getList());
		ListView list = openMyRoutes(R.string.route_management);
		for (RouteElement route : routes) {
			tap(list, route.name);
			popup(R.string.route_delete);
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		}
		assertEquals(0, list.getCount());
		// the routes back for the other tests, once no delete's write of routes.xml (RoutesParser's threads) can come after them
		SplashScreenActivityTest.runUntilNoThreadIn(RoutesParser.class);
		for (File f : keep.listFiles()) {
			Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Restores the in-memory list as well as the files.
		RoutesParser._instance.getList().addAll(routes);
	}

	@Test
	public void editingAPointAfterALegOffScreenReadsFromThePointBefore() throws Exception {
		String name = "出屏编辑" + System.nanoTime();
		// The middle point at 31.60 lies far north of the first and last at 31.50.
		addRoute(name, 121.59, 31.50, 121.60, 31.60, 121.61, 31.50);
		tap(openMyRoutes(R.string.route_management), name);
		popup(R.string.route_edit);
		// the first and last points in view, the middle one far north of it
		map.goOnMap(121.60, 31.50, 50000);
		view();
		// Picks the last point (index 2) and drags it; the panel then measures from point 1, which
		// is off screen.
		ZPoint at = map.getMapManager().toScreen(MeasurementManager._instance.getRouteList().get(2).getPoint());
		tapAt(at);
		drag(40, 0);
		overlay(false);
		RoutePoint before = MeasurementManager._instance.getRouteList().get(1);
		double leg = Distance.GetDistance(before.getPoint(), MeasurementManager._instance.getDstPos());
		java.text.DecimalFormat f = new java.text.DecimalFormat("0.0");
		assertEquals("距离：" + f.format(leg / 1000) + " KM", text(main.routeEditLayout, R.id.dis_from_last_turnPoint));
		// Bearing from MeasurementManager.Angle on the screen positions of the cursor and the
		// point before, formatted with one decimal as the panel shows it.
		double course = MeasurementManager.Angle(map.getMapManager().toScreen(MeasurementManager._instance.getDstPos()), map.getMapManager().toScreen(before.getPoint()));
		assertEquals("方位：" + f.format(course) + "°", text(main.routeEditLayout, R.id.course_from_last_turnPoint));
	}
}
