/*
 * One test takes the app through a whole link with the simulated bike: scan, seed and key, address
 * frame, confirmation, periodic requests, disconnect, connecting again and rejection. Written
 * frames are picked by the command byte at index 2, and later advances simulated time where the
 * app sends on a delay.
 */
package com.quaretix.myenergica;

import android.app.AlertDialog;
import android.widget.TextView;

import com.quaretix.myenergica.fragments.FragmentMain_1;
import com.quaretix.myenergica.helpers.Help;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: scan, connect, seed and key, address, confirmation, disconnect, connect again, rejection. */
public class ConnectionTest extends AppTestBase {

    @Test
    public void connectsDisconnectsAndConnectsAgain() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        TextView connect = activity.findViewById(R.id.home_topbar_right_text);
        waitForText(FragmentMain_1.veichleStatusValue, "SEARCHING...");

        bike.appear();
        // The seed makes the app write a key frame at once, with 0x00 at index 2 so that
        // frames(0x00) finds it first.
        bike.send(0x00, 0xFF, 0x78, 0x56, 0x34, 0x12, 0, 0, 0, 0);
        assertArrayEquals(new byte[]{0x04, 0x11, 0x00, 0x00, 0x72, 0x64, (byte) 0xD9, (byte) 0xE2, 0, 0},
                bike.frames(0x00).get(0));
        // 20 ms later a second 0x00 frame follows, carrying 0xFE and the six bytes of
        // 0A:1B:2C:3D:4E:5F.
        later(20);
        assertArrayEquals(new byte[]{0x04, 0x11, 0x00, (byte) 0xFE, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F},
                bike.frames(0x00).get(1));

        // Confirmation stores the address; 800 ms later the 0x02, 0x04 and 0x19 requests have gone
        // out, with exactly one 0x15 frame.
        bike.send(0x01, 0xFF, 0x01, 0, 0x01, 0, 0x01, 0, 0, 0);
        assertEquals(Bike.ADDRESS, Help.getSharedPrefs(activity).getString("SETTINGS_DEVICE", ""));
        later(800);
        waitFor("periodic requests", () -> !bike.frames(0x02).isEmpty() && !bike.frames(0x04).isEmpty()
                && !bike.frames(0x19).isEmpty());
        assertEquals(1, bike.frames(0x15).size());
        waitForText(connect, "Disconnect");
        bike.sendStatus(80, 60, 0, 0, 0);
        waitForText(FragmentMain_1.veichleStatusValue, activity.getString(R.string.IdleState));

        connect.performClick();
        assertTrue(shadowOf(bike.gatt).isClosed());
        waitForText(FragmentMain_1.veichleStatusValue, "NOT CONNECTED");
        waitForText(connect, "Connect");

        connect.performClick();
        // Clearing the record after the click leaves only the second link's frames to check.
        bike.written.clear();
        bike.connect();
        waitForText(connect, "Disconnect");
        waitFor("requests after connecting again", () -> !bike.frames(0x02).isEmpty());

        // Five mismatched confirmation frames in a row end in the rejection dialog.
        for (int i = 0; i < 5; i++)
            bike.send(0x01, 0xFF, 0x00, 0, 0x01, 0, 0x01, 0, 0, 0);
        waitFor("rejection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ConnRejected), shadowOf(dialog).getMessage().toString());
    }
}
