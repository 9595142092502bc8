/*
 * Tests the navigation warnings raised for each own-ship fix. setUp clears MtouService's server
 * data and waits in the splash until buoys, water stations, three notices and two maintained-depth
 * records have come from the local NavHost. It then installs AisCommServiceStandIn, builds
 * MainActivity and registers a receiver that counts WARN_INFO broadcasts. fix() sends a position
 * as an AIS_INFO broadcast, waits for that count to rise and returns the bar text. Tests turn
 * alarm flags on in NavAlarmParam and compare the bar and the expanded warning list. The last
 * tests call NavAlarmManager and ZLineCalc directly.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aisbridge.AisCommServiceStandIn;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.aisService.VesselDataDTO;
import cn.elnenix.mtnav.aisService.VesselManager;
import cn.elnenix.mtnav.alarm.NavAlarm;
import cn.elnenix.mtnav.alarm.NavAlarmManager;
import cn.elnenix.mtnav.alarm.NavAlarmParam;
import cn.elnenix.mtnav.alarm.ZLineCalc;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;
import cn.elnenix.mtnav.route.MeasurementManager;
import cn.elnenix.mtnav.route.RouteElement;
import cn.elnenix.mtnav.route.RoutesParser;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.util.Distance;
import com.sun.net.httpserver.HttpServer;
import echart.mercator.position.ZMapPoint;
import echart.utils.std.ZMercator;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Navigation warnings on the main screen: each own-ship fix (the AIS service's broadcast) runs the alarm rules
 * (NavAlarmManager) on the sample chart and the server's data; the first warning shows in the navigation bar, all of
 * them in the warning list, and the bar clears when all is clear. A monitored route warns past its off-track distance.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavWarningsTest {
    /**
     * Bar text when there is no warning; setUp checks that the screen starts with it.
     */
    private static final String CLEAR = "航行正常";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer host;
    private MainActivity main;
    private S57MapView map;
    private TextView bar;
    /** The warning broadcasts delivered so far (here after the main screen's receiver has had them). */
    private final AtomicInteger delivered = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        // Cleared first so the splash condition below holds only once this run has loaded its own
        // data from the host.
        MtouService.bInfoList = null;
        MtouService.abBuoyList = null;
        MtouService.waterList = null;
        MtouService.mapHdtg.clear();
        MtouService.mapWhcd.clear();
        SplashScreenActivityTest.splash(() -> MtouService.abBuoyList != null && MtouService.waterList != null
                && MtouService.mapHdtg.size() == 3 && MtouService.mapWhcd.size() == 2);
        // Installed before MainActivity is built; the speech it is asked for shows up in the log
        // under its tag.
        AisCommServiceStandIn.install(app, AisCommServiceStandIn.TRACK);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        bar = (TextView) main.findViewById(R.id.first_warn_Title);
        // Registered on the application; it only counts the intents and never reads them.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                delivered.incrementAndGet();
            }
        }, new IntentFilter(Constants.WARN_INFO));
        // No fix has been sent yet, so the bar must show the clear text.
        assertEquals(CLEAR, bar.getText().toString());
    }

    @After
    public void tearDown() {
        host.stop(0);
        // The alarm switches and the monitored route are static and would carry into the next
        // test.
        NavAlarmParam.IS_ALARM_LARGESPEED = false;
        NavAlarmParam.IS_ALARM_SMALLSPEED = false;
        NavAlarmParam.IS_ALARM_FERRY = false;
        NavAlarmParam.IS_ALARM_TSEZNE = false;
        NavAlarmParam.IS_ALARM_PIANHANG = false;
        MeasurementManager._instance.monitorRoute = null;
    }

    @Test
    public void speedWarningsShowInTheBarAndTheListAndClearWhenAllIsClear() throws Exception {
        NavAlarmParam.IS_ALARM_LARGESPEED = true;
        NavAlarmParam.IS_ALARM_SMALLSPEED = true;
        // the overspeed limit (15) is compared with the speed over ground / 1.852
        assertEquals("超速报警：本船已超速，请注意控制船速！", fix(121.50, 31.60, 90, 30));
        // The fix at speed 30 gives 30 / 1.852 ≈ 16.2, above the limit of 15. The speed field
        // shows the value as sent, and the plan speed shows ECO_SPEED.
        assertEquals("30", text(R.id.rel_speed_value));
        assertEquals(String.valueOf(NavAlarmParam.ECO_SPEED), text(R.id.plan_speed_value));
        // read aloud by the AIS service
        assertTrue(ShadowLog.getLogsForTag("AisCommServiceStandIn").stream()
                .anyMatch(l -> l.msg.equals("speak: 本船已超速，请注意控制船速！")));
        // The toggle opens the warning panel that list() requires to be shown.
        main.findViewById(R.id.more_warn_toggle).performClick();
        assertEquals(Arrays.asList("超速报警", "本船已超速，请注意控制船速！"), list());

        // The list shows only the current fix's warnings, so low speed replaces overspeed.
        assertEquals("低速报警：本船速度过慢，请注意控制船速！", fix(121.501, 31.60, 90, 5));
        assertEquals(Arrays.asList("低速报警", "本船速度过慢，请注意控制船速！"), list());
        // a fix within 10 m of the last clears the warnings (no list in the broadcast)
        assertEquals(CLEAR, fix(121.50105, 31.60, 90, 5));
        // The last fix moved 0.00005° of longitude, about 4.7 m at 31.6° N, which is under 10 m,
        // so the list is empty and the no-warning view shows.
        assertEquals(new ArrayList<String>(), list());
        assertTrue(main.findViewById(R.id.right_no_warn).isShown());

        // From 121.50105 to 121.502 is about 90 m, so the rules run again and low speed returns.
        assertEquals("低速报警：本船速度过慢，请注意控制船速！", fix(121.502, 31.60, 90, 5));
        // back in range: the rules find nothing and the bar clears
        assertEquals(CLEAR, fix(121.503, 31.60, 90, 12));
        // At speed 12, 12 / 1.852 ≈ 6.5 stays under the limit of 15 and no low-speed warning
        // follows. With the bar clear, the list view and then the panel are hidden.
        assertFalse(main.findViewById(R.id.warnListView).isShown());
        main.findViewById(R.id.more_warn_toggle).performClick();
        assertFalse(main.findViewById(R.id.right_warn_list).isShown());
    }

    @Test
    public void leavingTheLaneOrEnteringTheSeparationZoneOfTheFinerChartWarns() throws Exception {
        NavAlarmParam.IS_ALARM_FERRY = true;
        NavAlarmParam.IS_ALARM_TSEZNE = true;
        // the rules read the charts in view finer than 1:200000: CN050001 holds the fairway's separation scheme
        map.goOnMap(121.55, 31.50, 50000);
        // The rules only see charts that are loaded, so frames are drawn until a parser for a
        // 1:50000 chart is ready.
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            for (MpcParser p : map.getParsers()) {
                if (p != null && p.chartReady && p.scale == 50000) return true;
            }
            return false;
        });
        // in the outbound lane (ORIENT 115): following it, all is clear; against it, the ship is off its fairway
        assertEquals(CLEAR, fix(121.55, 31.4992, 115, 10));
        // Course 295 is 180° off the lane's ORIENT of 115, so the ship counts as off its fairway.
        assertEquals("偏出航道报警：本船已偏出航道，请回到深水航道！", fix(121.5505, 31.4992, 295, 10));
        // in the separation zone between the lanes
        assertEquals("穿越分隔带报警：本船已穿越航道分隔带，请回到主航道！", fix(121.55, 31.5103, 115, 10));
        // At that point both rules fire: the bar shows the separation zone and the list below
        // holds both groups in the same order.
        main.findViewById(R.id.more_warn_toggle).performClick();
        assertEquals(Arrays.asList("穿越分隔带报警", "本船已穿越航道分隔带，请回到主航道！", "偏出航道报警", "本船已偏出航道，请回到深水航道！"),
                list());
        // outside the fairway
        assertEquals("偏出航道报警：本船已偏出航道，请回到深水航道！", fix(121.55, 31.545, 115, 10));
        // 31.5182 lies in the inbound lane (ORIENT 295, see the lane test below), and course 295
        // follows it.
        assertEquals(CLEAR, fix(121.5505, 31.5182, 295, 10));
    }

    @Test
    public void anAbnormalBuoyOrAWaterStationAheadGivesAChannelPrompt() throws Exception {
        // 宝山4号浮 (121.63E 31.506N, light out) within 500 m
        String buoy = fix(121.632, 31.504, 0, 10);
        // The distance to the buoy varies with the position, so it is matched as digits.
        assertTrue(buoy, buoy.matches("航道提示：\\[航道提示\\]前方\\d+米宝山4号浮灯光熄灭，航道部门正在抢修，请勿引用。"));
        // the station 白茆 (121.61E 31.53N) within 1000 m
        String water = fix(121.615, 31.535, 0, 10);
        // The station text carries month, day and hour, so these are matched as digits too.
        assertTrue(water, water.matches("航道提示：\\[航道提示\\]\\d+月\\d+日\\d+时白茆水位1.8米。"));
        main.findViewById(R.id.more_warn_toggle).performClick();
        // Only the water station's prompt is listed; the row is the bar text without its title
        // prefix.
        assertEquals(Arrays.asList("航道提示", water.substring("航道提示：".length())), list());
    }

    @Test
    public void aChannelNoticeAheadAndTheMaintainedDepthOfTheChannelAreShown() throws Exception {
        // 330 m short of the salvage site in 北港航道 (notice buffer 500 m), inside that channel's maintained segment
        assertEquals("航道通告：北港航道白茆沙水道附近有沉船打捞作业，过往船舶请减速慢行，与作业点保持500米以上距离。",
                fix(121.62, 31.517, 0, 10));
        main.findViewById(R.id.more_warn_toggle).performClick();
        // The bar shows only the first of the two groups. A second fix 0.001° further north, about
        // 111 m, then stays clear because each message is told once in two minutes.
        assertEquals(Arrays.asList("航道通告", "北港航道白茆沙水道附近有沉船打捞作业，过往船舶请减速慢行，与作业点保持500米以上距离。",
                "航道提示", "[航道提示]北港航道，12月份维护水深10.5米，请根据航道部门公布的水深配载，严禁超吃水航行。"), list());
        // each is told once in two minutes
        assertEquals(CLEAR, fix(121.62, 31.518, 0, 10));
    }

    @Test
    public void aMonitoredRouteWarnsPastItsOffTrackDistanceInMetres() throws Exception {
        // Off-track checks need this switch as well as a monitored route.
        NavAlarmParam.IS_ALARM_PIANHANG = true;
        RouteElement route = new RouteElement();
        route.name = "浏河口-长江口";
        route.fileName = "1700000000001.txt";
        // The route is named and given its file before it is handed to the monitor.
        RoutesParser._instance.getPosByElement(route);
        MeasurementManager._instance.monitorRoute = route;
        // The map needs a bitmap to draw into, because the off-track check runs as frames are
        // drawn, not on the fix itself.
        SplashScreenActivityTest.drawOnBitmap(map);
        // the route turns at 121.55E 31.55N from 136° to 131°: 150 m and 500 m north-east of the turn
        fix(121.5511, 31.5510, 135, 10);
        // Set to 0 so the loop below ends only after a frame has worked out the distance for this
        // fix.
        VesselManager.nextTurnPointDistance = 0;
        List<Intent> offTrack = new ArrayList<Intent>();
        // Type-6 warnings are collected while frames are drawn; 150 m off the turn, none may
        // appear.
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            offTrack.addAll(warnings(6));
            return VesselManager.nextTurnPointDistance > 0;
        });
        assertEquals(0, offTrack.size());
        // 500 m off the turn must now give an off-track warning.
        fix(121.5537, 31.5532, 135, 10);
        String bar = frameWarning();
        assertTrue(bar, bar.matches("偏航报警：本船已偏离航线\\d+米，请按航线航行！"));
        // Removing every non-digit leaves the one number in the message, the metres off the route.
        int metres = Integer.parseInt(bar.replaceAll("\\D", ""));
        // 500 m off the turn is expected within ±50 m.
        assertTrue(bar, metres > 450 && metres < 550);
    }

    /** The own ship at this place (the AIS service's report), and the bar once the rules have run. */
    private String fix(double lon, double lat, double course, double speed) throws Exception {
        Thread.sleep(100); // the alarm rules send their list just before they take the next fix
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // time goes on between fixes
        // The count is taken after the pause, so broadcasts from the last fix are not taken for
        // this one's.
        int before = delivered.get();
        PositionReportDTO position = new PositionReportDTO();
        // The report and the vessel carry the same MMSI, and the vessel is marked as own ship.
        position.setMmsi(413000001);
        position.setLongitude(lon);
        position.setLatitude(lat);
        position.setCourseOverGround(course);
        position.setSpeedOverGround(speed);
        // The heading is the course cut to whole degrees.
        position.setTrueHeading((int) course);
        position.setLastTime(System.currentTimeMillis());
        VesselDataDTO own = new VesselDataDTO();
        own.setOwnShip(true);
        own.setMmsi(413000001);
        own.setAisMessageType(1);
        own.setPosition(position);
        // GPS_SHIPINFO marks the broadcast as the own-ship report that the main screen passes to
        // the alarm rules.
        app.sendBroadcast(new Intent(Constants.AIS_INFO).putExtra("MESS_TYPE", Constants.MessageType.GPS_SHIPINFO)
                .putExtra("MESSAGE", own));
        // The bar is read only after the next WARN_INFO has been counted.
        SplashScreenActivityTest.runUntil(() -> delivered.get() > before);
        return bar.getText().toString();
    }

    /** The bar after the next frame's off-track warning. */
    private String frameWarning() throws Exception {
        // Draws until a frame has broadcast an off-track warning, then waits for the bar, which
        // updates later.
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return !warnings(6).isEmpty();
        });
        SplashScreenActivityTest.runUntil(() -> bar.getText().toString().startsWith("偏航报警"));
        return bar.getText().toString();
    }

    /** The broadcasts so far that hold a warning of this type; they are taken off the list of sent broadcasts. */
    @SuppressWarnings("unchecked")
    private List<Intent> warnings(int type) {
        List<Intent> found = new ArrayList<Intent>();
        // Holds every broadcast the application has sent since the last clear, including AIS_INFO
        // from fix().
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Intents without a list give null, which the check below skips.
            List<NavAlarm> list = (List<NavAlarm>) i.getSerializableExtra("WARN_LIST");
            // Only the first alarm's type is compared.
            if (Constants.WARN_INFO.equals(i.getAction()) && list != null && !list.isEmpty() && list.get(0).alarm_type == type) {
                found.add(i);
            }
        }
        // Cleared so each call sees only broadcasts sent after the one before.
        shadowOf(app).clearBroadcastIntents();
        return found;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The warning list as shown: each group's title, then its rows. */
    private List<String> list() {
        List<String> rows = new ArrayList<String>();
        ExpandableListView view = (ExpandableListView) main.findViewById(R.id.warnListView);
        // The panel must be open, so callers toggle it first.
        assertTrue(main.findViewById(R.id.right_warn_list).isShown());
        // A hidden list view stands for "no warnings" and gives an empty list.
        if (!view.isShown()) return rows;
        for (int g = 0; g < view.getExpandableListAdapter().getGroupCount(); g++) {
            // Each group and row view is built anew from the adapter, with no view to reuse, and
            // read as a TextView.
            rows.add(((TextView) view.getExpandableListAdapter().getGroupView(g, true, null, view)).getText().toString());
            for (int c = 0; c < view.getExpandableListAdapter().getChildrenCount(g); c++) {
                View row = view.getExpandableListAdapter().getChildView(g, c, false, null, view);
                rows.add(((TextView) row).getText().toString());
            }
            // Every group must be shown expanded.
            assertTrue(view.isGroupExpanded(g));
        }
        return rows;
    }

    @Test
    public void twoFixesInQuickSuccessionRunTheRulesOnce() throws Exception {
        // A first fix makes the rules run once before the count is taken.
        fix(121.50, 31.60, 90, 10);
        Thread.sleep(100);
        int before = delivered.get();
        for (double lon : new double[] {121.51, 121.52}) {
            PositionReportDTO position = new PositionReportDTO();
            position.setLongitude(lon);
            position.setLatitude(31.60);
            // Both positions are 0.01° of longitude apart, about 950 m, so the 10 m rule does not
            // merge them; they go straight to the alarm manager.
            NavAlarmManager.updateAlarmInfo(position);
        }
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Two updates in quick succession must lead to exactly one more broadcast.
        assertEquals(before + 1, delivered.get());
    }

    @Test
    public void theLaneDirectionIsComparedAcrossNorth() throws Exception {
        NavAlarmParam.IS_ALARM_FERRY = true;
        map.goOnMap(121.55, 31.50, 50000);
        // The fix below steers 010 in a 295 lane: 10 − 295 = −285, plus 360 gives 75°, a
        // difference taken across north that the test expects to count as following the lane.
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return Arrays.stream(map.getParsers()).anyMatch(p -> p != null && p.chartReady && p.scale == 50000);
        });
        // in the inbound lane (ORIENT 295) steering 010: 75 degrees off the lane, which counts as following it
        assertEquals(CLEAR, fix(121.5505, 31.5182, 10, 10));
    }

    @Test
    public void theNearestDistanceToALineAndTheDirectionOfAVerticalSegment() {
        // a line east, then north; the ship lies 0.01 degree east of its second segment
        ZMapPoint a = ZMercator.toMapPoint(121.50, 31.60), b = ZMercator.toMapPoint(121.52, 31.60), c = ZMercator.toMapPoint(121.52, 31.62);
        // The buffer holds 6 and 0 ahead of the points, then a, b and c as x,y map coordinates.
        IntBuffer line = IntBuffer.wrap(new int[] {6, 0, a.getX(), a.getY(), b.getX(), b.getY(), c.getX(), c.getY()});
        // The nearest point on b–c is 121.52E 31.61N at the ship's latitude, about 950 m away; the
        // result must be within 5 of GetDistance.
        assertEquals(Distance.GetDistance(121.53, 31.61, 121.52, 31.61),
                NavAlarmManager.nearstDisToLine(line, ZMercator.toMapPoint(121.53, 31.61), 0), 5);
        // b to c points north, which gives π/2; the reverse, c to b, gives 3π/2.
        assertEquals(Math.PI / 2, ZLineCalc.calcRadius(b, c), 1e-9);
        assertEquals(Math.PI * 1.5, ZLineCalc.calcRadius(c, b), 1e-9);
    }

}
