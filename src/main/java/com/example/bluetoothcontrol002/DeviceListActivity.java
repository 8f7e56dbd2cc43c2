/*
 * Shows two lists: the bonded devices, read once in onCreate, and unbonded ones, added as
 * discovery broadcasts arrive. It finishes with the chosen address as its result. The receiver is
 * registered in onCreate and unregistered in onDestroy, which also stops any discovery still
 * running. Both lists share one click listener that parses the row text.
 */
package com.example.bluetoothcontrol002;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and those that a scan finds. The device picked goes back to
 * MainActivity as its address under DataMonitor.EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Leaving without a choice cancels.
        setResult(Activity.RESULT_CANCELED);

        // The scan button hides itself after the first press, so a scan is started from here at
        // most once per screen.
        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
                v.setVisibility(View.GONE);
            }
        });

        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Each row is the name, a newline, then the address. A device with no name shows as "null"
        // through string concatenation but can still be picked.
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
        // The placeholder has no newline, which is what makes the click listener ignore it.
        if (pairedDevicesArrayAdapter.isEmpty()) {
            pairedDevicesArrayAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // A scan that is already running is cancelled first, so startDiscovery begins a fresh one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    // A device row is "name\naddress"; the "none" rows pick nothing.
    private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            String info = ((TextView) v).getText().toString();
            // Returning early keeps the RESULT_CANCELED set in onCreate.
            if (info.indexOf('\n') < 0) return;
            // Discovery is stopped before finishing, so it isn't still running when the caller
            // connects.
            mBtAdapter.cancelDiscovery();

            Intent intent = new Intent();
            // Only the text after the first newline is returned; for example,
            // "Other\n00:11:22:33:44:55" gives "00:11:22:33:44:55".
            intent.putExtra(DataMonitor.EXTRA_DEVICE_ADDRESS, info.substring(info.indexOf('\n') + 1));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are already in the paired list, so they are skipped here.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else {
                // Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED are registered, so this branch
                // is the end of the scan; the placeholder is added only if nothing was found.
                setTitle(R.string.select_device);
                if (mNewDevicesArrayAdapter.isEmpty()) {
                    mNewDevicesArrayAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };
}
