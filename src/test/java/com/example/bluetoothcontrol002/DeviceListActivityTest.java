/*
 * Runs the device list screen either on its own or from MainActivity's search button, with
 * discovery results sent as broadcasts. Picking the paired car must return its address and
 * connect. A scan must list only the unbonded devices it finds and hide the scan button. With
 * nothing paired or found, the placeholder rows must show and must not be pickable.
 */
package com.example.bluetoothcontrol002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.example.car.CarSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

public class DeviceListActivityTest extends PhoneTest {

    private static ListView list(DeviceListActivity devices, int id) {
        return (ListView) devices.findViewById(id);
    }

    /**
     * The title switches to scanning on the click and back to select_device only after
     * DISCOVERY_FINISHED. Idling the main looper delivers the queued broadcasts before that last
     * check.
     */
    private static void scan(DeviceListActivity devices, BluetoothDevice... found) {
        devices.findViewById(R.id.button_scan).performClick();
        assertEquals(devices.getString(R.string.scanning), devices.getTitle().toString());
        for (BluetoothDevice device : found) {
            devices.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        devices.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(devices.getString(R.string.select_device), devices.getTitle().toString());
    }

    @Test
    public void pickingThePairedCarConnectsToIt() {
        main.findViewById(R.id.imageButtonSearchBluetooth).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // Built from the intent that main started, so its result can go back through receiveResult
        // as the app's own flow would send it.
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
        ListView paired = list(devices, R.id.paired_devices);
        assertEquals("Car\n" + CarSocket.ADDRESS, paired.getItemAtPosition(0));
        shadowOf(paired).performItemClick(0);
        assertTrue(devices.isFinishing());
        // Handing the result code and intent back to main makes it connect to the returned
        // address.
        shadowOf(main).receiveResult(request, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        waitFor(true, () -> shown(R.id.imageViewGreenOn));
    }

    @Test
    public void scanListsTheDevicesFound() {
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Other");
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        // The car is bonded, so the receiver skips it and only Other is listed.
        scan(devices, other, adapter.getRemoteDevice(CarSocket.ADDRESS));
        assertEquals(View.GONE, devices.findViewById(R.id.button_scan).getVisibility());
        ListView found = list(devices, R.id.new_devices);
        assertEquals(1, found.getCount());
        assertEquals("Other\n00:11:22:33:44:55", found.getItemAtPosition(0));
    }

    @Test
    public void nothingPairedOrFoundShowsNoneAndPicksNothing() {
        // With no bonded devices and none found, both lists hold only their placeholder.
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        scan(devices);
        assertEquals(devices.getString(R.string.none_paired), list(devices, R.id.paired_devices).getItemAtPosition(0));
        assertEquals(devices.getString(R.string.none_found), list(devices, R.id.new_devices).getItemAtPosition(0));
        shadowOf(list(devices, R.id.paired_devices)).performItemClick(0);
        // The placeholder has no newline, so clicking it leaves the activity open.
        assertFalse(devices.isFinishing());
    }
}
