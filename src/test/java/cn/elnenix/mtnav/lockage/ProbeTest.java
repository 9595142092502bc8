package cn.elnenix.mtnav.lockage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import cn.elnenix.mtnav.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("LOCKAGE_URL", "http://127.0.0.1:1/x.html");
        WebviewActivity a = Robolectric.buildActivity(WebviewActivity.class, i).setup().get();
        WebView w = (WebView) a.findViewById(R.id.webview);
        for (int k = 0; k < 100 && shadowOf(w).getLastLoadedUrl() == null; k++) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle(); }
        System.out.println("URL " + shadowOf(w).getLastLoadedUrl() + " spinner " + a.findViewById(R.id.loadingurl).getVisibility());
    }
}
