/*
 * Follows one channel notice from the server to the main chart. setUp clears the notices, starts a
 * local NavHost, installs AisCommServiceStandIn and waits in the splash until three notices are
 * loaded. It then picks one by its key, the name followed by start and end milliseconds, and
 * builds MainActivity drawing into a bitmap. Tests open MessageInfoActivity with that notice and
 * check the spoken text in the log, the chart centred on and drawing the notice after "定位", and
 * the dialog a tap on it opens. frames() redraws by hand because no drawing thread runs.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aisbridge.AisCommServiceStandIn;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.message.MessageInfoActivity;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import echart.mercator.position.ZMapPoint;
import java.text.SimpleDateFormat;
import java.util.Date;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** A channel notice on the main chart: located from its screen, drawn, tapped, and read aloud by the AIS service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeOnChartTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer host;
    private S57MapView map;
    private TextView scale;
    private Bitmap frame;
    /**
     * The notice all tests use, read from the server data loaded in setUp.
     */
    private Hdtg area;

    @Before
    public void setUp() throws Exception {
        // Cleared before the host starts, so the count of three comes from this run.
        MtouService.mapHdtg.clear();
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        AisCommServiceStandIn.install(app, AisCommServiceStandIn.TRACK);
        SplashScreenActivityTest.splash(() -> MtouService.mapHdtg.size() == 3);
        // The key is the name with the two long values appended as text; a missing key gives null
        // and later tests would fail on it.
        area = MtouService.mapHdtg.get("新桥水道水上施工区" + 1796864400000L + 4102415940000L);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        scale = (TextView) main.findViewById(R.id.tv_scale);
        // Later draw() calls paint into this bitmap, which
        // locatingANoticeCentresTheChartOnItAndDrawsIt reads.
        frame = SplashScreenActivityTest.drawOnBitmap(map);
        // Text in the scale label means the first frame has been drawn.
        frames(() -> scale.length() > 0);
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void aNoticeIsReadAloudByTheAisService() throws Exception {
        // Opening the notice's screen is enough to have it spoken; the test waits for "speak: "
        // plus its text in the log.
        open();
        SplashScreenActivityTest.runUntil(() -> ShadowLog.getLogsForTag("AisCommServiceStandIn").stream()
                .anyMatch(l -> l.msg.equals("speak: " + area.getHdtgText())));
    }

    @Test
    public void locatingANoticeCentresTheChartOnItAndDrawsIt() throws Exception {
        locate();
        ZMapPoint centre = map.getViewSector().getCenter();
        // The view's centre must lie within 1% of its width and height of the notice's cover
        // centre.
        assertEquals(area.getCover().getCenter().getX(), centre.getX(), map.getViewSector().getW() / 100.0);
        assertEquals(area.getCover().getCenter().getY(), centre.getY(), map.getViewSector().getH() / 100.0);
        // Pixels of the frame left by locate(), with the notice shown.
        int[] drawn = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(drawn, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());

        // With hdtgShowKey emptied and the chart repainted, the next frame is the one the test
        // compares as lacking the notice.
        Constants.hdtgShowKey = "";
        map.repaintChart();
        map.draw();
        int[] plain = new int[drawn.length];
        frame.getPixels(plain, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        int changed = 0;
        for (int i = 0; i < drawn.length; i++) if (drawn[i] != plain[i]) changed++;
        // More than one pixel in twenty must differ between the two frames.
        assertTrue("pixels of the notice: " + changed, changed > drawn.length / 20);
    }

    @Test
    public void tappingTheDrawnNoticeOpensItsDialog() throws Exception {
        locate();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up at the view's centre with no movement between them form a tap on
            // the notice that locate() centred.
            MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, map.getWidth() / 2, map.getHeight() / 2, 0);
            map.dispatchTouchEvent(e);
            e.recycle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Both sides format in the default time zone, so the expected times match what the dialog
        // shows.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        assertEquals("新桥水道水上施工区", text(dialog, R.id.tv_mes_name));
        assertEquals(sf.format(new Date(area.getDateStart())), text(dialog, R.id.tv_mes_createtime));
        assertEquals(sf.format(new Date(area.getDateEnd())), text(dialog, R.id.tv_mes_acceptime));
        assertEquals(area.getHdtgText(), text(dialog, R.id.message_content));
    }

    private MessageInfoActivity open() {
        return Robolectric.buildActivity(MessageInfoActivity.class, new Intent(app, MessageInfoActivity.class)
                .putExtra("MESSAGE", area)).setup().get();
    }

    /** "定位" on the notice's screen, then the chart's frames until it shows the notice's place. */
    private void locate() throws Exception {
        // The button should move the chart to 1:50000, so frames are drawn until the label shows
        // that scale.
        open().findViewById(R.id.btn_mes_location).performClick();
        frames(() -> scale.getText().toString().equals("1:50000"));
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Frames of the chart, as the view's drawing thread draws them (Robolectric starts none), until done. */
    private void frames(java.util.function.BooleanSupplier done) throws Exception {
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return done.getAsBoolean();
        });
    }
}
