/*
 * Checks MainActivity as the user meets it. It covers what launch does with Bluetooth on, off or
 * missing, and the byte each drive button sends on press and on release. It also checks that the
 * speed display follows the car's report and the speed buttons, that switching skins keeps the
 * buttons wired, and that a single back press only warns.
 */
package com.example.bluetoothcontrol002;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;

import com.example.car.CarSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PhoneTest {

    @Test
    public void launchShowsTheDefaultSkinNotConnected() {
        // The default skin has the search button, and the red light shows until a link is up.
        assertNotNull(main.findViewById(R.id.imageButtonSearchBluetooth));
        assertTrue(shown(R.id.imageViewRedOn));
        assertFalse(shown(R.id.imageViewGreenOn));
        assertFalse(shown(R.id.imageViewRedOff));
    }

    @Test
    public void launchWithBluetoothOffAsksToTurnItOn() {
        shadowOf(adapter).setEnabled(false);
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first launch asks to enable Bluetooth; answering RESULT_CANCELED finishes the
        // activity.
        Intent request = shadowOf(refused).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        shadowOf(refused).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        MainActivity accepted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The adapter is turned on before RESULT_OK arrives, so this activity stays open.
        shadowOf(adapter).setEnabled(true);
        shadowOf(accepted).receiveResult(shadowOf(accepted).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertFalse(accepted.isFinishing());
    }

    @Test
    public void launchWithoutBluetoothCloses() {
        // Without Bluetooth support, the activity toasts and then finishes.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        MainActivity none = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Bluetooth is not available.", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void driveSendsEachPressAndRelease() {
        connect();
        // Each entry holds a button, the byte it sends on press and the byte it sends on release;
        // for example, Up sends 0x30 when pressed and 0x37 when released.
        int[][] buttons = {{R.id.imageButtonUp, 0x30, 0x37}, {R.id.imageButtonDown, 0x31, 0x38},
                {R.id.imageButtonLeft, 0x32, 0x39}, {R.id.imageButtonRight, 0x33, 0x61}};
        String[] names = {"上键", "下键", "左键", "右键"};
        for (int i = 0; i < buttons.length; i++) {
            touch(buttons[i][0], ACTION_DOWN);
            // The status text names the button and says whether it was pressed or released.
            assertEquals("按下. " + names[i], text(R.id.textView));
            assertEquals(buttons[i][1], CarSocket.motion());
            touch(buttons[i][0], ACTION_UP);
            assertEquals("松开. " + names[i], text(R.id.textView));
            assertEquals(buttons[i][2], CarSocket.motion());
        }
        // Stop acts on press and sends 0x36.
        touch(R.id.imageButtonStop, ACTION_DOWN);
        assertEquals(0x36, CarSocket.motion());
    }

    @Test
    public void driveWhenNotConnectedTellsSo() {
        touch(R.id.imageButtonUp, ACTION_DOWN);
        assertEquals(main.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // Nothing reaches the car, which still reports 0x36, the value Stop sends.
        assertEquals(0x36, CarSocket.motion());
    }

    @Test
    public void speedFollowsTheCarAndTheButtons() {
        CarSocket.setChunk(7);  // the speed byte comes in the second read
        connect();
        shadowOf(main).clickMenuItem(3);
        // After connecting, the speed shown starts from what the car reports, which is 3 here.
        waitFor(true, () -> shown(R.id.imageViewSpeed3));
        touch(R.id.imageButtonFast, ACTION_DOWN);
        // Two Fast presses take the speed from 3 to 5 and the image follows; Slow then brings it
        // to 4.
        touch(R.id.imageButtonFast, ACTION_DOWN);
        assertEquals(5, CarSocket.speed());
        assertTrue(shown(R.id.imageViewSpeed5));
        assertFalse(shown(R.id.imageViewSpeed3));
        touch(R.id.imageButtonSlow, ACTION_DOWN);
        assertEquals(4, CarSocket.speed());
        assertTrue(shown(R.id.imageViewSpeed4));
        // Later bytes, with a broken length and before the data window was ever opened, go to the
        // frame parser.
        CarSocket.send(new byte[] {0x55, (byte) 0xAA, (byte) 0xEC, 0, (byte) 0xFF, (byte) 0xFF, 0x52, 8, 0});
        // The wait ends once mProtect turns true after those bytes, and the speed shown must still
        // be 4.
        waitFor(true, () -> main.mProtect);
        assertTrue(shown(R.id.imageViewSpeed4));
    }

    @Test
    public void skinsSwitchAndKeepTheButtonsWorking() {
        connect();
        shadowOf(main).clickMenuItem(3);
        assertNotNull(main.findViewById(R.id.imageViewSpeed1));
        assertTrue(shown(R.id.imageViewGreenOn));
        touch(R.id.imageButtonLeft, ACTION_DOWN);
        assertEquals(0x32, CarSocket.motion());

        // Menu item 2 switches to a skin without speed images; the drive buttons must still send
        // after the layout swap.
        shadowOf(main).clickMenuItem(2);
        assertEquals(null, main.findViewById(R.id.imageViewSpeed1));
        touch(R.id.imageButtonRight, ACTION_DOWN);
        assertEquals(0x33, CarSocket.motion());
    }

    @Test
    public void backOnceAsksForASecond() {
        // A single back press only toasts and leaves the activity running.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
