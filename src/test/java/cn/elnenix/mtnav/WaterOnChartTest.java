/*
 * Checks water stations on the main chart at pixel level, using native graphics so colours are
 * really drawn. setUp runs the splash until the station list is loaded and opens MainActivity. It
 * then redirects the map's frames into a bitmap, so that map.draw() paints into it. The tests
 * count pixels of two exact colours, and they follow a station picked in the list back to the
 * chart's centre.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.util.Constants;
import cn.elnenix.mtnav.water.WaterLevelActivity;
import cn.elnenix.mtnav.water.WaterLevelTest;
import cn.elnenix.mtnav.webService.NavService;
import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Water stations on the main chart: their markers, soundings corrected by the level between them when the
 * water overlay is on, and a station picked in the station list shown at the chart's centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterOnChartTest {
    /**
     * Pixels are compared with exact equality, so only unblended pixels of these colours count.
     */
    private static final int MARKER = Color.rgb(30, 136, 229);
    private static final int CORRECTED_SOUNDING = Color.rgb(255, 128, 64);
    private HttpServer host;
    private MainActivity main;
    private S57MapView map;
    private Bitmap frame;

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        MtouService.waterList = null;
        // The overlay flag is static, so it is reset before and after each test to keep one test's
        // setting out of the next.
        S52MarinerParam.IS_WATER_OVERLYING = false;
        // Waiting for waterList makes sure the stations exist before MainActivity builds the
        // chart.
        SplashScreenActivityTest.splash(() -> MtouService.waterList != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        // From here on, map.draw() paints into frame.
        frame = SplashScreenActivityTest.drawOnBitmap(map);
    }

    @After
    public void tearDown() {
        host.stop(0);
        S52MarinerParam.IS_WATER_OVERLYING = false;
    }

    /**
     * Scans every pixel, so the cost grows with width times height.
     */
    private int count(int color) {
        int n = 0;
        for (int x = 0; x < frame.getWidth(); x++)
            for (int y = 0; y < frame.getHeight(); y++)
                if (frame.getPixel(x, y) == color) n++;
        return n;
    }

    /** Draws frames until the chart is built with what is loaded by then. */
    private void draw(java.util.function.BooleanSupplier done) throws Exception {
        // The chart is rebuilt and drawn on every round because data can still arrive; runUntil
        // gives up after 10 seconds.
        SplashScreenActivityTest.runUntil(() -> {
            map.repaintChart();
            map.draw();
            return done.getAsBoolean();
        });
    }

    @Test
    public void stationsShowTheirLevelAndSoundingsAreCorrectedBetweenThem() throws Exception {
        // 长兴 121.68E (2.07 m) and 白茆 121.61E (1.82 m): the level between them goes with the longitude.
        assertEquals((2.07 + 1.82) / 2, NavService.GetWaterLevel(31.5, 121.645), 0.001);
        // At 121.69, east of both stations, the level is 0.
        assertEquals(0, NavService.GetWaterLevel(31.5, 121.69), 0);

        // The view is centred on the 白茆 station at 1:80000, below the scale at which stations are
        // drawn.
        map.goOnMap(121.61, 31.53, 80000);
        // The marker is expected 20 px above the station's point at the centre.
        draw(() -> frame.getPixel(map.getWidth() / 2, map.getHeight() / 2 - 20) == MARKER);
        // With the overlay off, no sounding is drawn in the corrected colour.
        assertEquals(0, count(CORRECTED_SOUNDING));

        S52MarinerParam.IS_WATER_OVERLYING = true;
        // After the overlay is switched on, frames are redrawn until corrected soundings appear.
        draw(() -> count(CORRECTED_SOUNDING) > 0);
    }

    @Test
    public void aStationPickedInTheListIsShownAtTheCentre() throws Exception {
        // clickMenuItem returns true only when the menu item was handled.
        assertTrue(shadowOf(main).clickMenuItem(R.string.water_level));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WaterLevelActivity.class.getName(), request.intent.getComponent().getClassName());

        Activity list = WaterLevelTest.openList(request.intent);
        WaterLevelTest.choose((WaterLevelActivity) list, "白茆", R.string.view_water_station);
        assertTrue(list.isFinishing());
        // 405 is the result code the list returns; the same code is passed to main below.
        assertEquals(405, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        assertEquals(31.53, result.getDoubleExtra("lat", 0), 1e-5);
        assertEquals(121.61, result.getDoubleExtra("lon", 0), 1e-5);

        // The result is delivered to main directly, as if the list had returned it.
        shadowOf(main).receiveResult(request.intent, 405, result);
        map.draw();
        // The station is projected to screen coordinates; it must lie within 1 px of the view's
        // centre.
        ZPoint centre = map.getMapManager().toScreen(ZMercator.toMapPoint(121.61, 31.53));
        assertEquals(map.getWidth() / 2, centre.getX(), 1);
        assertEquals(map.getHeight() / 2, centre.getY(), 1);
        assertTrue("stations are drawn below 1:100000", map.getRealScale() < 100000);
    }
}
