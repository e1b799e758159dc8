/*
 * Starts the app with Bluetooth off and no bike ever connected, and checks that the three
 * dashboard pages show fixed demo values. These match what the status chain in CommParserRulesTest
 * decodes, 69%, 124 km and 7.8, and the odometer page adds speed, rpm, torque and power. The test
 * then destroys the activity and waits until no thread runs code of a MainActivity nested class.
 */
package com.quaretix.myenergica;

import android.bluetooth.BluetoothAdapter;
import android.support.v4.view.ViewPager;

import com.quaretix.myenergica.fragments.FragmentMain_1;
import com.quaretix.myenergica.fragments.FragmentMain_3;
import com.quaretix.myenergica.fragments.OdometerFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the start with no bike ever connected shows the demo values on the three pages. */
public class DemoDashboardTest extends AppTestBase {

    @Test
    public void startShowsTheDemoValues() {
        MainActivity activity = startMain();

        // Bluetooth is off: the app asks to turn it on, and does not scan
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        ViewPager pager = activity.findViewById(R.id.home_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.home_viewpager_indicator));
        assertNotNull(activity.findViewById(R.id.news_container));

        waitForText(FragmentMain_1.batteryLevelValue, "69%");
        waitForText(FragmentMain_1.batteryRangeValue, "124 km");
        waitForText(FragmentMain_1.batteryEnergyValue, "7.8 kWh/100 km");
        waitForText(FragmentMain_1.veichleStatusValue, "Demo");
        waitForText(OdometerFragment.speedIndicatorView, "50 km/h");
        waitForText(OdometerFragment.speedIndicatorRpmView, "4000 rpm");
        waitForText(OdometerFragment.torqueValueView, "100 Nm");
        waitForText(OdometerFragment.powerValueView, "75 kW");
        waitForText(FragmentMain_3.mChargeLevel, "69");
        // The battery image is identified by the drawable resource it was created from.
        assertEquals(R.drawable.img_battery_43,
                shadowOf(FragmentMain_1.batteryLevel.getDrawable()).getCreatedFromResId());

        // the dashboard's loop ends with the activity
        assertTrue(dashboardLoopRuns());
        controller.pause().stop().destroy();
        waitFor("loop ended", () -> !dashboardLoopRuns());
    }

    /**
     * Scans every live thread's stack for a frame whose class name starts with MainActivity$,
     * which takes in its inner, nested and anonymous classes; the calling thread is inside test
     * code at that moment, so a hit comes from some other thread.
     */
    private static boolean dashboardLoopRuns() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack)
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$"))
                    return true;
        return false;
    }
}
