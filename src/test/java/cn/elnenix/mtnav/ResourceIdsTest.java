/*
 * Checks, under Robolectric, that the R class and the resource table loaded for the application
 * agree in both directions. The first pass looks up every static int of each nested R type and
 * reports ids that resolve to another name. The second pass probes the app's id space and reports
 * every resource found whose name R lacks or binds to another value. All problems are gathered
 * into one assertion message.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hand-kept R.java and the resources apk built by aapt must agree:
 * every resource in the apk has the id R.java gives it (so public.xml is complete),
 * and no R.java id names a different resource. R.java entries with no resource are left alone.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    private static final String PKG = "cn.elnenix.mtnav";

    @Test
    public void handRJavaMatchesTheApk() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> problems = new ArrayList<String>();
        for (Class<?> type : R.class.getDeclaredClasses()) {
            String typeName = type.getSimpleName();
            // styleable holds attribute arrays and indices rather than resource ids, so its fields
            // cannot be resolved by id.
            if (typeName.equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                // Keeps only static int fields, so f.getInt(null) below needs no instance.
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                int id = f.getInt(null);
                String want = PKG + ":" + typeName + "/" + f.getName();
                String got;
                try {
                    got = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    // An R id with no resource is tolerated; only an id naming a different
                    // resource counts as a problem.
                    continue;
                }
                if (!want.equals(got)) problems.add(String.format("R says 0x%08x is %s, apk says %s", id, want, got));
            }
        }
        // Every id the apk defines must be in R.java with that value.
        for (int t = 1; t <= 0x20; t++) {
            int misses = 0;
            // Probes entries of type t in order and gives up after 64 misses in a row, so small
            // gaps are crossed while an absent type costs only 64 lookups.
            for (int e = 0; e < 0x10000 && misses < 64; e++) {
                // Package byte 0x7f, type byte t, 16-bit entry e: for example t=2, e=5 gives
                // 0x7f020005.
                int id = 0x7f000000 | (t << 16) | e;
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException ex) {
                    misses++;
                    continue;
                }
                misses = 0;
                // Drops the "package:" prefix and splits "type/name", so "pkg:string/app_name"
                // yields type "string" and name "app_name".
                String[] parts = name.substring(name.indexOf(':') + 1).split("/");
                Integer rid = rValue(parts[0], parts[1]);
                if (rid == null) problems.add(String.format("apk has 0x%08x %s, R.java has no such field (add it to R.java and public.xml)", id, name));
                else if (rid != id) problems.add(String.format("apk has 0x%08x %s, R.java says 0x%08x", id, name, rid));
            }
        }
        assertTrue(String.join("\n", problems), problems.isEmpty());
    }

    /**
     * Reads R$type.name by reflection and returns null when either the nested class or the public
     * field is absent, which the caller reports as missing from R.java.
     */
    private static Integer rValue(String type, String name) {
        try {
            Class<?> c = Class.forName(R.class.getName() + "$" + type);
            return c.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}

