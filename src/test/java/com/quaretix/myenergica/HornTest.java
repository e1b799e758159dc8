/*
 * Drives the drawer's horn item against a connected, powered-on bike and counts the 0x18 frames
 * the bike receives. Cancelling the confirmation dialog must send none, and confirming it must
 * send exactly one frame whose byte 4 is 1.
 */
package com.quaretix.myenergica;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

/** Job 6: the drawer's horn item asks first, then sends the horn frame. */
public class HornTest extends AppTestBase {

    @Test
    public void hornIsSentOnlyWhenConfirmed() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        bike.connect();

        activity.findViewById(R.id.horn_container).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Waiting for the dismissal first keeps the zero-frame check from passing only because the
        // click has not been handled yet.
        waitFor("dialog closed", () -> !ask.isShowing());
        assertEquals(0, bike.frames(0x18).size());

        activity.findViewById(R.id.horn_container).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("horn frame", () -> bike.frames(0x18).size() == 1);
        assertEquals(1, bike.frames(0x18).get(0)[4]);
    }
}
