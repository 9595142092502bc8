/*
 * Runs the splash activity under Robolectric against a local HTTP host that each test starts on a
 * free port. The host's URL is stored as the remote address preference, so the splash's server
 * requests go to that host. Each test first empties chart storage and nulls MtouService's static
 * lists, so every file, row and list checked comes from this launch alone. The static helpers pump
 * the main looper until the splash starts its next activity or until a condition holds. Other
 * tests reuse splash, runUntil, runUntilNoThreadIn and drawOnBitmap to reach the post-splash state
 * and to capture chart frames.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.login.LoginActivity;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.BuoyInfo;
import cn.elnenix.mtnav.service.pojo.ChartVersion;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the splash copies the bundled files, records the chart version, loads the server data, opens login. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private HttpServer host;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so the actual address is read back through
        // NavHost.url rather than assumed.
        host = NavHost.start(0);
        // commit() writes synchronously, so the URL is stored before the activity built in the
        // test reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        // Emptying storage keeps a copy made by an earlier test from satisfying the file checks.
        delete(new File(Constants.CHART_SAVE_PATH));
        // These static lists outlive a single test; nulling them makes a non-null value proof that
        // this launch loaded them.
        MtouService.bInfoList = null;
        MtouService.waterList = null;
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void startCopiesFilesRecordsVersionLoadsDataAndOpensLogin() throws Exception {
        // This returns only once the splash has started another activity, or it fails after
        // runUntil's 10 second limit.
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A length above zero shows each copy wrote content, not just an empty file.
        for (String f : new String[] {"charts/catalog.xml", "charts/ZGZONGTU.mpc", "route/routes.xml", "cj52OTR.ttf"}) {
            assertTrue(f, new File(Constants.CHART_SAVE_PATH + f).length() > 0);
        }
        assertEquals(1, DataSupport.count(ChartVersion.class));
        assertEquals(13, DataSupport.findLast(ChartVersion.class).getVersion());

        // The server data can still be loading after login is started, so the test waits for both
        // lists.
        runUntil(() -> MtouService.bInfoList != null && MtouService.waterList != null);
        assertEquals(5, MtouService.bInfoList.size());
        BuoyInfo buoy = MtouService.getBuoyInfoById("HB004");
        assertEquals("灯光熄灭", buoy.getBuoyDyn().getGzzt());
        assertEquals("green_cone.png", buoy.getHbtlpz());
        // An unknown id yields null rather than an exception.
        assertNull(MtouService.getBuoyInfoById("nope"));
        assertEquals("白茆", MtouService.waterList.get(1).getSwzmc());
    }

    @Test
    public void anOlderChartVersionIsCopiedAgainAndRaisedInItsRow() throws Exception {
        // The later checks expect this row, with id 1, to be raised to 13 in place instead of a
        // second row being added.
        new ChartVersion(12, 1L).save();
        new File(Constants.CHART_SAVE_PATH + "charts").mkdirs();
        // An empty catalog.xml has length 0, so a non-zero length afterwards proves the file was
        // copied again.
        assertTrue(new File(Constants.CHART_SAVE_PATH + "charts/catalog.xml").createNewFile());
        start();
        assertTrue(new File(Constants.CHART_SAVE_PATH + "charts/catalog.xml").length() > 0);
        assertEquals(1, DataSupport.count(ChartVersion.class));
        ChartVersion cv = DataSupport.findLast(ChartVersion.class);
        assertEquals(13, cv.getVersion());
        assertEquals(1L, cv.getId());
    }

    @Test
    public void anUnreachableServerLeavesTheDataUnloaded() throws Exception {
        // With the host stopped before launch, every request the splash makes fails to connect.
        host.stop(0);
        start();
        // There is no condition to wait on, so a fixed pause gives a late load the chance to show
        // as non-null lists.
        Thread.sleep(500);
        assertNull(MtouService.bInfoList);
        assertNull(MtouService.waterList);
        // The chart version is still recorded when the server cannot be reached.
        assertNotNull(DataSupport.findLast(ChartVersion.class));
    }

    /** Launches the splash and runs the app until it starts its next activity, which is returned. */
    private static Intent start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // A one-element array lets the lambda keep the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so it is kept the
        // moment it appears.
        runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The start as a user meets it: the splash copies the bundled files to emptied storage; waits for them and for loaded. */
    static void splash(BooleanSupplier loaded) throws Exception {
        // The font file's existence then comes only from this splash's copy.
        delete(new File(Constants.CHART_SAVE_PATH));
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // The font file, one of the copied files, is taken as the sign the copy reached storage.
        runUntil(() -> new File(Constants.CHART_SAVE_PATH + "cj52OTR.ttf").exists() && loaded.getAsBoolean());
    }

    static void runUntil(BooleanSupplier done) throws Exception {
        // The condition is tested before any waiting, so an already-true condition returns at
        // once; otherwise the limit is 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The sleep lets background threads progress; idleFor then advances the paused main
            // looper 100 ms, running posted and delayed messages.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until no thread runs code of owner (threads it started a moment ago included). */
    public static void runUntilNoThreadIn(Class<?> owner) throws Exception {
        // The pause lets threads that were just started appear in getAllStackTraces before the
        // check runs.
        Thread.sleep(100);
        // A prefix match counts nested and anonymous classes such as Owner$1, and any class whose
        // name merely starts with owner's name.
        runUntil(() -> Thread.getAllStackTraces().values().stream().noneMatch(trace -> java.util.Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().startsWith(owner.getName()))));
        // This runs the messages the finished threads posted before ending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The chart view's frames go to a bitmap of its size, which is returned: its own draw() gets the bitmap's canvas
     * from the holder (on a device its drawing thread draws through the surface, which gives none under Robolectric).
     */
    static Bitmap drawOnBitmap(S57MapView map) throws Exception {
        // The map must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap frame = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        Field sfh = S57MapView.class.getDeclaredField("sfh");
        sfh.setAccessible(true);
        SurfaceHolder real = (SurfaceHolder) sfh.get(map);
        // lockCanvas returns a new canvas on the same bitmap each time, unlockCanvasAndPost does
        // nothing, and every other call goes to the original holder, so frame always holds the
        // latest drawing.
        sfh.set(map, Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(frame)
                        : m.getName().equals("unlockCanvasAndPost") ? null : m.invoke(real, args)));
        return frame;
    }

    static void delete(File f) {
        // listFiles returns null for a plain file or a missing path, which ends the recursion;
        // failed deletes are ignored.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }
}
