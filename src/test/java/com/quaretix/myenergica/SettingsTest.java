/*
 * Walks the main activity's settings screen: the units toggle, the model and connector spinners,
 * and their values in the shared preferences. It then checks how these are restored, and partly
 * hidden, once a bike is connected, and what the pairing reset clears.
 */
package com.quaretix.myenergica;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import com.quaretix.myenergica.fragments.OdometerFragment;
import com.quaretix.myenergica.helpers.Help;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: units (in demo), model, connector, restored choices and the pairing reset. */
public class SettingsTest extends AppTestBase {

    /**
     * Waits on the reset button, which exists in the view tree only while settings is open;
     * closing is detected the same way.
     */
    private static void open(MainActivity activity) {
        activity.findViewById(R.id.settings_container).performClick();
        waitFor("settings", () -> activity.findViewById(R.id.settings_reset_btn) != null);
    }

    @Test
    public void choicesAreStoredUsedAndReset() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        SharedPreferences prefs = Help.getSharedPrefs(activity);
        open(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_row1).getVisibility());
        assertTrue(activity.findViewById(R.id.settings_units_left).isActivated());
        activity.findViewById(R.id.settings_units_right).performClick();
        assertTrue(activity.findViewById(R.id.settings_units_right).isActivated());
        assertFalse(activity.findViewById(R.id.settings_units_left).isActivated());
        ((Spinner) activity.findViewById(R.id.settings_model_spinner)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.settings_connector_spinner)).setSelection(2);
        // The spinner choices are waited for, while the unit click's stored value of 1 is asserted
        // directly.
        waitFor("choices stored", () -> prefs.getInt("selectedModel", 0) == 1 && prefs.getInt("selectedConnector", 0) == 2);
        assertEquals(1, prefs.getInt("selectedUnit", 0));
        assertEquals("33,25", Help.getConnectors());

        activity.findViewById(R.id.left_btn).performClick();
        waitFor("settings closed", () -> activity.findViewById(R.id.settings_reset_btn) == null);
        // With the right-hand unit chosen, speeds now show in mph, here 31 mph before any bike
        // connects.
        waitForText(OdometerFragment.speedIndicatorView, "31 mph");

        // Once a bike is connected, row 1 is hidden, and reopening settings shows the stored
        // connector and unit.
        bike.connect();
        open(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.settings_row1).getVisibility());
        assertEquals(2, ((Spinner) activity.findViewById(R.id.settings_connector_spinner)).getSelectedItemPosition());
        assertTrue(activity.findViewById(R.id.settings_units_right).isActivated());

        // The reset removes the stored device and the demo flag, shows row 1 again and closes the
        // bike's GATT connection.
        activity.findViewById(R.id.settings_reset_btn).performClick();
        assertEquals("Bluethooth pairing reset", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("SETTINGS_DEVICE"));
        assertFalse(prefs.contains("demoActive"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_row1).getVisibility());
        assertTrue(shadowOf(bike.gatt).isClosed());
    }
}
