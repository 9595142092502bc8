/*
 * Checks that saved settings come back at start and that palette and safety-contour changes reach
 * the drawn chart. Each test starts a local NavHost, stores its URL in the default preferences and
 * runs the splash before MainActivity is built. It then judges the result from the static mariner
 * parameters, the stored preferences and single pixels of the chart drawn into a bitmap. These
 * statics belong to the whole test JVM, so tearDown writes fixed values back after each test.
 * start() must run before pixel() or chartShows(), since it sets map and frame.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import cn.elnenix.mtnav.S52Library.S52Font.E_DisplayMode;
import cn.elnenix.mtnav.S52Library.S52Font.S52ColorManager;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.alarm.NavAlarmParam;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.settings.ChartDisplayParamActivity;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import echart.map.base.ZMapManager;
import echart.screen.position.ZPoint;
import echart.utils.std.ZMercator;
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

/** The main screen and the settings: read back at start, the palette and the safety contour applied to the chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivitySettingsTest {
    /**
     * Local server the app talks to during one test; started in setUp and stopped in tearDown.
     */
    private HttpServer host;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private S57MapView map;
    /**
     * Bitmap the map's draw() paints into; set once by start() and read by pixel() after every
     * frame.
     */
    private Bitmap frame;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server has to run before its URL can be stored and before the splash reads that
        // preference.
        host = NavHost.start(0);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes synchronously, so the address is stored before the splash starts.
        prefs.edit().putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        // The condition always holds, so nothing beyond the splash itself is awaited.
        SplashScreenActivityTest.splash(() -> true);
    }

    @After
    public void tearDown() {
        host.stop(0);
        // Static mariner parameters outlive the test; fixed values go back so a test that changed
        // them cannot change what the next one starts from.
        S52MarinerParam.S52_MAR_COLOR_PALETTE = 1;
        S52MarinerParam.S52_MAR_DISP_CATEGORY = 2;
        S52MarinerParam.IS_DISPLAY_BOUNDARY = false;
        S52MarinerParam.S52_MAR_SAFETY_DEPTH = 3.0f;
        S52MarinerParam.S52_MAR_SAFETY_CONTOUR = 5.0f;
        Constants.showWater = true;
        Constants.BLUETOOTH_ADDR = "";
        Constants.BLUETOOTH_NAME = "";
        NavAlarmParam.SPEED_UNIT = 0;
        // The settings test switches the colour manager's display mode itself, so the mode is set
        // back as well.
        S52ColorManager.setDispalyMode(E_DisplayMode.DAY_BRIGHT);
    }

    private void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the map view exists when
        // it is looked up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        // From here on every map.draw() lands in this bitmap; pixel() depends on it.
        frame = SplashScreenActivityTest.drawOnBitmap(map);
        // Redraws until the deep-water probe point has the DEPDW colour, so each test starts from
        // a loaded chart.
        chartShows("DEPDW");
    }

    @Test
    public void theSavedSettingsAreReadBackAtStart() throws Exception {
        // The preferences are written before start(), so MainActivity finds them when it is
        // created and copies them into the statics checked below.
        prefs.edit().putInt("S52_MAR_COLOR_PALETTE", 3).putInt("S52_MAR_DISP_CATEGORY", 1)
                .putBoolean("IS_DISPLAY_BOUNDARY", true).putBoolean("IS_SHOW_WATERSTATION", false).putInt("SPEED_UNIT", 1)
                .putFloat("S52_MAR_SAFETY_DEPTH", 7.5f).putFloat("S52_MAR_SAFETY_CONTOUR", 10f)
                .putString(Constants.BLUETOOTH_ADDR_KEY, "00:11:22:33:44:55").putString(Constants.BLUETOOTH_NAME_KEY, "AIS-A").commit();
        start();
        assertEquals(3, S52MarinerParam.S52_MAR_COLOR_PALETTE);
        assertEquals(1, S52MarinerParam.S52_MAR_DISP_CATEGORY);
        assertEquals(true, S52MarinerParam.IS_DISPLAY_BOUNDARY);
        // The stored IS_SHOW_WATERSTATION flag ends up in Constants.showWater, not in a field of
        // the same name.
        assertEquals(false, Constants.showWater);
        assertEquals(1, NavAlarmParam.SPEED_UNIT);
        assertEquals(7.5f, S52MarinerParam.S52_MAR_SAFETY_DEPTH, 0);
        assertEquals(10f, S52MarinerParam.S52_MAR_SAFETY_CONTOUR, 0);
        assertEquals("00:11:22:33:44:55", Constants.BLUETOOTH_ADDR);
        assertEquals("AIS-A", Constants.BLUETOOTH_NAME);
        // The DEPDW colour is read under the palette loaded at start. It must change under
        // DAY_BRIGHT and come back under DUSK, which shows that palette 3 selected the DUSK mode.
        int dusk = S52ColorManager.getColorByName("DEPDW");
        S52ColorManager.setDispalyMode(E_DisplayMode.DAY_BRIGHT);
        assertNotEquals(dusk, S52ColorManager.getColorByName("DEPDW"));
        S52ColorManager.setDispalyMode(E_DisplayMode.DUSK);
        assertEquals(dusk, S52ColorManager.getColorByName("DEPDW"));
    }

    @Test
    public void theChosenPaletteRepaintsTheChart() throws Exception {
        start();
        // Colour of the probe point under the start palette, compared once the palette has been
        // changed.
        int before = pixel(121.682, 31.478);
        shadowOf(main).clickMenuItem(R.string.chart_display_param);
        // The menu item only starts the settings activity; the test builds that activity itself
        // from the recorded intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartDisplayParamActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is paused while the settings screen is in front and resumed afterwards,
        // matching the lifecycle a real switch would go through.
        controller.pause();
        ActivityController<ChartDisplayParamActivity> display = Robolectric.buildActivity(ChartDisplayParamActivity.class, next).setup();
        ((Spinner) display.get().findViewById(R.id.chart_bg_mode)).setSelection(E_DisplayMode.NIGHT.ordinal());
        // The spinner's selection reaches the static palette only through later looper work, so
        // the test waits for it rather than checking at once.
        SplashScreenActivityTest.runUntil(() -> S52MarinerParam.S52_MAR_COLOR_PALETTE == E_DisplayMode.NIGHT.ordinal());
        display.pause().stop().destroy();
        controller.resume();

        // After the resume the chart is redrawn until the probe point again shows DEPDW, now in
        // the night palette, which must differ from the colour before.
        chartShows("DEPDW");
        assertNotEquals(before, pixel(121.682, 31.478));
        // The new palette must also have been stored in the preferences.
        assertEquals(4, prefs.getInt("S52_MAR_COLOR_PALETTE", -1));
    }

    @Test
    public void aSafetyContourChangeResymbolizesTheChart() throws Exception {
        start();
        // At start this point lies in an area drawn with DEPMD.
        int before = pixel(121.646, 31.55);
        assertEquals(S52ColorManager.getColorByName("DEPMD"), before);
        shadowOf(main).clickMenuItem(R.string.safety_param);
        // The safety panel opens inside the main screen's own layout, so the test waits until its
        // field can be found there.
        SplashScreenActivityTest.runUntil(() -> main.findViewById(R.id.safety_depth_contour) != null);
        EditText contour = (EditText) main.findViewById(R.id.safety_depth_contour);
        // The field gets focus before its text is set; back then closes the panel, which must also
        // remove the field and store the new contour.
        contour.requestFocus();
        contour.setText("30");
        main.onBackPressed();
        SplashScreenActivityTest.runUntil(() -> main.findViewById(R.id.safety_depth_contour) == null);
        assertEquals(30f, prefs.getFloat("S52_MAR_SAFETY_CONTOUR", 0), 0);

        // After the contour is raised from 5 to 30, frames are drawn until the probe pixel
        // changes. The same area must then be drawn with DEPMS.
        SplashScreenActivityTest.runUntil(() -> pixel(121.646, 31.55) != before);
        assertEquals(S52ColorManager.getColorByName("DEPMS"), pixel(121.646, 31.55));
    }

    /** Frames until the chart shows the colour of the acronym at the deep-water point of the start view. */
    private void chartShows(String acronym) throws Exception {
        // Every pixel() call draws one frame, so this loop redraws the chart until the colour
        // matches.
        SplashScreenActivityTest.runUntil(() -> pixel(121.682, 31.478) == S52ColorManager.getColorByName(acronym));
    }

    /** One frame of the chart, drawn by its own draw() on the bitmap; the pixel at lon/lat. */
    private int pixel(double lon, double lat) {
        // Draws one frame on the test thread into the bitmap set up in start().
        map.draw();
        // The global ZMapManager.mapManager holds the current view, so the screen position of a
        // lon/lat depends on where the chart stands at this frame.
        ZPoint p = ZMapManager.mapManager.toScreen(ZMercator.toMapPoint(lon, lat));
        // Bitmap.getPixel throws if the point falls outside the bitmap, so probe points must stay
        // inside the current view.
        return frame.getPixel(p.getX(), p.getY());
    }
}
