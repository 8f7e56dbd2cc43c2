/*
 * Builds the phone set up by PhoneTest, launches MainActivity, and prints the main window's title,
 * its status text and which of the two lights are showing.
 */
package com.example.bluetoothcontrol002;

import org.junit.Test;

/**
 * The start: Robolectric plays the phone (Bluetooth on, the car stand-in paired) and launches
 * MainActivity, then this prints what the main window shows. Run: mvn test -Dtest=CarStart
 */
public class CarStart extends PhoneTest {

    @Test
    public void start() {
        System.out.println("Main window: " + main.getTitle()
                + ", text \"" + text(R.id.textView) + "\""
                + ", red light " + (shown(R.id.imageViewRedOn) ? "on" : "off")
                + ", green light " + (shown(R.id.imageViewGreenOn) ? "on" : "off"));
    }
}
