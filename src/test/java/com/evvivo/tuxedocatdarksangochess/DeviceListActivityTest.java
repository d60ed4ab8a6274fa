/*
 * Runs deviceListActivity under Robolectric with a shadow adapter. Bonded devices fill the paired
 * list on open, and the scan button or the autosearch extra starts discovery. ACTION_FOUND and
 * ACTION_DISCOVERY_FINISHED broadcasts fill the new-device list and end the scan. A row click, or
 * the end of an automatic scan, finishes the activity with its result. Broadcasts go through the
 * application, and the main looper is idled so the receivers run before each check.
 */
package com.evvivo.tuxedocatdarksangochess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device list: paired devices, a scan, a pick, and the automatic mode.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private deviceListActivity activity;

    @Before
    public void enable() {
        shadowOf(adapter).setEnabled(true);
    }

    /**
     * Names a shadow device so its row reads as name, newline, address.
     */
    private BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(deviceListActivity.class, intent).setup().get();
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void found(BluetoothDevice device) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private String row(int id, int position) {
        return (String) list(id).getAdapter().getItem(position);
    }

    private void pick(int id, int position) {
        ListView list = list(id);
        // Clicks a row through the list's own adapter view, as a user tap would, so the click
        // listener receives that position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pairedAndFoundDevicesAreListedAndThePickedAddressIsReturned() {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("Phone A", "00:11:22:33:44:55")));
        open(new Intent());
        // Bonded devices are listed on open as name, newline, address.
        assertEquals("Phone A\n00:11:22:33:44:55", row(R.id.paired_devices, 0));

        View scan = activity.findViewById(R.id.button_scan);
        // A scan starts discovery, hides the button and sets the scanning title, which becomes
        // select_device once discovery finishes.
        scan.performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(activity.getString(R.string.scanning), activity.getTitle().toString());
        found(device("Phone C", "66:77:88:99:AA:BB"));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(activity.getString(R.string.select_device), activity.getTitle().toString());
        assertEquals("Phone C\n66:77:88:99:AA:BB", row(R.id.new_devices, 0));

        // Picking a found row finishes with RESULT_OK and only the address part of the row as the
        // extra.
        pick(R.id.new_devices, 0);
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadow.getResultIntent().getStringExtra(deviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void placeholderRowsReturnNoAddress() {
        // With no bonded devices and nothing found, each list holds one placeholder text row.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        open(new Intent());
        activity.findViewById(R.id.button_scan).performClick();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(activity.getString(R.string.none_found), row(R.id.new_devices, 0));
        // Clicking either placeholder gives no address, and the activity ends with
        // RESULT_CANCELED.
        pick(R.id.new_devices, 0);
        assertEquals(activity.getString(R.string.none_paired), row(R.id.paired_devices, 0));
        pick(R.id.paired_devices, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void automaticModeScansAtOnceAndReturnsEveryFoundAddress() {
        shadowOf(adapter).setBondedDevices(Collections.singleton(device("Phone A", "00:11:22:33:44:55")));
        // autosearch 1 starts discovery on open and hides the scan button.
        open(new Intent().putExtra("autosearch", 1));
        assertTrue(adapter.isDiscovering());
        assertEquals(View.GONE, activity.findViewById(R.id.button_scan).getVisibility());
        found(device("Phone B", "66:77:88:99:AA:BB"));
        found(device("Phone C", "12:34:56:78:9A:BC"));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The end of discovery finishes the activity by itself and returns each found address
        // followed by a comma in ALL_DEVICE_ADDRESS. The bonded Phone A is not among them.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("66:77:88:99:AA:BB,12:34:56:78:9A:BC,",
                shadowOf(activity).getResultIntent().getStringExtra("ALL_DEVICE_ADDRESS"));
    }
}
