package cn.elnenix.mtnav;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app for a person to look at (not part of `mvn test`: the name matches no surefire include).
 *   mvn -q test -Dtest=ShowApp [-Dclick=accounts=captain,password=secret,btn_login,menu:zoominBtn] [-Dactivity=.MainActivity]
 * Starts the launcher activity found in the manifest (or -Dactivity), follows each activity it starts, and then
 * takes the steps of -Dclick in turn: "name=text" types into the field id/name, "menu:name" picks the options
 * menu item id/name, "name" clicks the view id/name. After each screen it writes target/screens/NN-Activity.png
 * and prints the visible texts. A SurfaceView shows nothing in View.draw (Robolectric's holder gives no canvas),
 * so each SurfaceView subclass's own drawing method -- one void method taking a Canvas, or the one named by
 * -Dsurface=name -- is called on a bitmap of the view's size, pasted at the view's place.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowApp {
    private int step;
    private Activity activity;

    @Test
    public void show() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String q = System.getProperty("qualifiers", "");
        if (!q.isEmpty()) RuntimeEnvironment.setQualifiers(q);
        String which = System.getProperty("activity", "");
        Intent intent;
        if (which.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, which.startsWith(".") ? app.getPackageName() + which : which);
        }
        activity = start(intent);
        follow();
        String clicks = System.getProperty("click", "");
        for (String item : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            String name = item.trim();
            String text = null;
            boolean menu = name.startsWith("menu:");
            if (menu) name = name.substring(5);
            if (name.contains("=")) {
                text = name.substring(name.indexOf('=') + 1);
                name = name.substring(0, name.indexOf('='));
            }
            int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
            if (menu) {
                System.out.println("== menu id/" + name);
                if (id == 0 || !shadowOf(activity).clickMenuItem(id)) throw new AssertionError("no menu item id/" + name);
            } else {
                View v = id == 0 ? null : activity.findViewById(id);
                if (v == null) throw new AssertionError("no view id/" + name + " in " + activity.getClass().getSimpleName());
                if (text != null) {
                    System.out.println("== type id/" + name + " " + text);
                    ((TextView) v).setText(text);
                    continue;
                }
                System.out.println("== click id/" + name);
                v.performClick();
            }
            follow();
        }
    }

    /** Lets the app run (background work, delayed posts) and follows each activity it starts. */
    private void follow() throws Exception {
        long settle = Long.getLong("settle", 3000);
        for (long quiet = 0; quiet < settle; quiet += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                shot(activity, step++);
                activity = start(next);
                quiet = 0;
            }
        }
        shot(activity, step++);
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    private static void shot(Activity a, int step) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        root.draw(canvas);
        surfaces(root, canvas);
        File dir = new File(System.getProperty("out", "target/screens"));
        dir.mkdirs();
        String base = String.format("%02d-%s", step, a.getClass().getSimpleName());
        File png = new File(dir, base + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        StringBuilder sb = new StringBuilder();
        sb.append("== ").append(a.getClass().getName()).append(" ").append(bmp.getWidth()).append('x').append(bmp.getHeight())
                .append(" -> ").append(png.getPath()).append('\n');
        texts(root, sb);
        System.out.print(sb);
        PrintWriter w = new PrintWriter(new File(dir, base + ".txt"), "UTF-8");
        w.print(sb);
        w.close();
    }

    private static void surfaces(View v, Canvas canvas) throws Exception {
        if (!v.isShown()) return;
        if (v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0) {
            Method m = null;
            for (Class<?> c = v.getClass(); m == null && c != SurfaceView.class; c = c.getSuperclass()) {
                for (Method k : c.getDeclaredMethods()) {
                    boolean named = k.getName().equals(System.getProperty("surface", k.getName()));
                    if (named && k.getParameterTypes().length == 1 && k.getParameterTypes()[0] == Canvas.class
                            && !k.getName().matches("draw|onDraw|dispatchDraw")) m = k;
                }
            }
            if (m != null) {
                Bitmap part = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                m.setAccessible(true);
                m.invoke(v, new Canvas(part));
                int[] xy = new int[2];
                v.getLocationInWindow(xy);
                canvas.drawBitmap(part, xy[0], xy[1], null);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) surfaces(g.getChildAt(i), canvas);
        }
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                int[] xy = new int[2];
                v.getLocationInWindow(xy);
                sb.append(String.format("  %-14s %-12s @%d,%d  %s%n", v.getClass().getSimpleName(), idName(v), xy[0], xy[1], t));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return "-";
        try {
            String n = v.getResources().getResourceName(v.getId());
            return n.startsWith(v.getContext().getPackageName() + ":") ? n.substring(n.indexOf(':') + 1) : n;
        } catch (RuntimeException e) {
            return String.format("0x%08x", v.getId());
        }
    }
}

