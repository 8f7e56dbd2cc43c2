/*
 * Drives the data monitor screen end to end against CarSocket. open() connects and opens the
 * pager, and searchBus() presses refresh and waits for the bus devices to be listed. tap() and
 * confirm() answer the dialog that a row opens, and row() reads a row back as text. Most checks
 * therefore wait for polled values to appear rather than asserting at once. After each test the
 * monitor is closed, and the test waits until no thread nested in DataMonitor or MainActivity is
 * alive, so polling left over from one test can't answer the next.
 */
package com.example.bluetoothcontrol002;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.car.CarSocket;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DataMonitorTest extends PhoneTest {

    private void open() {
        connect();
        main.findViewById(R.id.imageButtonDataMonitor).performClick();
        assertNotNull(main.findViewById(R.id.vPager));
    }

    private void searchBus() {
        touch(R.id.buttonRefresh, ACTION_DOWN);
        touch(R.id.buttonRefresh, ACTION_UP);
        // The search counts as done once the second sensor row shows its label. Only the first
        // word is compared, because the values come later.
        waitFor("陀螺仪4:", () -> row(R.id.listViewSensor, 1).split(" ")[0]);
    }

    /** The texts that a list's row shows, one space between them. */
    private String row(int list, int position) {
        ListView listView = (ListView) main.findViewById(list);
        // A position past the end gives "", so waitFor can keep polling while the list is still
        // short.
        if (listView.getAdapter().getCount() <= position) return "";
        ViewGroup row = (ViewGroup) listView.getAdapter().getView(position, null, listView);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            text.append(i > 0 ? " " : "").append(((TextView) row.getChildAt(i)).getText());
        }
        // trim drops the space left by an empty last child, so a row with a blank value reads as
        // its label alone.
        return text.toString().trim();
    }

    private AlertDialog tap(int list, int position) {
        ListView listView = (ListView) main.findViewById(list);
        listView.performItemClick(null, position, 0);
        // Returns the latest dialog shown, which may come from an earlier tap; the caller in
        // noAnswerIsToldOnATap checks it for null and isShowing.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void confirm(AlertDialog dialog, String number, int radio) {
        // null leaves the number field as it is and 0 clicks no radio button, so this one helper
        // serves motors, servos, LEDs and the compass.
        if (number != null) ((EditText) dialog.findViewById(R.id.editText1)).setText(number);
        if (radio != 0) dialog.findViewById(radio).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends eleven events 20 ms apart, moving x in even steps from 'from' to 'to' at y 100. With
     * 300 and 20, x is 160 at i = 5.
     */
    private static void swipe(View view, float from, float to) {
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? ACTION_DOWN : i == 10 ? ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, from + (to - from) * i / 10, 100, 0));
        }
    }

    @After
    public void leaveTheMonitor() {
        // mMainWindowShow being false means the monitor is still up, so the test leaves it the way
        // the monitor's back handler does.
        if (!main.mMainWindowShow) main.onDataBackClicked(null);
        waitFor(false, () -> Thread.getAllStackTraces().keySet().stream().anyMatch(t ->
                t.getClass().getEnclosingClass() == DataMonitor.class
                        || t.getClass().getEnclosingClass() == MainActivity.class));
    }

    @Test
    public void openNeedsTheCar() {
        main.findViewById(R.id.imageButtonDataMonitor).performClick();
        assertEquals("请先进行[搜索蓝牙]操作.", ShadowToast.getTextOfLatestToast());
        assertNull(main.findViewById(R.id.vPager));
    }

    @Test
    public void openShowsTwoPagesSwitchedBySwipesAndTabs() {
        open();
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        main.findViewById(R.id.imageView2).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.imageView1).performClick();
        assertEquals(0, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // lays the pages out
        // Dragging left moves to the second page, and dragging right moves back to the first.
        swipe(pager, 300, 20);
        assertEquals(1, pager.getCurrentItem());
        swipe(pager, 20, 300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("A: 0 0", row(R.id.listViewMotor, 0));
        assertEquals("LED4: -", row(R.id.listViewLed, 3));
    }

    @Test
    public void motorReadOutIsPolled() {
        open();
        // No tap is needed: the monitor's polling picks up the motor's new setting by itself.
        main.sendData(1, DataMonitor.Index.eMotorSet.ordinal(), 1, 9);
        waitFor("B: 0 9", () -> row(R.id.listViewMotor, 1));
        main.sendData(1, DataMonitor.Index.eMotorSet.ordinal(), 1, 4);
        waitFor("B: 0 4", () -> row(R.id.listViewMotor, 1));
    }

    @Test
    public void busSearchListsTheDevicesAndPollsThem() {
        open();
        searchBus();
        // The labels appear right after the search; the values appear only once they have been
        // polled.
        assertEquals("指南针3:", row(R.id.listViewSensor, 0).split(" ")[0]);
        assertEquals("超声5:", row(R.id.listViewSensor, 2).split(" ")[0]);
        waitFor("指南针3: 90", () -> row(R.id.listViewSensor, 0));
        waitFor("超声5: 35", () -> row(R.id.listViewSensor, 2));
        waitFor("舵机1: 0 512", () -> row(R.id.listViewServo, 0));
        waitFor("舵机2: 0 300", () -> row(R.id.listViewServo, 1));
    }

    @Test
    public void readingsTakeEachByteAtItsPlace() {
        // Each value has distinct high and low bytes. For example, 0x0102 shows as 258 only if its
        // bytes are in place; swapped, they would give 513.
        CarSocket.setReading(4, 0x0102, 0x0304, 0x0506, 0x0708, 0x090A, 0x0B0C);
        // 70000 needs more than 16 bits, so sensor 5's row can show it only if all three bytes are
        // read.
        CarSocket.setWidth(3);
        CarSocket.setReading(5, 70000);
        open();
        searchBus();
        waitFor("陀螺仪4: |Px258|y772|z1286|Ax1800|y2314|z2828", () -> row(R.id.listViewSensor, 1));
        waitFor("超声5: 70000", () -> row(R.id.listViewSensor, 2));
    }

    @Test
    public void setMotorSendsItAndRefusesOutOfRange() {
        open();
        // radio1 turns the entered 6 into -6 for motor 2.
        confirm(tap(R.id.listViewMotor, 2), "6", R.id.radio1);
        assertEquals(-6, CarSocket.motor(2));
        waitFor("C: -6 6", () -> row(R.id.listViewMotor, 2));

        // 11 is out of range, so a toast appears and nothing is written; motor 0 stays 0.
        confirm(tap(R.id.listViewMotor, 0), "11", 0);
        assertEquals("设置 11 设置速度超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals(0, CarSocket.motor(0));

        // An empty field sends nothing.
        confirm(tap(R.id.listViewMotor, 1), "", 0);
        assertEquals(0, CarSocket.motor(1));
    }

    @Test
    public void setServoSendsItWithTheServoId() {
        open();
        searchBus();
        confirm(tap(R.id.listViewServo, 1), "700", 0);
        // The setting reaches the car under servo 2's id.
        assertArrayEquals(new int[] {700}, CarSocket.reading(2));
        waitFor("舵机2: 700 700", () -> row(R.id.listViewServo, 1));

        // 1024 is refused, and servo 1 keeps 512.
        confirm(tap(R.id.listViewServo, 0), "1024", 0);
        assertEquals("设置 1024 设置位置超出范围", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[] {512}, CarSocket.reading(1));

        confirm(tap(R.id.listViewServo, 0), "", 0);
        assertArrayEquals(new int[] {512}, CarSocket.reading(1));
    }

    @Test
    public void setLedSwitchesIt() {
        open();
        confirm(tap(R.id.listViewLed, 2), null, R.id.radio1);
        assertEquals(1, CarSocket.led(2));
        assertEquals("LED3: 开", row(R.id.listViewLed, 2));
        confirm(tap(R.id.listViewLed, 2), null, R.id.radio0);
        assertEquals(0, CarSocket.led(2));
        assertEquals("LED3: 关", row(R.id.listViewLed, 2));

        // A setting made while a bus search waits for the silent car doesn't wait with it.
        shadowOf(adapter).setEnabled(false);
        touch(R.id.buttonRefresh, ACTION_DOWN);
        touch(R.id.buttonRefresh, ACTION_UP);
        // Waiting until the search thread is alive makes sure the LED tap happens while the search
        // is still waiting.
        waitFor(true, () -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getSimpleName().equals("BusSearchingThread")));
        long start = System.currentTimeMillis();
        confirm(tap(R.id.listViewLed, 0), null, R.id.radio1);
        // The LED confirm must return within a second even though the search is still waiting.
        assertTrue(System.currentTimeMillis() - start < 1000);
    }

    @Test
    public void compassDegaussesAndZeroes() {
        open();
        searchBus();
        // With no radio button chosen, the compass dialog degausses; with radio1, the compass
        // reading drops to 0.
        confirm(tap(R.id.listViewSensor, 0), null, 0);
        assertTrue(CarSocket.degaussed(3));
        confirm(tap(R.id.listViewSensor, 0), null, R.id.radio1);
        waitFor("指南针3: 0", () -> row(R.id.listViewSensor, 0));
    }

    @Test
    public void noAnswerIsToldOnATap() {
        open();
        shadowOf(adapter).setEnabled(false);
        String toast = main.getString(R.string.not_received_data);
        // Taps repeat until the not-received toast shows, dismissing any open dialog so that each
        // tap opens a fresh one.
        waitFor(toast, () -> {
            AlertDialog dialog = tap(R.id.listViewLed, 0);
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            return ShadowToast.getTextOfLatestToast();
        });
    }

    @Test
    public void backReturnsToTheChosenSkin() {
        open();
        // button2 leaves the monitor for the default skin. The green light stays on because the
        // link is still up.
        main.findViewById(R.id.button2).performClick();
        assertNotNull(main.findViewById(R.id.imageButtonUp));
        assertTrue(shown(R.id.imageViewGreenOn));

        // Menu item 3 picks the skin with the speed images, and back from the monitor must return
        // to that skin rather than the default.
        shadowOf(main).clickMenuItem(3);
        main.findViewById(R.id.imageButtonDataMonitor).performClick();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(main.findViewById(R.id.imageViewSpeed1));
        assertTrue(shown(R.id.imageViewGreenOn));
        // The red light must be exactly INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imageViewRedOn).getVisibility());
    }
}
