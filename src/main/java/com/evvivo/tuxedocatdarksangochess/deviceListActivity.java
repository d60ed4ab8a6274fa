package com.evvivo.tuxedocatdarksangochess;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * Lists paired and discovered devices. Picking one returns its address under EXTRA_DEVICE_ADDRESS.
 * Started with extra "autosearch" = 1, it scans at once and returns every address it finds when
 * the scan ends.
 */
public class deviceListActivity extends Activity {
    /**
     * Return Intent extra
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * 1 selects automatic mode. Any other value, including a missing extra, means manual
     * selection.
     */
    int autoSearch = 0;
    /**
     * Each address is followed by a comma, e.g. "00:11:22:33:44:55,66:77:88:99:AA:BB," for two
     * devices.
     */
    String allDeviceAddresses;

    /**
     * Member fields
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Newly discovered devices
     */
    private ArrayAdapter<String> newDevicesAdapter;
    /**
     * Already paired devices
     */
    private ArrayAdapter<String> pairedDevicesAdapter;

    /**
     * Only delivered for changes the manifest declares as handled. Those keep this instance, so
     * the lists and a running scan survive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // ignore orientation/keyboard change
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
            // Cancel discovery because it's costly and we're about to connect
            bluetoothAdapter.cancelDiscovery();

            String info = ((TextView) v).getText().toString();
            // The placeholder rows name no device, so the result stays RESULT_CANCELED from
            // onCreate while the activity still closes.
            if (info.equals(getString(R.string.none_found)) || info.equals(getString(R.string.none_paired)))
                ;
            else {
                // Get the device MAC address, which is the last 17 chars in the
                // View. A Bluetooth address in text form is 17 characters, and each row ends with
                // one after the newline.
                String address = info.substring(info.length() - 17);

                // Create the result Intent and include the MAC address
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
                setResult(Activity.RESULT_OK, intent);
            }
            // Finish this Activity
            finish();
        }
    };

    /**
     * The BroadcastReceiver that listens for discovered devices
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Every reported device is listed and appended to the address list, whatever its
                // bond state.
                newDevicesAdapter.add(device.getName() + "\n"
                        + device.getAddress());
                allDeviceAddresses += device.getAddress() + ",";

            }
        }
    };

    /**
     * The BroadcastReceiver that changes the title when discovery is finished
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.e("DeviceListActivity", "BroadcastReceiver ACTION_FOUND");
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // If it's already paired, skip it, because it's been listed
                // already
                Log.e("DeviceListActivity",
                        "BroadcastReceiver getBondState:"
                                + device.getBondState());
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    newDevicesAdapter.add(device.getName() + "\n"
                            + device.getAddress());

                    allDeviceAddresses += device.getAddress() + ",";
                }
                // When discovery is finished, change the Activity title
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                Log.e("DeviceListActivity",
                        "BroadcastReceiver ACTION_DISCOVERY_FINISHED");
                setProgressBarIndeterminateVisibility(false);
                setTitle(R.string.select_device);
                // The placeholder goes only into the list, never into allDeviceAddresses, so an
                // empty scan returns "" in automatic mode.
                if (newDevicesAdapter.getCount() == 0) {
                    String noDevices = getResources().getText(R.string.none_found)
                            .toString();
                    newDevicesAdapter.add(noDevices);
                }
                // Automatic mode ends here with RESULT_OK even when nothing was found. In manual
                // mode the activity stays open for a choice.
                if (autoSearch == 1) {
                    bluetoothAdapter.cancelDiscovery();

                    // Create the result Intent with all collected addresses
                    Intent intent1 = new Intent();
                    intent1.putExtra("ALL_DEVICE_ADDRESS",allDeviceAddresses);

                    // Set result and finish this Activity
                    deviceListActivity.this.setResult(Activity.RESULT_OK, intent1);
                    finish();
                }
            }
        }
    };

    /**
     * Any scan already running is cancelled first, so a new one starts.
     */
    private void doDiscovery() {
        Log.d("DeviceListActivity", "doDiscovery()");
        // Indicate scanning in the title
        setProgressBarIndeterminateVisibility(true);
        setTitle(R.string.scanning);
        // Turn on sub-title for new devices
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // If we're already discovering, stop it

        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        // Request discover from BluetoothAdapter
        if (bluetoothAdapter.startDiscovery() == false) {
            // The title and progress indicator stay as set above. No finished broadcast follows,
            // so automatic mode closes here with the RESULT_CANCELED set in onCreate.
            Log.e("doDiscovery:", "startDiscovery false");
            if (autoSearch == 1)
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup the window
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // requestWindowFeature must run before setContentView, or the platform throws.
        setContentView(R.layout.device_list);
        // Set result CANCELED incase the user backs out
        setResult(Activity.RESULT_CANCELED);

        autoSearch = 0;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt yields 0 when the key is absent.
            autoSearch = extras.getInt("autosearch");
        }

        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
        pairedDevicesAdapter = new ArrayAdapter<String>(this,
                R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        // Starting from "" rather than null keeps += from prefixing the text "null".
        allDeviceAddresses = "";

        // Find and set up the ListView for paired devices
        ListView pairedDevicesListView = (ListView) findViewById(R.id.paired_devices);
        pairedDevicesListView.setAdapter(pairedDevicesAdapter);
        pairedDevicesListView.setOnItemClickListener(deviceClickListener);

        // Find and set up the ListView for newly discovered devices
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // Both receivers are registered before any scan can start, so no broadcast is missed.
        // onDestroy unregisters both.
        registerReceiver(foundReceiver, filter);

        // Register for broadcasts when discovery has finished
        IntentFilter filter2 = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter2);

        // Get the local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter
                .getBondedDevices();
        // Automatic mode skips paired devices, so its result holds only addresses reported by the
        // scan.
        if (autoSearch == 1) {

        } else {
            // If there are paired devices, add each one to the ArrayAdapter
            if (pairedDevices.size() > 0) {
                findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
                for (BluetoothDevice device : pairedDevices) {
                    pairedDevicesAdapter.add(device.getName() + "\n"
                            + device.getAddress());
                    allDeviceAddresses += device.getAddress() + ",";
                }
            } else {
                String noDevices = getResources().getText(R.string.none_paired)
                        .toString();
                pairedDevicesAdapter.add(noDevices);
            }
        }

        // Find and set up the button for scanning devices
        Button scanButton = (Button) findViewById(R.id.button_scan);
        if (autoSearch == 1) {
            scanButton.setText("自動尋找");// 自動尋找

            scanButton.setVisibility(View.GONE);

            // Result and finish come from discoveryReceiver once ACTION_DISCOVERY_FINISHED
            // arrives.
            doDiscovery();

        } else {
            scanButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doDiscovery();
                    // The button is hidden after the first press, allowing one scan per opening.
                    v.setVisibility(View.GONE);
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) {
            // This cancel is guarded by the null check, so it runs only when an adapter was
            // obtained.
            bluetoothAdapter.cancelDiscovery();
        }

        // Unregister broadcast listeners
        this.unregisterReceiver(discoveryReceiver);
        // Pairs with the registerReceiver calls in onCreate.
        this.unregisterReceiver(foundReceiver);
    }
}
