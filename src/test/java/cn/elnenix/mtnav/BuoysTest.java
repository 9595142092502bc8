/*
 * Checks how buoys loaded from the server at NavHost's URL look and behave on the main chart under
 * Robolectric. They are drawn only once the chart is zoomed past 1:15000, a tap opens their
 * detail, AlarmActivity lists and filters them, and "定位" re-centres the chart. Each test starts
 * its own server, saves its URL in the default preferences, clears MtouService's static buoy lists
 * and runs the splash until both lists are filled again. It then builds MainActivity and draws
 * frames until the scale label has text. Results of screens the chart starts are handed back by
 * hand through the shadow activities.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.elnenix.mtnav.buoy.AlarmActivity;
import cn.elnenix.mtnav.buoy.BuoyMessageActivity;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.AbBuoyInfo;
import cn.elnenix.mtnav.service.pojo.BuoyInfo;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import echart.mercator.position.ZMapPoint;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Buoys from the data server (MtouService): drawn on the chart below 1:15000, a tap on one opens its detail,
 * the buoy list (menu) is sorted by pinyin and filtered by name, and "定位" in the detail centres the chart on the buoy.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuoysTest {
    /**
     * The ARGB colour the tests expect at HB005's pixel once its symbol is drawn; before that, any
     * other colour passes.
     */
    private static final int YELLOW_PILLAR = 0xffebb900;
    private HttpServer host;
    private MainActivity main;
    private S57MapView map;
    private TextView scale;

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        // Nulling the static lists first makes the splash condition below wait until this run has
        // filled them again, instead of passing at once on lists that are already set.
        MtouService.bInfoList = null;
        MtouService.abBuoyList = null;
        SplashScreenActivityTest.splash(() -> MtouService.bInfoList != null && MtouService.abBuoyList != null);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        scale = (TextView) main.findViewById(R.id.tv_scale);
        // The scale label is what zoomIn compares against, so setup draws frames until it shows a
        // value.
        frames(() -> scale.length() > 0);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, so the next test's NavHost.start(0) gets a fresh
        // port.
        host.stop(0);
    }

    @Test
    public void zoomedInPast15000TheBuoysAppearOnTheChart() throws Exception {
        // Three steps leave the chart at 1:25000, still above the threshold, so the buoy's pixel
        // must not have the expected colour yet; the fourth step to 1:12500 must paint it.
        zoomIn("1:100000", "1:50000", "1:25000");
        assertNotEquals(YELLOW_PILLAR, chartPixel(buoy("HB005")));
        zoomIn("1:12500");
        assertEquals(YELLOW_PILLAR, chartPixel(buoy("HB005")));
    }

    @Test
    public void aTappedBuoyShowsItsDetailAndLocateCentresTheChartOnIt() throws Exception {
        zoomIn("1:100000", "1:50000", "1:25000", "1:12500");
        // The buoy's WGS84 longitude and latitude go through Mercator map coordinates into the
        // view's screen pixels, where the tap lands.
        ZPoint at = map.getMapManager().toScreen(position(buoy("HB005")));
        // DOWN and UP share one down time, so the view sees them as a single gesture.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, at);
        touch(t, MotionEvent.ACTION_UP, at);
        // Robolectric records the started activity instead of launching it, so the test builds
        // BuoyMessageActivity itself from the recorded intent.
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.BUOY_REQUEST_CODE, detail.requestCode);

        Activity shown = Robolectric.buildActivity(BuoyMessageActivity.class, detail.intent).setup().get();
        assertEquals("长兴5号浮", ((TextView) shown.findViewById(R.id.btn_pilot_info)).getText().toString());
        // Each row reads as "title value", for example "航标名称 长兴5号浮".
        List<String> rows = rows((ListView) shown.findViewById(R.id.list), "ship_attr", "attr_cont");
        assertEquals(19, rows.size());
        assertEquals(Arrays.asList("航标名称 长兴5号浮", "航标种类 专用标", "工作状态 正常"), rows.subList(0, 3));
        // The expected time is formatted with the same pattern and the JVM's default time zone, so
        // the check holds in whatever zone the run uses.
        assertTrue(rows.toString(), rows.contains("上报时间 " + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
                .format(new java.util.Date(1716165000000L))));
        assertTrue(rows.toString(), rows.contains("顶标形状 X形"));

        // 定位 must leave RESULT_OK on the detail screen, which handBack checks before MainActivity
        // gets the result and moves the chart.
        shown.findViewById(R.id.buoy_location).performClick();
        handBack(shown, detail);
        assertCentredOn(buoy("HB005"));
    }

    @Test
    public void theBuoyListIsSortedByPinyinFilteredByNameAndLocatesThePickedBuoy() throws Exception {
        // The buoy menu item opens AlarmActivity for a result under the same request code as a
        // tapped buoy.
        assertTrue(shadowOf(main).clickMenuItem(R.string.menu_buoy));
        ShadowActivity.IntentForResult list = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.BUOY_REQUEST_CODE, list.requestCode);
        Activity alarm = Robolectric.buildActivity(AlarmActivity.class, list.intent).setup().get();
        ListView listView = (ListView) alarm.findViewById(R.id.alarmListView);
        EditText search = (EditText) alarm.findViewById(R.id.alarmSearchET);
        assertEquals(Arrays.asList("宝山3号浮", "宝山4号浮", "吴淞口1号浮", "吴淞口2号浮", "长兴5号浮"), rows(listView, "anchor_name"));

        // Filtering matches part of the name: "吴淞" keeps two rows, "黄浦" matches none and leaves an
        // empty list, and "宝山4" narrows the list to one row.
        search.setText("吴淞");
        assertEquals(Arrays.asList("吴淞口1号浮", "吴淞口2号浮"), rows(listView, "anchor_name"));
        search.setText("黄浦");
        assertEquals(new ArrayList<String>(), rows(listView, "anchor_name"));
        search.setText("宝山4");
        assertEquals(Arrays.asList("宝山4号浮"), rows(listView, "anchor_name"));

        // Position 0 of the filtered list is 宝山4号浮, so the detail screen opened is for HB004.
        listView.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult detail = shadowOf(alarm).getNextStartedActivityForResult();
        Activity shown = Robolectric.buildActivity(BuoyMessageActivity.class, detail.intent).setup().get();
        assertEquals("宝山4号浮", ((TextView) shown.findViewById(R.id.btn_pilot_info)).getText().toString());
        shown.findViewById(R.id.buoy_location).performClick();
        // The detail's result is fed to AlarmActivity, which must finish. Its own result is then
        // handed to MainActivity.
        shadowOf(alarm).receiveResult(detail.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        assertTrue(alarm.isFinishing());

        handBack(alarm, list);
        assertCentredOn(buoy("HB004"));
    }

    @Test
    public void theAbnormalBuoyFromTheServerAlarmsAShipWithin500m() throws Exception {
        // The server reports exactly one abnormal buoy, and its message names 宝山4号浮 (HB004).
        assertEquals(1, MtouService.abBuoyList.size());
        AbBuoyInfo abnormal = MtouService.abBuoyList.get(0);
        BuoyInfo b = buoy("HB004");
        // Only longitude is shifted. Near 31° N a degree of longitude spans roughly 95 km, so
        // +0.006° lies about 570 m away (no alarm) and +0.004° about 380 m away (alarm),
        // bracketing the 500 m limit.
        assertFalse(abnormal.isNeedAlarm(b.getJdwz_84jd() + 0.006, b.getJdwz_84wd()));
        assertTrue(abnormal.isNeedAlarm(b.getJdwz_84jd() + 0.004, b.getJdwz_84wd()));
        // The distance passed in metres, here 380, is written into the message text.
        assertEquals("[航道提示]前方380米宝山4号浮灯光熄灭，航道部门正在抢修，请勿引用。", abnormal.getAlarmMessage(380));
    }

    /** The result of a screen the chart opened, handed back to the chart. */
    private void handBack(Activity shown, ShadowActivity.IntentForResult started) throws Exception {
        // If the screen had not set RESULT_OK, MainActivity would receive a cancelled result, and
        // the centring checks would fail for that reason.
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());
        shadowOf(main).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    }

    private void assertCentredOn(BuoyInfo b) throws Exception {
        ZMapPoint want = position(b);
        // The centre is compared in Mercator map units to within 1000 of the buoy. Frames are
        // drawn until it arrives, because the view moves only when it draws.
        frames(() -> Math.abs(map.getViewSector().getXCenter() - want.getX()) <= 1000
                && Math.abs(map.getViewSector().getYCenter() - want.getY()) <= 1000);
        // The scale must also be below 1:15000, where buoys are drawn.
        assertTrue(map.getRealScale() < 15000);
    }

    private static BuoyInfo buoy(String id) {
        // Looks the buoy up in the list MtouService filled during the splash.
        return MtouService.getBuoyInfoById(id);
    }

    private static ZMapPoint position(BuoyInfo b) {
        return ZMercator.toMapPoint(b.getJdwz_84jd(), b.getJdwz_84wd());
    }

    /** The pixel at the buoy's place in the chart image the view has built. */
    private int chartPixel(BuoyInfo b) throws Exception {
        ZPoint at = map.getMapManager().toScreen(position(b));
        // Reads the private paintedImage array and imgIndex by reflection to get the image the
        // view last built. Renaming either field breaks every pixel check.
        Field images = S57MapView.class.getDeclaredField("paintedImage");
        Field index = S57MapView.class.getDeclaredField("imgIndex");
        images.setAccessible(true);
        index.setAccessible(true);
        Bitmap image = ((Bitmap[]) images.get(map))[index.getInt(map)];
        return image.getPixel(at.getX(), at.getY());
    }

    private void zoomIn(String... scales) throws Exception {
        for (String s : scales) {
            Thread.sleep(600); // the button steps at most once in 500 ms
            main.findViewById(R.id.zoominBtn).performClick();
            // Each click must land on exactly the next expected scale before the loop goes on.
            frames(() -> scale.getText().toString().equals(s));
        }
    }

    private void touch(long down, int action, ZPoint at) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.getX(), at.getY(), 0);
        // The map view must consume the event; false would mean the tap never reached the chart.
        assertTrue(map.dispatchTouchEvent(e));
        e.recycle();
    }

    /** The rows of a list as shown: the given columns of each row joined by a space. */
    private static List<String> rows(ListView list, String... columns) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a Map keyed by column name. A missing value is appended as
            // "null" by StringBuilder, which the nameless-buoy test relies on.
            Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
            StringBuilder sb = new StringBuilder();
            for (String c : columns) sb.append(sb.length() > 0 ? " " : "").append(row.get(c));
            rows.add(sb.toString());
        }
        return rows;
    }

    /** Frames of the chart, as the view's drawing thread draws them (Robolectric starts none), until done. */
    private void frames(java.util.function.BooleanSupplier done) throws Exception {
        // Each check is preceded by one draw, since a condition that depends on the chart can
        // change only when a frame is drawn.
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return done.getAsBoolean();
        });
    }

    @Test
    public void aBuoyWithoutANameSortsFirstInTheList() throws Exception {
        BuoyInfo nameless = new BuoyInfo();
        nameless.setId("HB009");
        // The buoy is added to the static list after the splash, so AlarmActivity built below,
        // with no intent, lists it. Its missing name shows as "null" and must come first.
        MtouService.bInfoList.add(nameless);
        Activity alarm = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        assertEquals(Arrays.asList("null", "宝山3号浮", "宝山4号浮", "吴淞口1号浮", "吴淞口2号浮", "长兴5号浮"),
                rows((ListView) alarm.findViewById(R.id.alarmListView), "anchor_name"));
    }
}
