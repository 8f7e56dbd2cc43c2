package com.example.bluetoothcontrol002;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.example.car.CarSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The phone for the tests: Bluetooth on, the car paired, MainActivity started. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    protected BluetoothAdapter adapter;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startPhone() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("11:22:33:AA:BB:CC");
        BluetoothDevice car = adapter.getRemoteDevice(CarSocket.ADDRESS);
        shadowOf(car).setName("Car");
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void stopPhone() {
        controller.pause().stop().destroy();
    }

    /** Picks the address in the device list that the search button opens. */
    protected void connect(String address) {
        main.findViewById(R.id.imageButtonSearchBluetooth).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DataMonitor.EXTRA_DEVICE_ADDRESS, address));
    }

    /** Runs the main thread's work until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
