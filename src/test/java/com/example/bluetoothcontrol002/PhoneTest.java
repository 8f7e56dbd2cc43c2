/*
 * Base for Robolectric tests that run MainActivity against the simulated car. Before each test it
 * resets the car, turns the shadowed Bluetooth adapter on, bonds the car's address and then builds
 * and resumes the activity; after each test it tears the activity down. The helpers drive the UI:
 * connect answers the device list that the search button opens, and waitFor pumps the main looper
 * until a condition holds. shown, touch and text read or poke views by id.
 */
package com.example.bluetoothcontrol002;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.car.CarSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Objects;
import java.util.function.Supplier;

/** The phone of the tests: Bluetooth on, the car paired, MainActivity started. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    protected BluetoothAdapter adapter;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;

    @Before
    public void startPhone() {
        // CarSocket keeps the car's state in statics that every test shares. It must be reset
        // first, before the activity exists and can open a socket.
        CarSocket.reset();
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("11:22:33:AA:BB:CC");
        BluetoothDevice car = adapter.getRemoteDevice(CarSocket.ADDRESS);
        shadowOf(car).setName("Car");
        shadowOf(car).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(car));
        // setup() runs the activity through create, start and resume, so main is live and already
        // sees the bonded car when a test body starts.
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
        // Hands the intent started by the search button back to main as an OK result carrying the
        // chosen address, in the way the device list would answer.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(DataMonitor.EXTRA_DEVICE_ADDRESS, address));
    }

    protected void connect() {
        connect(CarSocket.ADDRESS);
        // Blocks until the imageViewGreenOn view becomes visible, so a test begins only once the
        // app shows the link as up.
        waitFor(true, () -> shown(R.id.imageViewGreenOn));
    }

    /** Runs the main thread's work until actual gives expected. */
    protected static void waitFor(Object expected, Supplier<Object> actual) {
        // The deadline is 30 seconds of wall time. When it passes, the loop ends and the final
        // assertEquals fails, reporting the last value seen.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Each pass runs whatever is queued on the main looper, including work that other
            // threads posted there, before the condition is checked again.
            shadowOf(Looper.getMainLooper()).idle();
            if (Objects.equals(expected, actual.get()) || System.currentTimeMillis() > end) break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, actual.get());
    }

    protected boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected void touch(int id, int action) {
        // The event has time 0, position (0,0) and no meta state; only the action varies, for
        // example ACTION_DOWN followed by ACTION_UP for a press.
        main.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    protected String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
