/*
 * Drives the main chart screen by hand: zoom buttons, single-finger drags and two-finger pinches
 * on the map view, with the scale label and the view sector read back. Robolectric runs no drawing
 * thread for the view, so frames() calls map.draw() in a loop until a condition holds. Every check
 * after an input goes through that loop. setUp starts a local NavHost, stores its URL, runs the
 * splash and waits until the scale label has text, so each test starts from a drawn view.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import echart.mercator.position.ZMapRect;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The main chart screen after the start: the start view with its scale label, the zoom buttons, pan and pinch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private HttpServer host;
    private MainActivity main;
    private S57MapView map;
    /**
     * Label showing the current scale as "1:N".
     */
    private TextView scale;

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        SplashScreenActivityTest.splash(() -> true);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (S57MapView) main.findViewById(R.id.mainMapView);
        scale = (TextView) main.findViewById(R.id.tv_scale);
        // An empty label means no frame has been drawn yet.
        frames(() -> scale.length() > 0);
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void theStartViewIsAt200000AndTheButtonsZoomInAndOut() throws Exception {
        assertEquals("1:200000", scale.getText().toString());
        // From 1:200000 one zoom-in step shows 1:100000; a zoom-out step from there shows
        // 1:150000.
        click(R.id.zoominBtn, "1:100000");
        click(R.id.zoomoutBtn, "1:150000");
    }

    @Test
    public void aDragMovesTheChartAndAPinchScalesIt() throws Exception {
        // The sector's four values are copied into a new rect so later comparisons use the values
        // from before the drag.
        ZMapRect before = new ZMapRect(map.getViewSector().getX(), map.getViewSector().getY(),
                map.getViewSector().getW(), map.getViewSector().getH());
        long t = SystemClock.uptimeMillis();
        // All three events share one down time, so the view sees them as a single gesture.
        touch(t, MotionEvent.ACTION_DOWN, 160, 150);
        touch(t, MotionEvent.ACTION_MOVE, 160, 250);
        touch(t, MotionEvent.ACTION_UP, 160, 250);
        // A drag is only applied once a frame is drawn, so the test waits until the sector's Y has
        // moved.
        frames(() -> map.getViewSector().getY() != before.getY());
        // the finger moved the chart down by 100 px: the view now shows what lay north of it
        assertEquals(before.getXCenter(), map.getViewSector().getXCenter(), before.getW() / 100.0);
        // The horizontal centre must stay within 1% of the width. The vertical shift must equal
        // 100 px in map units, H * 100 / view height, within 1% of H; with a 300 px view that is a
        // third of the sector's height.
        assertEquals(before.getH() * 100.0 / map.getHeight(), map.getViewSector().getY() - before.getY(), before.getH() / 100.0);

        // The first pointer keeps the default id 0 and the second gets id 1.
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        pinch(t, MotionEvent.ACTION_DOWN, ids, 1, 100);
        // The second finger goes down as pointer index 1, encoded in the action's pointer-index
        // bits.
        pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 2, 100);
        // The fingers move from 100 px to 200 px apart, twice the distance, which takes the scale
        // from 1:200000 to 1:100000.
        pinch(t, MotionEvent.ACTION_MOVE, ids, 2, 200);
        pinch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), ids, 2, 200);
        pinch(t, MotionEvent.ACTION_UP, ids, 1, 200);
        frames(() -> !scale.getText().toString().equals("1:200000"));
        assertEquals("1:100000", scale.getText().toString());
    }

    private void click(int button, String expected) throws Exception {
        // Without this pause a click right after the last one could be ignored and the label would
        // not change.
        Thread.sleep(600); // the buttons step at most once in 500 ms
        main.findViewById(button).performClick();
        String shown = scale.getText().toString();
        // The current text is kept so the loop can wait for any change, whatever the new scale is.
        frames(() -> !scale.getText().toString().equals(shown));
        assertEquals(expected, scale.getText().toString());
    }

    private void touch(long down, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        // The map view must consume each event, or the gesture would not reach the chart.
        assertTrue(map.dispatchTouchEvent(e));
        e.recycle();
    }

    /** Two fingers on a vertical line through the centre, the given distance apart (only the first when count is 1). */
    private void pinch(long down, int action, MotionEvent.PointerProperties[] ids, int count, float apart) {
        // Both coordinates are always filled in; obtain() reads only the first count of them.
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            at[i].x = map.getWidth() / 2f;
            // Pointer 0 sits apart/2 above the centre and pointer 1 apart/2 below it; with apart
            // 100 on a 300 px tall view that gives y 100 and 200.
            at[i].y = map.getHeight() / 2f + (i == 0 ? -apart : apart) / 2;
        }
        // Pointer count and the id and coordinate arrays come from the caller; meta and button
        // state, device, edge flags, source and flags are 0, with a precision of 1 on both axes.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
        // Unlike touch(), the return value is not checked here.
        map.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Frames of the chart, as the view's drawing thread draws them (Robolectric starts none), until done. */
    private void frames(java.util.function.BooleanSupplier done) throws Exception {
        SplashScreenActivityTest.runUntil(() -> {
            map.draw();
            return done.getAsBoolean();
        });
    }
}
