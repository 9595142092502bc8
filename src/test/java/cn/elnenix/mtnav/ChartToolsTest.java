/*
 * Checks the main screen's chart tools, opened from its menu: object query, range and bearing
 * (ERBL), and position search. Setup runs the splash, builds MainActivity, and gets the chart's
 * bitmap through drawOnBitmap. It then centres the chart on the wreck at 1:50000 and draws until
 * the scale label agrees, so the wreck lies at the view centre (cx, cy) when each test starts.
 * Touches go straight to the map view, and the main looper is idled after each gesture so the UI
 * work it posts is done. frame() draws once and then idles 100 ms, so the broadcasts sent by
 * drawing reach the panels.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.elnenix.chart.S57Library.catalogs.E_S57Object;
import cn.elnenix.chart.S57Library.catalogs.S57Attribute;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.aisService.VesselManager;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.chartsViewer.S57objects.S57ChartFeature;
import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import echart.mercator.position.ZMapPoint;
import echart.mercator.position.ZMapRect;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import echart.utils.std.ZSTDPoint;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The chart tools of the main screen, opened from its menu: object query, range and bearing (ERBL), position search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartToolsTest {
    /** The wreck "吴淞沉船" of the fine sample chart CN050001. */
    private static final double WRECK_LON = 121.62, WRECK_LAT = 31.41065;
    private HttpServer host;
    private MainActivity main;
    private S57MapView map;
    /**
     * The bitmap the chart view draws into; tests read the marker's colour from it after frame().
     */
    private Bitmap frame;
    private int cx, cy;

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        SplashScreenActivityTest.splash(() -> true);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        // Centre of the view in pixels, taken before goOnMap; after setup the wreck lies under it.
        cx = map.getWidth() / 2;
        cy = map.getHeight() / 2;
        frame = SplashScreenActivityTest.drawOnBitmap(map);
        // Centres the chart on the wreck at 1:50000; the wait below ends only when the label shows
        // that scale.
        map.goOnMap(WRECK_LON, WRECK_LAT, 50000);
        TextView scale = (TextView) main.findViewById(R.id.tv_scale);
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return scale.getText().toString().equals("1:50000");
        });
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void aTapListsTheObjectsThereAndAPickedOneShowsItsAttributesAndComesToTheCentre() throws Exception {
        menu(R.string.object_query);
        // The tap at the centre lands on the wreck, once the fine chart has loaded.
        S57ChartFeature wreck = queryUntilTheWreckIsFound(cx, cy);
        ListView objects = (ListView) main.findViewById(R.id.object_list);
        // The row is found by identity with the very feature the query returned, not by its name.
        int row = 0;
        while (objects.getAdapter().getItem(row) != wreck)
            row++;
        // The row view is built straight from the adapter to read its texts.
        View item = objects.getAdapter().getView(row, null, objects);
        assertEquals("吴淞沉船", text(item, R.id.feature_item_name));
        assertEquals(wreck.objCata.toString(), text(item, R.id.feature_item_type));

        // Picking a row hides the object list and shows the picked object's title and attributes.
        objects.performItemClick(item, row, row);
        assertEquals("吴淞沉船", text(main.findViewById(R.id.objec_query_title)));
        assertEquals(View.GONE, objects.getVisibility());
        ListView attributes = (ListView) main.findViewById(R.id.attributes_list);
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = attributes.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View r = adapter.getView(i, null, attributes);
            rows.add(text(r, R.id.attr_Title) + "=" + text(r, R.id.attr_value));
        }
        // Each row is read as title=value. An attribute code the catalogue does not name is shown
        // as 未知属性.
        assertEquals("[水深值=3.5, 沉船类别=2, 水位影响=3, 物标名称=Wusong Wreck, 未知属性=20240301, 物标名称(本国语言)=吴淞沉船]",
                rows.toString());

        // "go to": the object is highlighted at the centre of the chart
        assertTrue(wreck.selected);
        // One frame lets the view act on the "go to" before the centre is checked.
        frame();
        assertCentre(WRECK_LON, WRECK_LAT);
    }

    @Test
    public void aPlainTapQueriesWhereTheFingerIsNotWhereAnEarlierDragEnded() throws Exception {
        menu(R.string.object_query);
        queryUntilTheWreckIsFound(cx, cy);
        // the chart dragged 100 px down: the wreck lies 100 px below the centre, the drag ended at the centre
        drag(cx, cy - 100, cx, cy);
        frame();
        // After the drag the wreck sits 100 px below the centre, so this tap must hit it. It does
        // so only if the query uses the tap's own point.
        tap(cx, cy + 100);
        assertNotNull(wreckIn(map.getQueriedObjectList()));
    }

    @Test
    public void rangeAndBearingRunFromTheTappedOriginOrOwnShipToTheCursor() throws Exception {
        menu(R.string.dis_course);
        assertEquals(View.VISIBLE, main.findViewById(R.id.erbl_panel).getVisibility());
        // In ERBL mode a tap sets the origin to the map point under the finger, compared exactly
        // below.
        tap(cx, cy + 80);
        ZMapPoint origin = MeasurementManager._instance.getSrcPos();
        assertPoint(map.getMapManager().toMap(new ZPoint(cx, cy + 80)), origin);
        // the cursor is the centre of the chart: dragging the chart 60 px left and 80 px down brings to it the
        // point 60 px right of and 80 px above the old centre, north-north-east of the origin
        ZMapPoint cursor = map.getMapManager().toMap(new ZPoint(cx + 60, cy - 80));
        drag(cx, cy, cx - 60, cy + 80);
        // Dragging the chart moves the cursor, which stays at the view centre, but leaves the
        // origin where it was.
        assertPoint(origin, MeasurementManager._instance.getSrcPos());
        frame();
        ZSTDPoint at = ZMercator.toSTDPoint(cursor);
        // The cursor's latitude and longitude shown on the panel must match the point to within
        // 1e-4°.
        assertEquals(at.getLatitude(), number(R.id.ERBL_Point_lat), 1e-4);
        assertEquals(at.getLongitude(), number(R.id.ERBL_Point_lon), 1e-4);
        // 60 px east and 160 px north at 1:50000 (50000/3000 m a pixel): 2848 m at 20.6°, not the reciprocal 200.6°
        assertEquals("距离：2.8 KM", text(main.findViewById(R.id.ERBL_dis)));
        // Bearing is measured clockwise from north: atan2(60 east, 160 north) ≈ 20.6°, allowed
        // within 1°.
        assertEquals(Math.toDegrees(Math.atan2(60, 160)), number(R.id.ERBL_course), 1.0);

        // A hand-built own ship is registered with VesselManager. The own-ship button then moves
        // the ERBL origin to its position.
        VesselDataDTO own = new VesselDataDTO();
        own.setOwnShip(true);
        own.setPosition(new PositionReportDTO());
        own.getPosition().setLatitude(31.42);
        own.getPosition().setLongitude(121.6);
        VesselManager.UpdateVesselInfo(own);
        main.findViewById(R.id.ERBL_own_ship).performClick();
        assertPoint(ZMercator.toMapPoint(121.6, 31.42), MeasurementManager._instance.getSrcPos());
    }

    @Test
    public void aTypedPositionInDegreesOrInDegreesMinutesSecondsComesToTheCentreWithAMarker() throws Exception {
        menu(R.string.latlon_location);
        TextView lat = (TextView) main.findViewById(R.id.position_lat_input);
        TextView lon = (TextView) main.findViewById(R.id.position_lon_input);
        // In degrees mode the digits are read with five decimals: "3145000" becomes 31.45000 and
        // "12158000" becomes 121.58000.
        lat.setText("3145000");
        lon.setText("12158000");
        assertEquals(" N 31.45000°", lat.getText().toString());
        assertEquals(" E 121.58000°", lon.getText().toString());
        main.findViewById(R.id.position_search_goto).performClick();
        frame();
        assertCentre(121.58, 31.45);
        // The marker placed at the searched position must paint the centre pixel red.
        assertEquals(Color.RED, frame.getPixel(cx, cy));

        // Switching to degrees-minutes-seconds: "312730" reads as 31°27′30″ and "1213500" as
        // 121°35′00″.
        main.findViewById(R.id.latlon_input_format).performClick();
        lat.setText("312730");
        lon.setText("1213500");
        assertEquals(" N 31°27′30″", lat.getText().toString());
        assertEquals(" E 121°35′00″", lon.getText().toString());
        main.findViewById(R.id.position_search_goto).performClick();
        frame();
        // 27′30″ is 27.5 minutes, so the expected latitude is 31 + 27.5/60.
        assertCentre(121 + 35 / 60.0, 31 + 27.5 / 60);
        assertEquals(Color.RED, frame.getPixel(cx, cy));

        // switching away and back starts the count of typed digits anew
        main.findViewById(R.id.latlon_input_format).performClick();
        main.findViewById(R.id.latlon_input_format).performClick();
        lat.setText("3");
        // The single digit fills the first place and the rest is padded with zeros. This shows the
        // earlier digits were dropped, not extended.
        assertEquals(" N 30°00′00″", lat.getText().toString());
    }

    @Test
    public void aPositionWithoutItsLongitudeIsRefused() throws Exception {
        // Only the latitude is typed, so "go" must be refused with a toast and the chart must stay
        // on the wreck.
        menu(R.string.latlon_location);
        ((TextView) main.findViewById(R.id.position_lat_input)).setText("3145000");
        main.findViewById(R.id.position_search_goto).performClick();
        frame();
        assertEquals("经度输入有误！", ShadowToast.getTextOfLatestToast());
        assertCentre(WRECK_LON, WRECK_LAT);
    }

    private S57ChartFeature queryUntilTheWreckIsFound(int x, int y) throws Exception {
        // the fine chart loads in the background; until it is in, a tap finds nothing there
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            // One draw and one tap per pass, until the query returns the wreck.
            tap(x, y);
            return wreckIn(map.getQueriedObjectList()) != null;
        });
        return wreckIn(map.getQueriedObjectList());
    }

    private static S57ChartFeature wreckIn(List<S57ChartFeature> objects) {
        for (S57ChartFeature f : objects)
            if (f.nobjName.equals("吴淞沉船"))
                return f;
        return null;
    }

    private void menu(int item) {
        // clickMenuItem returns true only when the activity handles the item. Idling then runs the
        // UI work it posted.
        assertTrue(shadowOf(main).clickMenuItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the chart's drawing thread, then the broadcasts it sent. */
    private void frame() {
        map.draw();
        // Idling 100 ms lets the broadcasts sent while drawing reach the panels before they are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        // Idling after the UP lets the query or measurement posted by the view update its panels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A drag slow enough not to count as a tap (300 ms). */
    private void drag(int x0, int y0, int x1, int y1) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        // Sleeping 350 ms between move and up makes the gesture outlast the 300 ms that still
        // counts as a tap.
        Thread.sleep(350);
        touch(MotionEvent.ACTION_UP, x1, y1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, int x, int y) {
        // Each event is stamped with the current time as both down and event time.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        map.dispatchTouchEvent(e);
        e.recycle();
    }

    private void assertCentre(double lon, double lat) {
        ZSTDPoint c = ZMercator.toSTDPoint(map.getViewSector().getCenter());
        // 0.0005° of tolerance is a few tens of metres at this latitude.
        assertEquals(lon, c.getLongitude(), 0.0005);
        assertEquals(lat, c.getLatitude(), 0.0005);
    }

    private static void assertPoint(ZMapPoint want, ZMapPoint got) {
        assertEquals(want.getX(), got.getX());
        assertEquals(want.getY(), got.getY());
    }

    /** The number in a text such as "纬度：31.41065 N". */
    private double number(int id) {
        // Everything except digits and dots is stripped, for example "纬度：31.41065 N" gives
        // 31.41065. A minus sign would be stripped too.
        return Double.parseDouble(text(main.findViewById(id)).replaceAll("[^0-9.]", ""));
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void aKeyPastTheSevenDigitsOfADmsLongitudeKeepsTheFieldInStep() throws Exception {
        menu(R.string.latlon_location);
        main.findViewById(R.id.latlon_input_format).performClick();
        EditText lon = (EditText) main.findViewById(R.id.position_lon_input);
        lon.setText("1213500");
        // Once the seven DMS digits of a longitude are filled, a further digit and a non-digit
        // must both leave the text unchanged.
        lon.getText().append("7");
        lon.getText().append("x");
        assertEquals(" E 121°35′00″", lon.getText().toString());
        // all of it selected and replaced
        lon.getText().replace(0, lon.length(), "1");
        // Replacing the whole text with one digit restarts the entry from the first place.
        assertEquals(" E 000°00′00″", lon.getText().toString());
    }

    @Test
    public void theNoAttributesWarningGoesWithTheAttributesAndRecycledRowsShowTheirNames() throws Exception {
        menu(R.string.object_query);
        // Two hand-made wrecks at the same spot: one has an empty attribute array, the other has
        // only a name.
        S57ChartFeature bare = new S57ChartFeature(), named = new S57ChartFeature();
        bare.objCata = named.objCata = E_S57Object.WRECKS;
        bare.cover = named.cover = new ZMapRect(ZMercator.toMapPoint(WRECK_LON, WRECK_LAT));
        bare.setAttributes(new S57Attribute[0]);
        named.nobjName = "吴淞沉船";
        ((ObjectInfoFragment) main.getSupportFragmentManager().findFragmentById(R.id.object_info_layout))
                .setObjectList(Arrays.asList(bare, named));
        ListView objects = (ListView) main.findViewById(R.id.object_list);
        // Passing row 0's view as convertView makes row 1 reuse it, so the name view must be
        // visible again for the named feature.
        View row = objects.getAdapter().getView(1, objects.getAdapter().getView(0, null, objects), objects);
        assertEquals(View.VISIBLE, row.findViewById(R.id.feature_item_name).getVisibility());

        // The feature without attributes must bring up the warning. Closing must then restore the
        // object list and hide the warning.
        objects.performItemClick(row, 0, 0);
        View warn = main.findViewById(R.id.no_objec_warn);
        assertEquals(View.VISIBLE, warn.getVisibility());
        main.findViewById(R.id.objec_query_close).performClick();
        assertEquals(View.VISIBLE, objects.getVisibility());
        assertEquals(View.GONE, warn.getVisibility());
    }
}
