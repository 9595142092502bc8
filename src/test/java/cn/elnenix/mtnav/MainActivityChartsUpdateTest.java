/*
 * Checks chart updates started from the main screen, with the remote, chart store and chart check
 * URLs all pointing at one NavHost server. Setup runs the splash, builds the chart catalogue, and
 * keeps the ActivityController so a test can drive MainActivity's lifecycle around the update
 * screen. One test waits for the prompt that a newer chart raises and follows it to
 * ChartsUpdateActivity. The other downloads a newer CN300001 through ChartsUpdateTest's helpers
 * and checks that the chart drawn after returning carries the new issue date.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import cn.elnenix.mtnav.chartsUpdate.ChartsUpdateActivity;
import cn.elnenix.mtnav.chartsUpdate.ChartsUpdateTest;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.chartsViewer.files.MapDirectoryExplorer;
import cn.elnenix.mtnav.chartsViewer.files.MpcParser;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chart update from the main screen: the prompt at start when the store has a newer chart, and the downloaded chart drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityChartsUpdateTest {
    private HttpServer host;
    /**
     * Kept so the download test can pause, stop, restart and resume MainActivity as Android would
     * around a started screen.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private S57MapView map;

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host))
                .putString(Constants.CHART_STORE_URL_KEY, NavHost.url(host))
                .putString(Constants.CHARTS_CHECK_URL_KEY, NavHost.url(host)).commit();
        // the splash copies the bundled charts to storage; the chart list is read from them (as at a first start)
        SplashScreenActivityTest.splash(() -> true);
        // The catalogue must exist before MainActivity starts, since its update check compares the
        // charts on storage with the store.
        MapDirectoryExplorer.makeCatalog();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void theNewerChartOnTheStoreRaisesThePromptWhichOpensTheUpdateScreen() throws Exception {
        // The prompt is raised only after the check against the store finishes, so the test waits
        // for a dialog to appear.
        SplashScreenActivityTest.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.chart_update), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the start of the update screen that the button posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChartsUpdateActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadedChartIsDrawnOnTheMainChart() throws Exception {
        // Before the update, the chart drawn must still carry the older issue date.
        assertEquals("ISDT:20240301", drawn("CN300001"));
        assertTrue(shadowOf(main).clickMenuItem(R.string.chart_update));
        Intent opened = shadowOf(main).getNextStartedActivity();
        // MainActivity is paused and stopped, as when the update screen covers it.
        controller.pause().stop();
        ChartsUpdateActivity update = ChartsUpdateTest.open();
        ChartsUpdateTest.row(update, "图号: CN300001").findViewById(R.id.chart_update_btn).performClick();
        // The download has ended once the catalogue entry carries the new update time.
        SplashScreenActivityTest.runUntil(() -> "20250301".equals(MapDirectoryExplorer.getElementByName("CN300001").updTime));
        // Restart, the result for the started screen, then resume: the order in which Android
        // delivers them when returning to MainActivity.
        controller.restart();
        shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertEquals("ISDT:20250301", drawn("CN300001"));
    }

    /** Draws frames until the chart view draws the named chart, and gives that chart's issue date. */
    private String drawn(String name) throws Exception {
        // A one-element array, so the lambda can pass the parser out.
        MpcParser[] found = new MpcParser[1];
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            for (MpcParser p : map.getParsers())
                if (p != null && p.chartReady && p.datasetName.startsWith(name)) found[0] = p;
            return found[0] != null;
        });
        // Keeps only "ISDT:" and its digits. If dsidInfo has no such field, the whole string is
        // returned unchanged.
        return found[0].dsidInfo.replaceAll(".*(ISDT:\\d+).*", "$1");
    }
}
