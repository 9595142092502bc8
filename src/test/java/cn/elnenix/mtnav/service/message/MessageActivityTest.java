/*
 * Exercises MessageActivity, the channel-notice list, and MessageInfoActivity, one notice's
 * screen, using the notices a local NavHost server returns. setUp empties MtouService.mapHdtg,
 * saves the server URL, loads the notices, waits until three are mapped, and then opens the list.
 * Tests reach rows through the XListView adapter, where position 0 is a header and the last is a
 * footer. open() follows a row tap to the notice screen started for a result, and returnResult
 * passes that screen's result back to the list.
 */
package cn.elnenix.mtnav.service.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.TextView;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.service.MtouService;
import cn.elnenix.mtnav.service.pojo.Hdtg;
import cn.elnenix.mtnav.service.pojo.HdtgInfo;
import cn.elnenix.mtnav.util.Constants;
import com.sun.net.httpserver.HttpServer;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import navhost.NavHost;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The channel-notice list and a notice's screen, with the notices of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer host;
    private MessageActivity list;
    private XListView listView;

    @Before
    public void setUp() throws Exception {
        // The static map would otherwise keep notices from earlier tests.
        MtouService.mapHdtg.clear();
        host = NavHost.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Constants.REMOTE_URL_ADDR_KEY, NavHost.url(host)).commit();
        MtouService.updateHdtg(app);
        // Busy-waits up to 10 seconds for three mapped notices, sleeping 20 ms per round in the
        // update clause.
        for (long end = System.currentTimeMillis() + 10000; MtouService.mapHdtg.size() < 3; Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        // The list is built only after the map is filled, so it starts with all three notices.
        list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        listView = (XListView) list.findViewById(R.id.lv_message);
    }

    @After
    public void tearDown() {
        host.stop(0);
    }

    @Test
    public void theListShowsTheNewestFirst() {
        // published 2026-12-10, 2026-12-01 and 2026-11-10: the last is more than 25 days older than the first
        assertEquals(3, notices());
        assertEquals("新桥水道水上施工区", notice(0).getHdtgName());
        assertEquals("南支航道疏浚施工", notice(1).getHdtgName());
        assertEquals("北港航道沉船打捞", notice(2).getHdtgName());
        // Child 0 is the header, so child 1 is the newest notice's row, and its time shows that
        // notice's createTime to the minute.
        TextView time = (TextView) listView.getChildAt(1).findViewById(R.id.datetime);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1796864400000L)), time.getText().toString());
    }

    @Test
    public void pullingTheListDownRefreshesIt() {
        TextView hint = (TextView) listView.findViewById(R.id.xlistview_header_hint_textview);
        // All events share this down time, so the list treats them as one gesture.
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 100);
        touch(t, MotionEvent.ACTION_MOVE, 150);
        // Moving from 150 to 400 pulls the header far enough to change the hint, and releasing
        // then starts a refresh.
        touch(t, MotionEvent.ACTION_MOVE, 400);
        assertEquals("松开刷新数据", hint.getText().toString());
        touch(t, MotionEvent.ACTION_UP, 400);
        assertEquals("正在加载…", hint.getText().toString());
        // 2100 ms of looper time lets the refresh finish: the hint goes back to its first text,
        // the update time is set and the header height collapses to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("下拉刷新", hint.getText().toString());
        assertEquals("刚刚", ((TextView) listView.findViewById(R.id.xlistview_header_time)).getText().toString());
        assertEquals(0, listView.findViewById(R.id.xlistview_header_content).getLayoutParams().height);
    }

    @Test
    public void aNoticeShowsItsTypeDatesTitleAndTextAndIsReadAloud() {
        MessageInfoActivity info = open(0);
        Hdtg area = notice(0);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("航道通告", text(info, R.id.tv_mes_type));
        // The start date goes to tv_mes_createtime and the end date to tv_mes_acceptime, both
        // formatted to the second.
        assertEquals(sf.format(new Date(area.getDateStart())), text(info, R.id.tv_mes_createtime));
        assertEquals(sf.format(new Date(area.getDateEnd())), text(info, R.id.tv_mes_acceptime));
        assertEquals("新桥水道水上施工区", text(info, R.id.tv_mes_title));
        assertEquals(area.getHdtgText(), text(info, R.id.message_content));
        Intent tts = null;
        // The last TTS_ACTION broadcast must carry the notice text.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Constants.TTS_ACTION.equals(i.getAction())) tts = i;
        }
        assertEquals(area.getHdtgText(), tts.getStringExtra("TTS_TEXT"));
    }

    @Test
    public void locatingAsksForTheNoticeCentreAndClosesBothScreens() {
        MessageInfoActivity info = open(1);
        Hdtg line = notice(1);
        info.findViewById(R.id.btn_mes_location).performClick();
        // The last broadcast after the tap is the centring request.
        Intent center = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Constants.MessageType.CENTER_OBJCLS, center.getSerializableExtra("MESS_TYPE"));
        assertEquals(line.getCover().getCenter().toString(), center.getSerializableExtra("MESSAGE").toString());
        // The key of the notice to show is its name plus its start and end times, the same form as
        // the mapHdtg keys.
        assertEquals(line.getHdtgName() + line.getDateStart() + line.getDateEnd(), Constants.hdtgShowKey);
        assertTrue(info.isFinishing());
        // The list closes too once it receives the notice screen's result.
        returnResult(info);
        assertTrue(list.isFinishing());
    }

    @Test
    public void deletingRemovesTheNoticeFromTheListTheMapAndTheStore() {
        MessageInfoActivity info = open(2);
        info.findViewById(R.id.btn_mes_del).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除该消息?", shadowOf(ask).getMessage().toString());
        // Confirming the dialog and then idling the main looper lets the deletion finish before
        // its result is read.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Result code 402 comes back from a deletion, and unlike locating it leaves the list open.
        assertEquals(402, shadowOf(info).getResultCode());
        returnResult(info);
        assertFalse(list.isFinishing());
        // The deleted notice's row, its map entry and its stored row are all gone.
        assertEquals(2, notices());
        assertEquals(2, MtouService.mapHdtg.size());
        assertEquals(3, DataSupport.count(HdtgInfo.class));
        List<HdtgInfo> stored = DataSupport.findAll(HdtgInfo.class);
        for (HdtgInfo h : stored) assertFalse("北港航道沉船打捞".equals(h.getHdtgName()));
    }

    /** Taps the text of row n and opens the notice screen it asks for. */
    private MessageInfoActivity open(int n) {
        // Adapter position n + 1 skips the header, and the tap is made on textView2 of a freshly
        // built row view.
        listView.getAdapter().getView(n + 1, null, listView).findViewById(R.id.textView2).performClick();
        // The intent the list started for a result is replayed into a real MessageInfoActivity.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MessageInfoActivity.class, intent).setup().get();
    }

    private void returnResult(MessageInfoActivity info) {
        // Delivers the notice screen's result code and intent to the list as if that screen had
        // returned.
        shadowOf(list).receiveResult(new Intent(list, MessageInfoActivity.class), shadowOf(info).getResultCode(),
                shadowOf(info).getResultIntent());
    }

    private int notices() {
        ListAdapter a = listView.getAdapter();
        return a.getCount() - 2; // header and footer
    }

    private Hdtg notice(int n) {
        // Item n + 1 skips the header.
        return (Hdtg) listView.getAdapter().getItem(n + 1);
    }

    private static String text(MessageInfoActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void touch(long down, int action, float y) {
        // x stays at 100 and the meta state at 0; only the y position and the action change
        // between calls.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
        listView.dispatchTouchEvent(e);
        // Each event is recycled once it has been dispatched.
        e.recycle();
    }
}
