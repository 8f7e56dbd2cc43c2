/*
 * Drives the service through MainActivity against CarSocket. Connecting to CarSocket.ADDRESS must
 * turn on the green light and toast the device name. Connecting to an unknown address must toast
 * the failure and leave the red light on. Writes made before connecting must never reach the car.
 */
package com.example.bluetoothcontrol002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.car.CarSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BlueToothChatServiceTest extends PhoneTest {

    @Test
    public void connectsToTheCarAndTurnsTheLightGreen() {
        connect(CarSocket.ADDRESS);
        waitFor(true, () -> shown(R.id.imageViewGreenOn));
        waitFor("连接上 Car", ShadowToast::getTextOfLatestToast);
        assertFalse(shown(R.id.imageViewRedOn));
    }

    @Test
    public void failedConnectionTellsAndStaysRed() {
        connect("00:11:22:33:44:55");
        waitFor("无法连接设备", ShadowToast::getTextOfLatestToast);
        assertTrue(shown(R.id.imageViewRedOn));
        assertFalse(shown(R.id.imageViewGreenOn));
    }

    @Test
    public void writeSendsNothingUntilConnected() {
        // Before connect() the state isn't 3, so write() returns early and motor 0 keeps 0; the
        // same call after connecting sets it to 7.
        main.sendData(1, DataMonitor.Index.eMotorSet.ordinal(), 0, 7);
        assertEquals(0, CarSocket.motor(0));
        connect();
        main.sendData(1, DataMonitor.Index.eMotorSet.ordinal(), 0, 7);
        assertEquals(7, CarSocket.motor(0));
    }
}
