package com.example.bluetoothcontrol002;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.car.CarSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PhoneTest {

    @Test
    public void launchShowsTheDefaultSkinNotConnected() {
        assertTrue(shown(R.id.imageButtonSearchBluetooth));
        assertTrue(shown(R.id.imageViewRedOn));
        assertFalse(shown(R.id.imageViewGreenOn));
    }

    @Test
    public void connects() {
        connect(CarSocket.ADDRESS);
        waitUntil(() -> shown(R.id.imageViewGreenOn));
        waitUntil(() -> "连接上 Car".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shown(R.id.imageViewRedOn));
    }
}
