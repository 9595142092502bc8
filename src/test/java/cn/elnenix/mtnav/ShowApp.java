/*
 * Runs the app under Robolectric with native graphics, drives it through steps given as system
 * properties, and records each screen as a PNG and a text listing. show() starts the servers and
 * points the app's settings at them, then starts the first activity. After that it alternates one
 * step with follow(), which advances the main looper until no screen has changed for the settle
 * time. The fields carry the run's state between these methods: the current activity, the
 * activities waiting for results, each live controller, the screenshot counter and the bitmaps
 * behind SurfaceView holders. shot() draws the activity, its SurfaceViews through surfaces() and
 * frames(), and the dialogs and popups that roots() finds.
 */
package cn.elnenix.mtnav;

import static org.robolectric.Shadows.shadowOf;

import aisbridge.AisCommServiceStandIn;
import aisbridge.BluetoothStandIn;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import cn.elnenix.mtnav.chartsViewer.S57MapView;
import cn.elnenix.mtnav.util.Constants;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import navhost.NavHost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person to look at (not part of `mvn test`: the name matches no surefire include).
 *   mvn -q test -Dtest=ShowApp [-Dclick=accounts=captain,password=secret,btn_login,menu:menu_buoy] [-Dactivity=.MainActivity]
 * Starts the launcher activity found in the manifest (or -Dactivity), follows each activity it starts, and then
 * takes the steps of -Dclick in turn: "name=text" types into the field id/name, "menu:name" picks the options
 * menu item titled string/name, "name=text" on a spinner picks its item that shows the text, "back" presses Back,
 * "text:words" clicks the view (or list row) that shows the words, "name#N" clicks
 * row N of the list id/name (or shows page N of the pager id/name), "tap:name" taps the middle of the view id/name
 * ("tap:name@x,y" at x,y pixels from its top left corner; a comma before a digit stays inside its step),
 * "drag:name=dx:dy" drags it from its middle by dx, dy pixels, "name" clicks the view id/name; views are looked for
 * in the topmost window first (dialogs and popups included), and "hint=text" types into the shown field with that
 * hint when no view has the id (fields a screen makes in code). An activity that finishes hands its result back to the one that started it,
 * which is shown (restarted and resumed) again. After each screen it writes target/screens/NN-Activity.png
 * and prints the visible texts. A SurfaceView shows nothing in View.draw (Robolectric's holder gives no canvas),
 * so each SurfaceView subclass's own drawing method -- one void method taking a Canvas, or the one named by
 * -Dsurface=name -- is called on a bitmap of the view's size, pasted at the view's place. A drawing method that
 * takes nothing (S57MapView's draw(), the default for it) draws each frame through the view's SurfaceHolder from
 * a thread that surfaceCreated starts on a device, which Robolectric never calls: the runner gives the view a
 * holder whose canvas draws on a bitmap of the view's size, and calls the method at each step of the run.
 * The stand-in data server (stubs/host, NavHost) runs in-process; the setting remote_url_addr points at it,
 * mt_update_url at its update host, chart_store_url and charts_check_url at its chart store. An SMTP server
 * (GreenMail) runs beside it, the setting smtp_host pointing at it; at the end the runner prints the mails it
 * received and the apk the update downloaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {
    /**
     * Numbers the screenshots in the order they are taken. shot's file names start with it as two
     * digits.
     */
    private int step;
    private Activity activity;
    /** The activities under the current one, each waiting for the result of the one above it. */
    private final Deque<Activity> back = new ArrayDeque<Activity>();
    /**
     * Every activity built by start() stays here until follow() destroys it, so it can be paused,
     * stopped, restarted and resumed as screens change.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<Activity, ActivityController<? extends Activity>>();
    /** The bitmap behind the holder given to each SurfaceView whose drawing method takes nothing. */
    private final Map<View, Bitmap> frames = new HashMap<View, Bitmap>();

    /**
     * Servers and settings are set up before the first activity starts, so that activity already
     * reads the local addresses. Each step is parsed from its text and performed, then follow()
     * runs, except after typing.
     */
    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HttpServer host = NavHost.start(0);
        AisCommServiceStandIn.install(app, AisCommServiceStandIn.TRACK);
        // The SMTP port is read back from mail.getSmtp() when the settings are written, so the app
        // is given the port the server actually has.
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.setUser("feedback@mail.example", "YOUR_SMTP_PASSWORD");
        mail.start();
        // commit() writes the settings synchronously, before any activity can read them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host))
                .putString(Constants.MT_UPDATE_URL_KEY, NavHost.url(host) + "/upload/app")
                .putString(Constants.CHART_STORE_URL_KEY, NavHost.url(host))
                .putString(Constants.CHARTS_CHECK_URL_KEY, NavHost.url(host))
                .putString(Constants.SMTP_HOST_KEY, "127.0.0.1:" + mail.getSmtp().getPort()).commit();
        // the AIS receiver the app binds by action (stubs/host/aisbridge); it also speaks the app's texts
        AisCommServiceStandIn.install(app, AisCommServiceStandIn.TRACK);
        String q = System.getProperty("qualifiers", "");
        // Qualifiers are set before any activity is built, so its resources are resolved with
        // them.
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
        String which = System.getProperty("activity", "");
        Intent intent;
        if (which.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A name starting with '.' is taken relative to the app's package: '.MainActivity'
            // becomes the package name followed by '.MainActivity'.
            intent = new Intent().setClassName(app, which.startsWith(".") ? app.getPackageName() + which : which);
        }
        activity = start(intent);
        follow();
        String clicks = System.getProperty("click", "");
        // Steps are split on commas not followed by a digit. 'tap:map@10,20,back' gives the two
        // steps 'tap:map@10,20' and 'back'.
        for (String item : clicks.isEmpty() ? new String[0] : clicks.split(",(?![0-9])")) {
            String name = item.trim();
            String text = null;
            // The parts are taken off in a fixed order: the 'menu:' prefix, then the text after
            // the first '=', then the row after '#'. So 'list#3' gives name 'list' and row 3, and
            // 'drag:map=30:-40' gives name 'drag:map' and text '30:-40'.
            boolean menu = name.startsWith("menu:");
            if (menu) name = name.substring(5);
            if (name.contains("=")) {
                text = name.substring(name.indexOf('=') + 1);
                name = name.substring(0, name.indexOf('='));
            }
            int row = -1;
            if (name.contains("#")) {
                row = Integer.parseInt(name.substring(name.indexOf('#') + 1));
                name = name.substring(0, name.indexOf('#'));
            }
            // getIdentifier gives 0 when the app has no id of that name. The last branch then
            // skips the id search.
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (name.startsWith("tap:")) {
                // Splitting on '@' and ',' gives three parts when coordinates are given
                // ('map@10,20' gives map, 10 and 20), or one part for a tap at the middle. Only
                // the activity's own window is searched here.
                String[] at = name.substring(4).split("[@,]");
                View v = activity.findViewById(app.getResources().getIdentifier(at[0], "id", app.getPackageName()));
                if (v == null) throw new AssertionError("no view id/" + at[0]);
                float x = at.length == 3 ? Float.parseFloat(at[1]) : v.getWidth() / 2f;
                float y = at.length == 3 ? Float.parseFloat(at[2]) : v.getHeight() / 2f;
                System.out.println("== tap id/" + at[0] + " at " + x + "," + y);
                long down = SystemClock.uptimeMillis();
                // All three events share the down time and the point, so the view sees one gesture
                // in one place.
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                    MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
                    v.dispatchTouchEvent(e);
                    e.recycle();
                }
            } else if (name.startsWith("drag:")) {
                View v = activity.findViewById(app.getResources().getIdentifier(name.substring(5), "id", app.getPackageName()));
                if (v == null) throw new AssertionError("no view id/" + name.substring(5));
                System.out.println("== drag id/" + name.substring(5) + " by " + text);
                // The text holds dx and dy separated by ':'.
                drag(v, Integer.parseInt(text.split(":")[0]), Integer.parseInt(text.split(":")[1]));
            } else if (name.equals("back")) {
                System.out.println("== back");
                activity.onBackPressed();
            } else if (menu) {
                // a menu item's id is the id of its title string
                id = app.getResources().getIdentifier(name, "string", app.getPackageName());
                System.out.println("== menu " + name);
                // clickMenuItem returns false when the options menu has no item with that id.
                if (id == 0 || !shadowOf(activity).clickMenuItem(id)) throw new AssertionError("no menu item " + name);
            } else if (name.startsWith("text:")) {
                System.out.println("== click " + name);
                if (!clickText(name.substring(5))) throw new AssertionError("no view shows " + name);
            } else {
                View v = null;
                List<View> roots = roots();
                // roots() lists the topmost window last, so both searches run from the end. The
                // hint search only runs for a step with text, and only when no window had the id.
                for (int r = roots.size() - 1; v == null && r >= 0 && id != 0; r--) v = roots.get(r).findViewById(id);
                for (int r = roots.size() - 1; v == null && r >= 0 && text != null; r--) v = findHint(roots.get(r), name);
                if (v == null) throw new AssertionError("no view id/" + name + " in " + activity.getClass().getSimpleName());
                if (text != null && v instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // The loop does not stop at a match, so the last item whose text equals the
                    // step's text is the one selected.
                    for (int i = 0; i < list.getCount(); i++)
                        if (text.equals(String.valueOf(list.getItemAtPosition(i)))) row = i;
                    if (row < 0) throw new AssertionError("no item " + text + " in id/" + name);
                    System.out.println("== pick id/" + name + " " + text);
                    list.setSelection(row);
                } else if (text != null) {
                    System.out.println("== type id/" + name + " " + text);
                    v.requestFocus();
                    ((TextView) v).setText(text);
                    // Typing skips the follow() at the end of the loop, so a run of typing steps
                    // adds no settle time. The next step of another kind lets the app run.
                    continue;
                } else if (row >= 0 && v instanceof ViewPager) {
                    System.out.println("== show page " + row + " of id/" + name);
                    ((ViewPager) v).setCurrentItem(row);
                } else if (row >= 0) {
                    System.out.println("== click row " + row + " of id/" + name);
                    AdapterView<?> list = (AdapterView<?>) v;
                    // A list's child views start at its first visible position, so row 5 with
                    // first visible position 2 is child 3.
                    list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                } else {
                    System.out.println("== click id/" + name);
                    v.performClick();
                }
            }
            follow();
        }
        // The servers are stopped only after the last step, so work started by the steps has had
        // the last follow()'s settle time to reach them.
        host.stop(0);
        for (MimeMessage m : mail.getReceivedMessages())
            System.out.println("== mail received by the SMTP server: " + m.getSubject() + "\n"
                    + ((Multipart) m.getContent()).getBodyPart(0).getContent());
        mail.stop();
        File apk = new File(Constants.CHART_SAVE_PATH + "apk/tmp.apk");
        if (apk.exists()) System.out.println("== downloaded " + apk + " (" + apk.length() + " bytes)");
    }

    /** The current activity's shown windows (its own, its dialogs and popups), the topmost last. */
    private List<View> roots() {
        // The decor view comes first. Every other shown window is added when its context,
        // unwrapped through ContextWrappers down to the first Activity, is the current activity.
        // This is how dialogs and popups built on a wrapped context of the activity are found.
        View decor = activity.getWindow().getDecorView();
        List<View> roots = new ArrayList<View>();
        roots.add(decor);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String n : wm.getViewRootNames()) {
            View root = wm.getRootView(n);
            Context c = root == null ? null : root.getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (root != decor && c == activity && root.isShown()) roots.add(root);
        }
        return roots;
    }

    /** Clicks the view that shows the text, in the topmost window that has one; a list row is clicked as its item. */
    private boolean clickText(String text) {
        List<View> roots = roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            View v = find(roots.get(r), text);
            if (v == null) continue;
            // From the matched view upwards, the first view sitting directly in an AdapterView is
            // clicked as that list's item at its position. Failing that, the first clickable view
            // on the way is clicked, and if there is none the matched view itself is clicked.
            for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
                if (c.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) c.getParent();
                    int pos = list.getPositionForView(c);
                    return list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                }
                if (c.isClickable()) return c.performClick();
            }
            return v.performClick();
        }
        return false;
    }

    /** The shown text field whose hint is the text (fields a screen makes in code have no id). */
    private static View findHint(View v, String hint) {
        // The search is depth first in child order and skips hidden subtrees, so the first shown
        // field with the hint wins.
        if (!v.isShown()) return null;
        if (v instanceof TextView && hint.equals(String.valueOf(((TextView) v).getHint()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findHint(g.getChildAt(i), hint);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A finger put down at the view's middle, moved by dx, dy and lifted after 400 ms (longer than a tap). */
    private static void drag(View v, int dx, int dy) throws Exception {
        long down = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        // The move goes straight to the end point in a single event, and the up event is sent at
        // that same point.
        int[][] at = {{MotionEvent.ACTION_DOWN, x, y}, {MotionEvent.ACTION_MOVE, x + dx, y + dy}, {MotionEvent.ACTION_UP, x + dx, y + dy}};
        for (int[] e : at) {
            if (e[0] == MotionEvent.ACTION_UP) Thread.sleep(400);
            MotionEvent m = MotionEvent.obtain(down, SystemClock.uptimeMillis(), e[0], e[1], e[2], 0);
            v.dispatchTouchEvent(m);
            m.recycle();
        }
    }

    /**
     * Matches the whole text exactly, depth first, skipping views that are not shown. The first
     * match in child order wins.
     */
    private static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Lets the app run (background work, delayed posts) and follows each activity it starts. */
    private void follow() throws Exception {
        // Each pass advances the main looper's clock by 100 ms and sleeps 20 ms of real time for
        // background threads. quiet counts clock time since the last screen change, so with the
        // default settle of 3000 the method returns after 30 passes with no new or finished
        // activity.
        long settle = Long.getLong("settle", 3000);
        for (long quiet = 0; quiet < settle; quiet += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Holder-drawn surfaces get one frame per pass, so the frame pasted into the next
            // screenshot is the latest.
            frames(activity.getWindow().getDecorView());
            Intent next = shadowOf(activity).getNextStartedActivity();
            // the system's Bluetooth and the AIS receiver device (stubs/host/aisbridge)
            BluetoothStandIn.answer(activity, next);
            // Only explicit intents, which carry a component, are followed. An activity that is
            // already finishing is not kept to return to.
            if (next != null && next.getComponent() != null) {
                shot(activity, step++);
                if (!activity.isFinishing()) back.push(activity);
                controllers.get(activity).pause().stop();
                activity = start(next);
                quiet = 0;
            } else if (activity.isFinishing() && !back.isEmpty()) {
                shot(activity, step++);
                Activity done = activity;
                controllers.remove(done).destroy();
                activity = back.pop();
                controllers.get(activity).restart();
                shadowOf(activity).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                controllers.get(activity).resume();
                quiet = 0;
            }
        }
        // The last screen is shot once nothing has changed for the settle time.
        shot(activity, step++);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper afterwards runs what those callbacks posted.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controllers.put(c.get(), c);
        return c.get();
    }

    private void shot(Activity a, int step) throws Exception {
        View root = a.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so every window drawn over it is cut to that
        // size.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        surfaces(root, canvas, frames);
        StringBuilder sb = new StringBuilder();
        texts(root, sb);
        for (View w : roots()) {
            if (w == root) continue;
            // dialogs and popups over the activity, centred as a dialog is
            int[] xy = new int[2];
            w.getLocationOnScreen(xy);
            // A window at 0,0 on screen is taken as not placed and is centred: a 400 by 300 dialog
            // on a 480 by 800 screen goes to 40,250.
            if (xy[0] == 0 && xy[1] == 0) {
                xy[0] = (bmp.getWidth() - w.getWidth()) / 2;
                xy[1] = (bmp.getHeight() - w.getHeight()) / 2;
            }
            canvas.save();
            canvas.translate(xy[0], xy[1]);
            w.draw(canvas);
            canvas.restore();
            sb.append("  -- window ").append(w.getClass().getSimpleName()).append('\n');
            texts(w, sb);
        }
        File dir = new File(System.getProperty("out", "target/screens"));
        dir.mkdirs();
        // Both files share the base name, so step 3 of MainActivity gives 03-MainActivity.png and
        // 03-MainActivity.txt. The out property changes the folder.
        String base = String.format("%02d-%s", step, a.getClass().getSimpleName());
        File png = new File(dir, base + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        sb.insert(0, "== " + a.getClass().getName() + " " + bmp.getWidth() + "x" + bmp.getHeight() + " -> " + png.getPath() + "\n");
        System.out.print(sb);
        PrintWriter w = new PrintWriter(new File(dir, base + ".txt"), "UTF-8");
        w.print(sb);
        w.close();
    }

    /** The SurfaceView's drawing method: the one -Dsurface names, else draw() for S57MapView, else one void m(Canvas). */
    private static Method drawing(View v) {
        // The search runs from the view's own class up to, but not including, SurfaceView, and
        // stops after the first class with a match. Within one class, the last match in
        // getDeclaredMethods order is kept. With no wanted name, View's own draw, onDraw and
        // dispatchDraw are left out; with a name, a method of that name taking a Canvas or nothing
        // qualifies.
        String want = System.getProperty("surface", v instanceof S57MapView ? "draw" : null);
        Method m = null;
        for (Class<?> c = v.getClass(); m == null && c != SurfaceView.class; c = c.getSuperclass()) {
            for (Method k : c.getDeclaredMethods()) {
                Class<?>[] p = k.getParameterTypes();
                boolean canvas = p.length == 1 && p[0] == Canvas.class;
                if (want == null ? canvas && !k.getName().matches("draw|onDraw|dispatchDraw")
                        : k.getName().equals(want) && (canvas || p.length == 0)) m = k;
            }
        }
        // setAccessible lets private drawing methods be called by reflection.
        if (m != null) m.setAccessible(true);
        return m;
    }

    /** One frame of each shown SurfaceView whose drawing method takes nothing, drawn through a holder on a bitmap. */
    private void frames(View v) throws Exception {
        if (!v.isShown()) return;
        Method m = v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0 ? drawing(v) : null;
        // Only drawing methods without parameters are handled here. Those taking a Canvas are
        // called at each screenshot by surfaces().
        if (m != null && m.getParameterTypes().length == 0) {
            if (!frames.containsKey(v)) {
                Bitmap frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                SurfaceHolder real = ((SurfaceView) v).getHolder();
                // The proxy hands out a Canvas on the frame bitmap for any lockCanvas call and
                // ignores unlockCanvasAndPost. Every other call goes to the view's real holder.
                SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                        new Class<?>[] {SurfaceHolder.class}, (proxy, k, args) -> k.getName().equals("lockCanvas")
                                ? new Canvas(frame) : k.getName().equals("unlockCanvasAndPost") ? null : k.invoke(real, args));
                // Every SurfaceHolder field below SurfaceView in the view's classes that holds the
                // real holder is pointed at the proxy, so the view's own drawing code locks the
                // bitmap.
                for (Class<?> c = v.getClass(); c != SurfaceView.class; c = c.getSuperclass()) {
                    for (Field f : c.getDeclaredFields()) {
                        f.setAccessible(true);
                        if (f.getType() == SurfaceHolder.class && f.get(v) == real) f.set(v, holder);
                    }
                }
                // The bitmap and proxy are made once per view. Later passes only call the drawing
                // method again, onto the same bitmap.
                frames.put(v, frame);
            }
            m.invoke(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) frames(g.getChildAt(i));
        }
    }

    private static void surfaces(View v, Canvas canvas, Map<View, Bitmap> frames) throws Exception {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0) {
            Method m = drawing(v);
            Bitmap part = frames.get(v);
            // A Canvas-taking method draws afresh into a new bitmap at each screenshot. A method
            // without parameters has its last frame taken from frames.
            if (m != null && part == null && m.getParameterTypes().length == 1) {
                part = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                m.invoke(v, new Canvas(part));
            }
            if (part != null) {
                int[] xy = new int[2];
                v.getLocationInWindow(xy);
                canvas.drawBitmap(part, xy[0], xy[1], null);
                // the views above the surface (later siblings of it and of its parents) are drawn again over it
                for (View c = v; c.getParent() instanceof ViewGroup; c = (View) c.getParent()) {
                    ViewGroup g = (ViewGroup) c.getParent();
                    for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) {
                        View above = g.getChildAt(i);
                        if (!above.isShown()) continue;
                        above.getLocationInWindow(xy);
                        canvas.save();
                        canvas.translate(xy[0], xy[1]);
                        // as its parent draws it: clipped to its bounds, its content moved by its scroll (a ViewPager's page)
                        canvas.clipRect(0, 0, above.getWidth(), above.getHeight());
                        canvas.translate(-above.getScrollX(), -above.getScrollY());
                        above.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
        // Children are searched even under a pasted surface, so nested SurfaceViews are pasted
        // too.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) surfaces(g.getChildAt(i), canvas, frames);
        }
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                int[] xy = new int[2];
                v.getLocationInWindow(xy);
                // Each line gives the view's class, its id name and its position in the window,
                // padded to columns, then the text. Views with empty text are left out.
                sb.append(String.format("  %-14s %-12s @%d,%d  %s%n", v.getClass().getSimpleName(), idName(v), xy[0], xy[1], t));
            }
        }
        // Robolectric's WebView loads and draws nothing: name the page it was given
        if (v instanceof WebView) sb.append(String.format("  %-14s %-12s page %s%n", "WebView", idName(v), shadowOf((WebView) v).getLastLoadedUrl()));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            String n = v.getResources().getResourceName(v.getId());
            // Ids of the app's own package lose the package prefix, so 'pkg:id/title' becomes
            // 'id/title'; ids of other packages keep theirs. An id without a resource name, such
            // as one generated in code, makes getResourceName throw and is printed in hex.
            return n.startsWith(v.getContext().getPackageName() + ":") ? n.substring(n.indexOf(':') + 1) : n;
        } catch (RuntimeException e) {
            return String.format("0x%08x", v.getId());
        }
    }
}

