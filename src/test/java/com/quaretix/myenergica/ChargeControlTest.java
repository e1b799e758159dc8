/*
 * Drives the charge page of a started app against the simulated bike, in one test whose steps
 * build on each other. The limit picked on the seek bar goes out as a 0x14 frame, is saved to
 * preferences and is shown in the label. The bike's 0x14 and 0x15 replies then overwrite the
 * page's limit. Stopping asks for confirmation only once the status chain reports charging, and a
 * fresh activity reads the saved limit back.
 */
package com.quaretix.myenergica;

import android.app.AlertDialog;

import com.quaretix.myenergica.fragments.FragmentMain_3;
import com.quaretix.myenergica.helpers.Help;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the charge power limit, the bike's limit replies and stop charging. */
public class ChargeControlTest extends AppTestBase {

    @Test
    public void limitIsSetAndChargingStopped() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        bike.connect();
        // State 60 with sub-state 0 is the idle status, so the first stop request below runs
        // without a dialog.
        bike.sendStatus(50, 60, 0, 0, 0);

        FragmentMain_3.mChargeSeekbar.setProgress(80);
        FragmentMain_3.mChargeSetBtn.performClick();
        assertEquals(80, bike.frames(0x14).get(0)[4]);
        assertEquals(80, Help.getSharedPrefs(activity).getInt("CHARGE_POWER_LIMIT", 0));
        assertEquals(String.format(activity.getString(R.string.charge_power_limit_label), 80),
                text(FragmentMain_3.mView, R.id.charge_power_limit_label));

        // The reply carries the limit in byte 2; 70 differs from the 80 just set, so the wait
        // shows that the reply set the value.
        bike.send(0x14, 0xFF, 70);
        waitFor("0x14 reply", () -> FragmentMain_3.chgPowerLimit == 70);
        bike.send(0x15, 0xFF, 65);
        waitFor("0x15 reply", () -> FragmentMain_3.chgPowerLimit == 65);

        // not charging: no confirmation is asked
        FragmentMain_3.mChargeShutDown.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // State 100 with sub-state 101 starts the charging animation, and from then on the stop
        // button asks first.
        bike.sendStatus(50, 100, 101, 0, 0);
        waitFor("charging view", () -> FragmentMain_3.mChargingImage.getAnimation() != null);
        FragmentMain_3.mChargeShutDown.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.ChgTermConfirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("stop charging frame", () -> bike.frames(0x16).size() == 1);
        assertEquals("Please disconnect the charging cable", ShadowToast.getTextOfLatestToast());

        // the next start restores the saved limit
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(80, FragmentMain_3.mChargeSeekbar.getProgress());
    }
}
