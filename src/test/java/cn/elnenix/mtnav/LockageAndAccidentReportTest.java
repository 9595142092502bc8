/*
 * Checks two entries of the main menu against a NavHost server whose URL is saved in the default
 * preferences. The lockage entry shows an AlertDialog listing three lockages. Picking one starts
 * WebviewActivity with the page URL in the "LOCKAGE_URL" extra, and that activity loads the URL
 * into its WebView. Because Robolectric's WebView renders nothing, the page text is fetched
 * straight from the server. The accident report entry starts AccidentReportActivity, whose submit
 * button raises a confirmation dialog.
 */
package cn.elnenix.mtnav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import cn.elnenix.mtnav.lockage.WebviewActivity;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's menu entries: the lockage list opens a lockage's page; the accident report is filed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockageAndAccidentReportTest {
    private HttpServer host;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        // the splash copies the bundled charts to storage, where the main screen loads them
        SplashScreenActivityTest.splash(() -> true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void aChosenLockageOpensItsPage() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.string.lockage_message));
        // The menu click shows its list as a dialog, read through the shadow of the latest
        // AlertDialog.
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = list.getListView().getAdapter();
        String[] names = new String[items.getCount()];
        for (int i = 0; i < names.length; i++) names[i] = items.getItem(i).toString();
        assertArrayEquals(new String[] {"浏河船闸", "杨林船闸", "蕴藻浜东闸"}, names);

        // The second item, 杨林船闸, must lead to 2.html under the server's /NavService/lockage/ path.
        shadowOf(list).clickOnItem(1);
        Intent page = shadowOf(main).getNextStartedActivity();
        String url = NavHost.url(host) + "/NavService/lockage/2.html";
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra("LOCKAGE_URL"));

        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        // Loading is not instant, so the test waits until the WebView records a URL.
        SplashScreenActivityTest.runUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        // Reading the page over HTTP confirms the server actually serves the chosen lockage's page
        // at that URL.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>杨林船闸</h2>"));
        }
    }

    @Test
    public void anAccidentReportIsSubmitted() throws Exception {
        assertTrue(shadowOf(main).clickMenuItem(R.string.accident_report));
        Intent report = shadowOf(main).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(AccidentReportActivity.class, report).setup().get();
        // The form is submitted untouched, and the dialog's title must confirm that the report was
        // sent.
        form.findViewById(R.id.btn_report_submit).performClick();
        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(sent.isShowing());
        assertEquals("事故报告已发送！", shadowOf(sent).getTitle().toString());
    }
}
