/*
 * Exercises the feedback form and the version-update check end to end through the real activities.
 * Feedback tests point the SMTP host preference at a local GreenMail server, or at a port with no
 * server, and read the result from the latest alert dialog. Update tests start a NavHost HTTP
 * server and aim the update URL preference at it. Each test starts its own server, and the @After
 * method stops whichever ones are set. Background work posts its results to the main looper, so
 * tests poll with waitFor, which keeps idling that looper.
 */
package cn.elnenix.mtnav.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.util.Constants;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import navhost.NavHost;
import org.junit.After;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback mail to a GreenMail SMTP server, and the update check against the stand-in update host. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackAndUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GreenMail mail;
    private HttpServer host;

    @After
    public void stop() {
        // Each test starts at most one of the two servers, so either field can still be null here;
        // stop(0) closes the host with no grace delay.
        if (mail != null) mail.stop();
        if (host != null) host.stop(0);
    }

    private static void setting(String key, String value) {
        // commit() writes synchronously, so the activity built right after this call already reads
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 rounds of 20 ms, about ten seconds, and idles the main looper each
        // round so posted results can change the condition.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more after the loop so a timeout fails the test instead of
        // passing silently.
        assertTrue("timed out", done.getAsBoolean());
    }

    private static String lastAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no alert dialog has been shown yet, which the callers use as "no
        // result yet".
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    private static FeedBackActivity submit(String content, String contact) {
        // setup() drives the activity through create, start and resume, so its views and click
        // listeners exist before the fields are filled.
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.feedback_content_edit)).setText(content);
        ((TextView) a.findViewById(R.id.feedback_contact_edit)).setText(contact);
        // One click runs the input checks; only input that passes them goes on to the send, whose
        // outcome arrives later as an alert.
        a.findViewById(R.id.btn_feedback_submit).performClick();
        return a;
    }

    @Test
    public void feedbackArrivesAtTheSmtpServer() throws Exception {
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // Registers an account on the test server so the app's login to this mailbox can succeed.
        mail.setUser("feedback@mail.example", "YOUR_SMTP_PASSWORD");
        mail.start();
        setting(Constants.SMTP_HOST_KEY, "127.0.0.1:" + mail.getSmtp().getPort());

        FeedBackActivity a = submit("航道标志不清楚，请核实。", "13800000000");
        waitFor(() -> lastAlert() != null);
        assertEquals("反馈发送成功！", lastAlert());
        // After a successful send the content field is cleared, so the same text is not submitted
        // twice.
        assertEquals("", ((TextView) a.findViewById(R.id.feedback_content_edit)).getText().toString());
        MimeMessage[] got = mail.getReceivedMessages();
        assertEquals(1, got.length);
        assertEquals("码头导航Android版在线反馈", got[0].getSubject());
        // The message is multipart, and its first part holds the plain-text body: the content, a
        // newline, then the contact in Contact:[...].
        String body = (String) ((Multipart) got[0].getContent()).getBodyPart(0).getContent();
        assertEquals("航道标志不清楚，请核实。\nContact:[13800000000]", body);
    }

    @Test
    public void feedbackThatCannotBeSentIsReportedAsFailed() throws Exception {
        // Nothing is expected to listen on local port 1, so the connection fails and the activity
        // must report the failure alert.
        setting(Constants.SMTP_HOST_KEY, "127.0.0.1:1");
        submit("航道标志不清楚，请核实。", "");
        waitFor(() -> lastAlert() != null);
        assertEquals("反馈发送失败！", lastAlert());
    }

    @Test
    public void feedbackTooShortTooLongOrWithALongContactIsRefused() {
        // Each row holds content, contact and the expected refusal alert: 3 characters is too
        // short, 501 repeated characters is too long, and a valid text paired with a 51-character
        // contact is refused for the contact.
        String[][] cases = {
            {"abc", "", "反馈信息内容过短，请认真填写！"},
            {new String(new char[501]).replace('\0', '字'), "", "反馈信息内容过长！"},
            {"航道标志不清楚，请核实。", new String(new char[51]).replace('\0', '1'), "联系方式内容过长！"},
        };
        for (String[] c : cases) {
            // There is no waitFor here, so the refusal must already be shown when the click
            // returns; each case builds a fresh activity, and lastAlert reads the newest dialog.
            submit(c[0], c[1]);
            assertEquals(c[2], lastAlert());
        }
    }

    private SettingsActivity checkForUpdate() {
        // The update URL is the host's base URL plus the /upload/app path, so the check fetches
        // its version data from this server.
        setting(Constants.MT_UPDATE_URL_KEY, NavHost.url(host) + "/upload/app");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.setting_listview);
        // Confirms that row 3 is the update item before clicking it, so a reordered list fails
        // here rather than opening some other screen.
        assertEquals("版本更新", ((TextView) list.getChildAt(3).findViewById(R.id.item_Name)).getText().toString());
        shadowOf(list).performItemClick(3);
        return a;
    }

    @Test
    public void aNewerVersionIsDownloadedWithProgressToTheSavePath() throws Exception {
        host = NavHost.start(0);
        SettingsActivity a = checkForUpdate();
        waitFor(() -> lastAlert() != null);
        assertTrue(lastAlert().startsWith("版本 0.2.0"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click, before the download's results arrive
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is captured right after the click; the assertions at the end inflate
        // its content view to check the progress bar.
        Notification progress = shadowOf(nm).getNotification(1);

        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point at tmp.apk under the apk folder of CHART_SAVE_PATH.
        File saved = new File(Constants.CHART_SAVE_PATH + "apk/tmp.apk");
        assertEquals(saved.getPath(), install.getData().getPath());
        // These are the APK bytes the host serves, so a byte-for-byte match proves the whole
        // download was written to the save path.
        byte[] served = Files.readAllBytes(new File("stubs/host/data/update/mtnav-0.2.0.apk").toPath());
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        ProgressBar bar = (ProgressBar) progress.contentView.apply(a, new FrameLayout(a)).findViewById(R.id.progressBar1);
        // The bar's maximum is the file size, and its progress equals that size once the download
        // finishes.
        assertEquals(served.length, bar.getMax());
        assertEquals(served.length, bar.getProgress());
        assertEquals("新程序下载成功.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSameVersionIsUpToDate() throws Exception {
        File update = tmp.newFolder("update");
        // The served update.json reports versionCode 19 and features 0.1.9, the version the About
        // screen shows, so the check must end with the up-to-date toast and no dialog.
        Files.write(new File(update, "update.json").toPath(),
                "{\"versionCode\": 19, \"features\": \"0.1.9\", \"apk\": \"mtnav-0.1.9.apk\"}".getBytes(StandardCharsets.UTF_8));
        host = NavHost.start(0, tmp.getRoot());
        checkForUpdate();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("当前已是最新版本！", ShadowToast.getTextOfLatestToast());
        assertNull(lastAlert());
    }
}
