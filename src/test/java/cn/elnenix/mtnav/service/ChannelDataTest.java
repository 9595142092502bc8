/*
 * Exercises MtouService's loading of channel notices and maintained depths from a local NavHost
 * server that serves copies of the JSON files. It also checks how NavAlarmManager turns the loaded
 * depths into ferry notices. setUp clears MtouService's static maps, copies the data files into a
 * temporary folder, and points the saved server URL at the new server. Tests then call the
 * service, wait with runUntil while driving the main looper, and read results from the static
 * maps, the LitePal store or the application's recorded broadcasts.
 */
package cn.elnenix.mtnav.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import cn.elnenix.mtnav.aisService.PositionReportDTO;
import cn.elnenix.mtnav.alarm.NavAlarm;
import cn.elnenix.mtnav.alarm.NavAlarmManager;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.service.pojo.HdtgInfo;
import cn.elnenix.mtnav.service.pojo.Ybcd;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Channel notices and maintained depths loaded by MtouService from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelDataTest {
    /**
     * A fresh folder per test lets the notice test rewrite hdtg.json without changing the files
     * under stubs.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer host;
    private File data;

    @Before
    public void setUp() throws Exception {
        // The maps are static and outlive a test, so they are emptied before each one.
        MtouService.mapHdtg.clear();
        MtouService.mapWhcd.clear();
        data = tmp.newFolder();
        for (String name : new String[] {"hdtg.json", "whcd.json", "hdinfo.json"}) {
            Files.copy(new File("stubs/host/data", name).toPath(), new File(data, name).toPath());
        }
        // The server serves the copied folder, and its URL is saved under REMOTE_URL_ADDR_KEY in
        // the default preferences.
        host = NavHost.start(0, data);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting.
        host.stop(0);
    }

    @Test
    public void noticesAreStoredOnceTheValidOnesMappedAndNewOnesAnnounced() throws Exception {
        MtouService.updateHdtg(app);
        // Waits until exactly one announcement has been broadcast for the whole first batch.
        runUntil(() -> announcements() == 1);
        assertEquals(4, DataSupport.count(HdtgInfo.class));
        // the one that ended in September is stored but not shown
        assertEquals(3, MtouService.mapHdtg.size());
        // Map keys are the name followed by the start and end times, joined without separators.
        Hdtg area = MtouService.mapHdtg.get("新桥水道水上施工区" + 1796864400000L + 4102415940000L);
        assertEquals(1796864400000L, area.getCreateTime());
        assertEquals(4, area.getPoses().size());
        assertNotNull(area.getCover());

        // the server publishes one more: only that one is fetched, stored and announced
        String notices = new String(Files.readAllBytes(new File(data, "hdtg.json").toPath()), StandardCharsets.UTF_8);
        // The regex replaces the closing bracket and any trailing whitespace at the end of the
        // array with one more notice and a new closing bracket.
        Files.write(new File(data, "hdtg.json").toPath(), notices.replaceFirst("\\]\\s*$",
                ",{\"hdtgName\": \"新通告\", \"hdtgText\": \"t\", \"hdtgGeometryType\": \"0\", \"hdtgGeometry\": \"[121.6,31.5]\","
                        + " \"hdtgGeometryBuff\": \"100\", \"dateStart\": 1797000000000, \"dateEnd\": 4102415940000,"
                        + " \"createTime\": 1797000000000}]").getBytes(StandardCharsets.UTF_8));
        MtouService.updateHdtg(app);
        runUntil(() -> announcements() == 2);
        // The announcement count reaching 2 and the store growing from 4 to 5 show that the
        // earlier notices were not stored or announced again.
        assertEquals(5, DataSupport.count(HdtgInfo.class));
        assertEquals(4, MtouService.mapHdtg.size());
    }

    @Test
    public void maintainedDepthsCoverTheirChannelSegmentAndFeedTheFerryNotice() throws Exception {
        MtouService.getAllWhcd(app);
        // The test waits until both depth segments are in the map before moving on.
        runUntil(() -> MtouService.mapWhcd.size() == 2);
        MtouService.abBuoyList = null;
        MtouService.waterList = null;
        // NavAlarmManager gets the application context before any position is fed to it.
        NavAlarmManager.setContext(app);

        assertEquals("[航道提示]北港航道，12月份维护水深10.5米，请根据航道部门公布的水深配载，严禁超吃水航行。", warningAt(121.63, 31.53));
        // The south segment's text is checked only for its start and its forecast depth.
        String south = warningAt(121.55, 31.45);
        assertTrue(south, south.startsWith("[航道提示]南支航道，12月份计划维护水深8.0米，"));
        assertTrue(south, south.contains("预报维护水深7.5米"));
        // outside both segments
        assertEquals(null, warningAt(121.52, 31.58));
    }

    /** The ferry-notice text (alarm type 11) NavAlarmManager sends for a ship at this place, or null. */
    private String warningAt(double lon, double lat) throws Exception {
        Thread.sleep(100); // the manager sends its list just before it takes the next position
        // Only broadcasts after this count are read, so warnings from earlier calls are ignored.
        int before = warnings().size();
        PositionReportDTO ship = new PositionReportDTO();
        ship.setLongitude(lon);
        ship.setLatitude(lat);
        ship.setSpeedOverGround(10);
        NavAlarmManager.updateAlarmInfo(ship);
        runUntil(() -> warnings().size() > before);
        @SuppressWarnings("unchecked")
        List<NavAlarm> list = (List<NavAlarm>) warnings().get(before).getSerializableExtra("WARN_LIST");
        String text = null;
        for (NavAlarm alarm : list) {
            // When several type-11 alarms are present, the last one's detail is returned.
            if (alarm.alarm_type == 11) text = alarm.alarm_detail;
        }
        return text;
    }

    private List<Intent> warnings() {
        List<Intent> list = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Constants.WARN_INFO.equals(i.getAction())) list.add(i);
        }
        return list;
    }

    private int announcements() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Only AIS_INFO broadcasts whose MESS_TYPE is MSA_MESSAGE are counted as
            // announcements.
            if (Constants.AIS_INFO.equals(i.getAction())
                    && i.getSerializableExtra("MESS_TYPE") == Constants.MessageType.MSA_MESSAGE) n++;
        }
        return n;
    }

    static void runUntil(BooleanSupplier done) throws Exception {
        // Fails after 10 seconds of wall time. Each round sleeps 20 ms for background threads,
        // then advances the main looper 100 ms so posted and delayed work runs.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aForecastSegmentAlarmsInsideItsCoverOnlyWhicheverWayItRuns() {
        // the segment of 南支航道 from west to east, and from east to west
        Ybcd south = new Ybcd("L2", "吴淞口", "浏河口", 121.51f, 31.42f, 121.60f, 31.48f, 7.5f);
        Ybcd reversed = new Ybcd("L2", "浏河口", "吴淞口", 121.60f, 31.48f, 121.51f, 31.42f, 7.5f);
        south.setLastAlarm(0);
        reversed.setLastAlarm(0);
        // A point north of the segment lies outside its cover, while a point between the ends lies
        // inside it even for the reversed segment.
        assertFalse(south.isNeedAlarm(121.55, 31.58));
        assertTrue(reversed.isNeedAlarm(121.55, 31.45));
    }
}
