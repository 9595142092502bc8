/*
 * Drives the settings screens through Robolectric and checks what each one shows and stores. The
 * settings list is checked for its rows, for the screen each row opens, and for a recycled row
 * keeping its own check state and clicks. The Bluetooth screen is driven by switching the shadow
 * adapter and sending discovery broadcasts through the found helper. The About screen reads a
 * faked install time. The chart display screen changes global statics as well as preferences, so
 * its test restores those statics in a finally block.
 */
package cn.elnenix.mtnav.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import cn.elnenix.mtnav.R;
import cn.elnenix.mtnav.S52Library.S52MarinerParam;
import cn.elnenix.mtnav.alarm.NavAlarmParam;
import cn.elnenix.mtnav.util.Constants;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Runs every task already posted to the main looper, so broadcasts and activity results are
     * handled before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theSettingsListOpensItsScreens() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.setting_listview);
        String[] names = {"蓝牙设置", "用户信息", "意见反馈", "版本更新", "消息通知", "关于"};
        // There are exactly six rows, so a new or missing item fails here before the per-row
        // checks.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.item_Name)).getText().toString());
            // Only row 4 shows its checkbox; every other row keeps the checkbox invisible, which
            // still takes layout space, unlike gone.
            assertEquals(i == 4 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.item_checkbox).getVisibility());
        }
        // A null entry means clicking that row must start no activity; row 3 is left to the update
        // test because it starts network work.
        Class<?>[] opens = {BlueToothActivity.class, null, FeedBackActivity.class, null, null, AboutActivity.class};
        for (int i = 0; i < opens.length; i++) {
            if (i == 3) continue; // the update check: FeedBackAndUpdateTest
            shadowOf(list).performItemClick(i);
            // getNextStartedActivity removes the intent it returns, so each iteration sees only
            // the activity its own click started.
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(opens[i] == null ? null : opens[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
    }

    @Test
    public void bluetoothOffOffersToTurnItOnAndSearchesOnceOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is switched off before the activity is created, so onCreate finds Bluetooth
        // off and shows the enable prompt.
        adapter.disable();
        BlueToothActivity a = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        assertEquals("请开启蓝牙开关！", text(a, R.id.bt_message));
        View open = a.findViewById(R.id.bt_open_button);
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        // The open button must ask the system to enable Bluetooth through a result-returning
        // activity.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());

        // The adapter is switched on before RESULT_OK is delivered, so when the activity handles
        // the result, discovery can actually start.
        adapter.enable();
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("正在搜索蓝牙设备...", text(a, R.id.bt_message));
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void discoveredDevicesAreListedAndTheChoiceIsSaved() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With the adapter already on, the activity begins searching during setup, and the idle
        // below lets that start finish.
        adapter.enable();
        BlueToothActivity a = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        idle();
        found(a, "AIS-A", "00:11:22:33:44:55");
        found(a, "AIS-B", "66:77:88:99:AA:BB");
        // The finished broadcast makes the screen show the device list and the done message.
        a.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();

        ListView list = (ListView) a.findViewById(R.id.bt_dev_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is the device name and address joined by two dashes, in the order the
        // devices were found.
        assertEquals("AIS-B--66:77:88:99:AA:BB", list.getAdapter().getItem(1));
        assertEquals("搜索完毕，请选择蓝牙导航设备！", text(a, R.id.bt_message));
        // Finding devices saves nothing; the address is stored only after a row is picked and
        // confirmed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("BLUETOOTH_ADDR_KEY", ""));

        shadowOf(list).performItemClick(1);
        // Confirming stores the picked device's address and name in the default preferences and
        // then finishes the activity.
        a.findViewById(R.id.btn_bluetooth_confirm).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals("66:77:88:99:AA:BB", prefs.getString("BLUETOOTH_ADDR_KEY", ""));
        assertEquals("AIS-B", prefs.getString("BLUETOOTH_NAME_KEY", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndTheInstallTime() throws Exception {
        Calendar installed = Calendar.getInstance();
        installed.set(2024, Calendar.MARCH, 9, 14, 30);
        // The install time is written into the package info before the activity is built, because
        // the About screen formats it to the minute when it is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("cn.elnenix.mtnav").firstInstallTime = installed.getTimeInMillis();
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("江海智行-船舶导航APP\nAndroid测试版v0.1.9", text(a, R.id.version));
        assertEquals("更新时间：2024-03-09 14:30", text(a, R.id.tv_updatetime));
    }

    @Test
    public void chartDisplayParametersSetTheFieldsAndAreSaved() {
        // The screen writes global statics that other tests also read, so the finally block always
        // puts back the values set there, even when an assertion fails.
        try {
            ChartDisplayParamActivity a = Robolectric.buildActivity(ChartDisplayParamActivity.class).setup().get();
            Spinner palette = (Spinner) a.findViewById(R.id.chart_bg_mode);
            // The palette spinner starts at the current static palette value, so the screen
            // reflects the live setting.
            assertEquals(S52MarinerParam.S52_MAR_COLOR_PALETTE, palette.getSelectedItemPosition());
            palette.setSelection(4);
            ((Spinner) a.findViewById(R.id.display_level)).setSelection(0);
            // Each of these clicks toggles one option: water overlay, map boundary, water-station
            // display and the speed unit.
            a.findViewById(R.id.water_level_check_layout).performClick();
            a.findViewById(R.id.isdisplay_map_boundary).performClick();
            a.findViewById(R.id.isdisplay_waterstation).performClick();
            a.findViewById(R.id.kmile).performClick();
            idle();

            assertEquals(4, S52MarinerParam.S52_MAR_COLOR_PALETTE);
            assertEquals(0, S52MarinerParam.S52_MAR_DISP_CATEGORY);
            assertTrue(S52MarinerParam.IS_WATER_OVERLYING);
            assertTrue(S52MarinerParam.IS_DISPLAY_BOUNDARY);
            // The water-station toggle starts from showWater set to true, so one click turns it
            // off.
            assertFalse(Constants.showWater);
            assertEquals(1, NavAlarmParam.SPEED_UNIT);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
            // Each change is also saved under a preference key with the same name as its static,
            // with the defaults chosen so that a missing key fails.
            assertEquals(4, prefs.getInt("S52_MAR_COLOR_PALETTE", -1));
            assertEquals(0, prefs.getInt("S52_MAR_DISP_CATEGORY", -1));
            assertTrue(prefs.getBoolean("IS_WATER_OVERLYING", false));
            assertTrue(prefs.getBoolean("IS_DISPLAY_BOUNDARY", false));
            assertFalse(prefs.getBoolean("IS_SHOW_WATERSTATION", true));
            assertEquals(1, prefs.getInt("SPEED_UNIT", -1));
        } finally {
            S52MarinerParam.S52_MAR_COLOR_PALETTE = 1;
            S52MarinerParam.S52_MAR_DISP_CATEGORY = 2;
            S52MarinerParam.IS_WATER_OVERLYING = false;
            S52MarinerParam.IS_DISPLAY_BOUNDARY = false;
            Constants.showWater = true;
            NavAlarmParam.SPEED_UNIT = 0;
        }
    }

    private static void found(Activity a, String name, String address) {
        // Builds a device with this address and name and broadcasts it as found, then idles so the
        // activity's receiver adds it before the next call.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        a.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    @Test
    public void aRecycledSettingsRowShowsItsOwnItemsCheckAndClicks() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.setting_listview);
        // Asks the adapter for row 4 with no view to reuse, then clicks that row's layout to
        // toggle its check.
        View row = list.getAdapter().getView(4, null, list);
        row.findViewById(R.id.normalItemLayout).performClick();
        // The toggle row's view is reused for row 0, which must not keep the toggle row's click
        // behaviour.
        row = list.getAdapter().getView(0, row, list);
        assertFalse(row.findViewById(R.id.normalItemLayout).isClickable());
        // Row 4 is rebuilt from a row-0 view and must still show the check set earlier, so the
        // check state cannot live only in the view.
        row = list.getAdapter().getView(4, list.getAdapter().getView(0, null, list), list);
        assertTrue(((CheckBox) row.findViewById(R.id.item_checkbox)).isChecked());
    }
}
