/*
 * Stand-in for the system's Bluetooth and the AIS receiver device near the ship, on Robolectric's Bluetooth adapter:
 * it answers the app's BluetoothAdapter.ACTION_REQUEST_ENABLE as a user who accepts (the adapter turns on, the result
 * is RESULT_OK), and while the app's discovery runs it reports one AIS receiver (NAME, ADDRESS) as
 * BluetoothDevice.ACTION_FOUND, then ends the discovery with BluetoothAdapter.ACTION_DISCOVERY_FINISHED.
 */
package aisbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class BluetoothStandIn {
    public static final String NAME = "AIS-RX";
    public static final String ADDRESS = "00:1A:7D:DA:71:13";

    /** Answers the activity's started intent (null: none) if it asks to turn Bluetooth on; reports the device to a running discovery. */
    public static void answer(Activity activity, Intent started) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (started != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction())) {
            shadowOf(adapter).setEnabled(true);
            shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        }
        if (adapter.isDiscovering()) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
            shadowOf(device).setName(NAME);
            // Only EXTRA_DEVICE is attached here, while Android's ACTION_FOUND always also carries
            // EXTRA_CLASS; discovery also ends after one device, where Android scans for about 12
            // seconds.
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            adapter.cancelDiscovery();
            activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }
}
