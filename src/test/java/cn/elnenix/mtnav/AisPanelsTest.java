/*
 * Robolectric tests of the main screen, driven by recorded AIS reports and a local HTTP NavHost.
 * setUp points the app at the host, turns AIS on at start, installs the AIS service with the TRACK
 * session, clears the static vessel list and starts MainActivity. Time then advances only through
 * run, which idles the main looper by virtual seconds, so each 10 s brings one report per vessel.
 * Static state that tests change (VesselManager, MeasurementManager, NavAlarmParam and
 * Constants.BLUETOOTH_ADDR) is cleared or restored in the test or in tearDown, so later tests
 * start clean.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aisbridge.AisCommServiceStandIn;
import aisbridge.BluetoothStandIn;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import cn.elnenix.chart.maps.position.Position;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.aisService.VesselManager;
import cn.elnenix.mtnav.alarm.NavAlarmParam;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.route.RouteElement;
import cn.elnenix.mtnav.route.RoutePoint;
import cn.elnenix.mtnav.settings.BlueToothActivity;
import cn.elnenix.mtnav.util.Distance;
import cn.elnenix.mtnav.webService.NavService;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import navhost.NavHost;
import navhost.ShipHandler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Own ship and AIS targets on the main screen, fed by the AIS service stand-in replaying its recorded session
 * (own ship 413000001 and targets 413000002-4, a report of each every 10 s).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AisPanelsTest {
    /**
     * Started on port 0 so the system picks a free port; setUp may restart it on the port
     * NavService already uses.
     */
    private HttpServer host;
    private MainActivity main;
    private AisCommServiceStandIn ais;
    /**
     * Taken when JUnit creates the instance for each test, so server records older than this test
     * can be told apart.
     */
    private final long started = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        // Written before MainActivity is built, because the address and the AIS-on-start flag are
        // taken from the preferences as the screen starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host))
                .putBoolean(Constants.AIS_OPEN_ON_START, true).commit();
        ais = AisCommServiceStandIn.install(RuntimeEnvironment.getApplication(), AisCommServiceStandIn.TRACK);
        // The vessel list is static and would otherwise carry targets over from the previous test
        // in the same JVM.
        VesselManager.ClearVesselList();
        // the splash puts the bundled charts and font in storage, as before every start of the chart screen
        SplashScreenActivityTest.splash(() -> true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // NavService takes the server's address when its class loads, once in this JVM: serve there
        Field url = NavService.class.getDeclaredField("SERVICE_URL");
        url.setAccessible(true);
        // Only the port of NavService's address matters; when an earlier test fixed it, this
        // test's host must listen there instead.
        int port = new URL((String) url.get(null)).getPort();
        if (port != host.getAddress().getPort()) {
            host.stop(0);
            host = NavHost.start(port);
        }
        // One virtual second lets the first reports of the session arrive before any test looks.
        run(1);
    }

    @After
    public void tearDown() {
        host.stop(0);
        // The Bluetooth test leaves the picked address in this static; clearing it keeps it from
        // reaching later tests.
        Constants.BLUETOOTH_ADDR = "";
    }

    @Test
    public void aisStartsWithThePreferenceAndTheMenuStopsAndRestartsIt() {
        // The toast comes from the automatic start, and the list holds the three targets but not
        // the own ship.
        assertEquals("AIS 接收中", ShadowToast.getTextOfLatestToast());
        assertEquals(3, VesselManager.getVesselList().size());
        shadowOf(main).clickMenuItem(R.string.connect_btn);
        assertEquals("AIS 已停止", ShadowToast.getTextOfLatestToast());
        long last = VesselManager.GetOwnShip().getPosition().getLastTime();
        // Thirty seconds would bring three own-ship reports if reception were on, so an unchanged
        // time proves it stopped.
        run(30);
        assertEquals(last, VesselManager.GetOwnShip().getPosition().getLastTime());
        shadowOf(main).clickMenuItem(R.string.connect_btn);
        run(1);
        assertEquals("AIS 接收中", ShadowToast.getTextOfLatestToast());
        assertTrue(VesselManager.GetOwnShip().getPosition().getLastTime() > last);
    }

    @Test
    public void thePickedBluetoothDeviceIsSavedAndReceptionStartsThroughIt() {
        // Before any device is chosen, the service uses the non-Bluetooth type.
        assertEquals(Constants.AIS_TYPE_OTHER, ais.AisCommType());
        BlueToothActivity bt = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        // The open button starts a request activity; the two answers reply to what the screen asks
        // in turn, and each run lets that reply be handled.
        bt.findViewById(R.id.bt_open_button).performClick();
        BluetoothStandIn.answer(bt, shadowOf(bt).getNextStartedActivity());
        run(1);
        BluetoothStandIn.answer(bt, null);
        run(1);
        shadowOf((ListView) bt.findViewById(R.id.bt_dev_list)).performItemClick(0);
        bt.findViewById(R.id.btn_bluetooth_confirm).performClick();
        // The confirmed device's address is kept in the preferences under BLUETOOTH_ADDR_KEY.
        assertEquals(BluetoothStandIn.ADDRESS, PreferenceManager.getDefaultSharedPreferences(main).getString(Constants.BLUETOOTH_ADDR_KEY, ""));
        // Two clicks stop the running reception and start it again, this time through the saved
        // device.
        shadowOf(main).clickMenuItem(R.string.connect_btn);
        shadowOf(main).clickMenuItem(R.string.connect_btn);
        assertEquals(Constants.AIS_TYPE_BLUETOOTH, ais.AisCommType());
    }

    @Test
    public void reportsFillTheOwnShipPanelAndGoToTheServer() throws Exception {
        VesselDataDTO own = VesselManager.GetOwnShip();
        assertEquals(413000001, own.getMmsi());
        assertEquals("OWN SHIP ONE", own.getVesselName());
        // 31.470N 121.560E at the start of the session
        assertTrue(text(R.id.lat_status).startsWith("31°28'"));
        assertTrue(text(R.id.lon_status).startsWith("121°33'"));
        // No route is monitored here, so the next-point mileage stays empty.
        assertEquals("", text(R.id.tv_next_mileage));
        assertEquals("10.0 节", text(R.id.speed_status));
        assertEquals("船        长：    100.0", text(R.id.ownship_length_info));
        // each own-ship report goes to the server too
        for (int i = 0; i < 50 && (ShipHandler.reported(413000001) == null
                || ShipHandler.reported(413000001).get("lastTime").getAsLong() < started); i++) {
            // The report reaches the host on another thread, so this waits in 100 ms steps, at
            // most 50 times, for a record newer than this test's start.
            Thread.sleep(100);
        }
        assertEquals(121.56, ShipHandler.reported(413000001).get("longitude").getAsDouble(), 1e-9);

        // a tap on the speed centres the chart on the own ship, switches to km/h and keeps it; the next report shows it
        main.findViewById(R.id.speed_status).performClick();
        assertCentre(121.56, 31.47);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getInt("SPEED_UNIT", 0));
        run(10);
        // 10 knots × 1.852 = 18.52 km/h, shown with one decimal.
        assertEquals("18.5 km/h", text(R.id.speed_status));
        // The unit is also held in this static, so it is reset for later tests.
        NavAlarmParam.SPEED_UNIT = 0;
    }

    @Test
    public void onAMonitoredRouteTheOwnShipPanelShowsTheNextTurnPointAndTheMileageLeft() throws Exception {
        // own ship at 121.560E 31.470N heading 045; the nearest turn point 121.570E 31.480N lies ahead, 3000 m
        // of the route are left after it
        RouteElement route = new RouteElement();
        // Each row gives the longitude, the latitude and the metres of route left after that
        // point.
        double[][] points = {{121.540, 31.455, 6000}, {121.570, 31.480, 3000}, {121.600, 31.500, 0}};
        for (double[] p : points) {
            RoutePoint point = new RoutePoint(ZMercator.toMapPoint(p[0], p[1]));
            point.setOverplus_mileage(p[2]);
            route.poses.add(point);
        }
        // monitorRoute is static on the shared instance; the finally clears it for the other
        // tests.
        MeasurementManager._instance.monitorRoute = route;
        try {
            S57MapView map = (S57MapView) main.findViewById(R.id.mainMapView);
            // The map has no view sector until it has drawn at its laid-out size, so drawing
            // repeats until one exists.
            SplashScreenActivityTest.runUntil(() -> {
                map.draw();
                return map.getViewSector() != null;
            });
            // a frame of the chart's drawing thread draws the ships
            VesselManager.drawVessels(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)),
                    map.getMapManager(), map.getViewSector(), true);
            double next = Distance.GetDistance(121.560, 31.470, 121.570, 31.480);
            // The next own-ship report, due within 10 s, refreshes the panel with the route
            // figures.
            run(10);
            // The distance in metres to the second point, and that distance plus the 3000 m left
            // after it, are each divided by 1852 and shown with one decimal.
            assertEquals(String.format("%.1fNM", next / 1852), text(R.id.tv_next_mileage));
            assertEquals(String.format("%.1fNM", (next + 3000) / 1852), text(R.id.tv_total_mileage));
        } finally {
            MeasurementManager._instance.monitorRoute = null;
        }
    }

    @Test
    public void shipsNearTheOwnShipComeFromTheServer() throws Exception {
        // The menu asks the server for ships around the own ship; the first one appearing means
        // the reply has started to be applied.
        shadowOf(main).clickMenuItem(R.string.port_ship);
        SplashScreenActivityTest.runUntil(() -> VesselManager.GetVesselByMmsi(413100001) != null);
        // Half a second more lets the remaining vessels of the reply be added before the checks.
        Thread.sleep(500);
        // within 10 km of 121.560E 31.470N: 2.9, 5.8, 7.3 and 8.2 km; 11.9 and 15.9 km are not
        for (int mmsi : new int[] {413100001, 413100002, 413100003, 413100005}) {
            assertNotNull(VesselManager.GetVesselByMmsi(mmsi));
        }
        assertNull(VesselManager.GetVesselByMmsi(413100004));
        assertNull(VesselManager.GetVesselByMmsi(413100006));
        assertEquals("CHANGJIANG 101", VesselManager.GetVesselByMmsi(413100001).getVesselName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.target_list_layout).getVisibility());
    }

    @Test
    public void theTargetListIsSortedByDistanceAndSearchableByNameOrMmsi() {
        shadowOf(main).clickMenuItem(R.string.ship_list);
        run(1);
        ListView list = (ListView) main.findViewById(R.id.target_list);
        // Rows run from the nearest target outwards.
        assertEquals("TARGET TWO", name(list, 0));
        assertEquals("ANCHOR THREE", name(list, 1));
        assertEquals("TARGET FOUR", name(list, 2));
        assertEquals("船舶数量：3 艘", text(R.id.target_count));
        SearchView search = (SearchView) main.findViewById(R.id.target_search_view);
        // A lower-case query finds the upper-case name, so matching ignores case.
        search.setQuery("four", false);
        assertEquals(1, list.getCount());
        assertEquals("TARGET FOUR", name(list, 0));
        // A numeric query matches the MMSI.
        search.setQuery("413000003", false);
        assertEquals("ANCHOR THREE", name(list, 0));
        // An empty query brings back all three rows.
        search.setQuery("", false);
        assertEquals(3, list.getCount());
    }

    @Test
    public void aTargetsDetailsShowItsEtaMonthAsSentAndGoToIt() {
        shadowOf(main).clickMenuItem(R.string.ship_list);
        run(1);
        ListView list = (ListView) main.findViewById(R.id.target_list);
        // Row 0 is the nearest target, 413000002.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.target_info_layout).getVisibility());
        // TARGET TWO's ETA: 2 January, 03:04
        assertTrue(text(R.id.target_eta_info), text(R.id.target_eta_info).contains("-01-02 03:04"));
        assertEquals("目  的  地：    SHANGHAI", text(R.id.target_destination_info));
        assertEquals("TARGET TWO", text(R.id.target_name));
        // and the chart goes to the target
        assertCentre(121.586255, 31.473536);
    }

    @Test
    public void aTargetSilentTooLongIsDroppedAndReportedMissingWhenSelected() {
        // AIS is stopped first so that no new report resets the times set below.
        shadowOf(main).clickMenuItem(R.string.connect_btn);
        shadowOf(main).clickMenuItem(R.string.ship_list);
        run(1);
        ListView list = (ListView) main.findViewById(R.id.target_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        VesselDataDTO selected = VesselManager.GetTargetShip();
        assertEquals(413000002, selected.getMmsi());
        long now = System.currentTimeMillis();
        // Thirty-one minutes of silence is past the limit for removal and fifteen minutes past the
        // limit for marking a target lost, while target 3 keeps its fresh time and stays as it
        // was.
        selected.getPosition().setLastTime(now - 31 * 60 * 1000);
        VesselManager.GetVesselByMmsi(413000004).getPosition().setLastTime(now - 15 * 60 * 1000);

        VesselManager.CheckInvalidVessel();
        run(1);
        assertNull(VesselManager.GetVesselByMmsi(413000002));
        assertTrue(VesselManager.GetVesselByMmsi(413000004).isLosed());
        assertFalse(VesselManager.GetVesselByMmsi(413000003).isLosed());
        // The selected target is gone, so the panel falls back to an unknown name and a zero
        // distance.
        assertEquals("目标船名未知", text(R.id.target_name));
        assertEquals("距离：0 m", text(R.id.target_dis_status));

        // a lost target that reports again is no longer lost
        shadowOf(main).clickMenuItem(R.string.connect_btn);
        // Restarting reception replays reports, which brings target 2 back and clears target 4's
        // lost mark.
        run(1);
        assertNotNull(VesselManager.GetVesselByMmsi(413000002));
        assertFalse(VesselManager.GetVesselByMmsi(413000004).isLosed());
    }

    private void assertCentre(double lon, double lat) {
        S57MapView map = (S57MapView) main.findViewById(R.id.mainMapView);
        // The view sector's centre is converted from map units to longitude and latitude; 0.001°
        // of latitude is about 111 m.
        ZSTDPoint centre = ZMercator.toSTDPoint(map.getMapManager().getViewSector().getCenter());
        assertEquals(lon, centre.getLongitude(), 0.001);
        assertEquals(lat, centre.getLatitude(), 0.001);
    }

    private void run(int seconds) {
        // idleFor moves the main looper's clock forward and runs every task that falls due, so
        // reports and timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String name(ListView list, int row) {
        // Reads the adapter's item rather than the row's text, so the check is on the sorted data.
        return ((VesselDataDTO) list.getItemAtPosition(row)).getVesselName();
    }

    @Test
    public void aRecycledTargetRowShowsNoCpaForATargetWithoutOne() {
        ArrayList<VesselDataDTO> vessels = new ArrayList<VesselDataDTO>();
        vessels.add(VesselManager.GetVesselByMmsi(413000002));
        vessels.add(new VesselDataDTO()); // static data only, no position yet
        VesselListAdapter adapter = new VesselListAdapter(main, R.layout.vessel_list_item, vessels);
        // A fresh row for a target with a position shows a CPA.
        View row = adapter.getView(0, null, null);
        assertTrue(text(row, R.id.vesselItem_cpa).startsWith("CPA:"));
        // Handing the same row back as convertView, as a ListView does when it recycles rows, must
        // clear the previous target's CPA and distance.
        row = adapter.getView(1, row, null);
        assertEquals("", text(row, R.id.vesselItem_cpa));
        assertEquals("", text(row, R.id.vesselItem_dis));
    }

    @Test
    public void theDetectCircleHasTheDetectRadius() throws Exception {
        S57MapView map = (S57MapView) main.findViewById(R.id.mainMapView);
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return map.getViewSector() != null;
        });
        // Both values are static; the finally sets them back to false and 500 so other tests draw
        // no circle.
        NavAlarmParam.IS_DETECT_CIRCLE = true;
        NavAlarmParam.DETECT_RADIUS = 5000;
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            VesselManager.drawOwnship(new Canvas(frame), map.getMapManager(), map.getViewSector(), true);
        } finally {
            NavAlarmParam.IS_DETECT_CIRCLE = false;
            NavAlarmParam.DETECT_RADIUS = 500;
        }
        // 5000 m due west of the own ship (121.56E 31.47N) on the screen; the circle ends there
        ZPoint own = map.getMapManager().toScreen(ZMercator.toMapPoint(121.56, 31.47));
        // 5000 m is 5000 / 1852 nautical miles along course 270; the screen x of that point gives
        // the expected radius in pixels.
        Position west = Position.computeDestination(new Position(31.47, 121.56), Math.toRadians(270), 5000 / 1852.0);
        int expected = own.getX() - map.getMapManager().toScreen(ZMercator.toMapPoint(west.getLon().toDegrees(), 31.47)).getX();
        // A new bitmap starts transparent, so walking left while pixels are painted stops at the
        // circle's edge only if everything between the ship and the edge is painted.
        int x = own.getX();
        while (Color.alpha(frame.getPixel(x - 1, own.getY())) > 0) x--;
        // Two pixels of slack cover the line width and the rounding of screen positions.
        assertEquals(expected, own.getX() - x, 2);
    }

    @Test
    public void aTargetWithoutPositionShowsNoneOfThePreviousTargetsReadouts() {
        VesselDataDTO known = new VesselDataDTO(); // static data only, no position yet
        // A type 5 message carries static data only, so the vessel is known by name but has no
        // position.
        known.setMmsi(413000009);
        known.setAisMessageType(5);
        known.setVesselName("STATIC NINE");
        VesselManager.UpdateVesselInfo(known);
        shadowOf(main).clickMenuItem(R.string.ship_list);
        run(1);
        ListView list = (ListView) main.findViewById(R.id.target_list);
        // The click listener needs no view; row 0 is a target with a position, so it shows a CPA.
        list.performItemClick(null, 0, 0);
        assertTrue(text(R.id.target_cpa_status).startsWith("CPA:"));
        main.findViewById(R.id.target_info_close).performClick();
        // Row 3 comes after the three targets that have positions and holds the static-only
        // vessel.
        list.performItemClick(null, 3, 0);
        assertEquals("STATIC NINE", text(R.id.target_name));
        // All three readouts must be empty rather than left over from the first target.
        assertEquals("", text(R.id.target_speed_status) + text(R.id.target_dis_status) + text(R.id.target_cpa_status));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
