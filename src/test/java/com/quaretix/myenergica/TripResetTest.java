/*
 * Checks that only a long press on the odometer page's reset sends a 0x1D frame. It also checks
 * that the long press clears the 123.4 km partial (0x04D2 tenths) to 0.0 km.
 */
package com.quaretix.myenergica;

import com.quaretix.myenergica.fragments.OdometerFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 5: a long press on the odometer page's reset zeroes the trip and tells the bike. */
public class TripResetTest extends AppTestBase {

    @Test
    public void longPressResetsTheTrip() {
        Bike bike = Bike.poweredOn();
        startMain();
        bike.connect();
        bike.sendStatus(50, 60, 0, 0, 0);
        bike.send(0x04, 0x00, 0x39, 0x30, 0, 0, 0, 0, 0, 0);
        bike.send(0x04, 0xFE, 0xD2, 0x04, 0, 0, 0, 0, 0, 0);
        waitForText(OdometerFragment.odometerPartialView, "123.4 km");

        OdometerFragment.resetOdometer.performClick();
        assertEquals(0, bike.frames(0x1D).size());
        OdometerFragment.resetOdometer.performLongClick();
        // The frame is checked without waiting, so it must already be recorded when
        // performLongClick returns; the label change is waited for.
        assertEquals(1, bike.frames(0x1D).get(0)[4]);
        waitForText(OdometerFragment.odometerPartialView, "0.0 km");
    }
}
