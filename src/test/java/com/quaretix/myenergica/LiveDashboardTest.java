/*
 * Feeds a connected bike status, motion and odometer frames, then waits for the dashboard
 * fragments' static views to show them. The values are checked in kilometres, then after a frame
 * that switches to miles, and then during mains charging, when the pager jumps to the charge page.
 * Each expected string is a conversion of the frame bytes.
 */
package com.quaretix.myenergica;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quaretix.myenergica.fragments.FragmentMain_1;
import com.quaretix.myenergica.fragments.FragmentMain_3;
import com.quaretix.myenergica.fragments.OdometerFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: the bike's status, speed and odometer frames on the three pages, charging, RSSI. */
public class LiveDashboardTest extends AppTestBase {

    @Test
    public void framesShowOnThePagesInTheBikesUnits() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        bike.connect();
        shadowOf(bike.gatt).setRssi(-50);

        bike.sendStatus(80, 60, 0, 0, 0);
        // 0x7C and 0x15 form 0x157C = 5500 rpm, beside 88 km/h and 120 Nm. The 69 kW expected
        // below is 120 Nm × 5500 rpm × 2π / 60 ≈ 69,115 W.
        bike.send(0x03, 0xFF, 88, 0, 0x7C, 0x15, 120, 0, 0, 0);
        // 0x39, 0x30 read little-endian give 0x3039 = 12345, the total shown with one decimal. In
        // the 0xFE frame, 0x04D2 = 1234 tenths gives the 123.4 km partial.
        bike.send(0x04, 0x00, 0x39, 0x30, 0, 0, 0, 0, 0, 0);
        bike.send(0x04, 0xFE, 0xD2, 0x04, 0, 0, 0, 0, 0, 0);
        waitForText(FragmentMain_1.batteryLevelValue, "80%");
        waitForText(FragmentMain_1.batteryRangeValue, "124 km");
        waitForText(FragmentMain_1.batteryEnergyValue, "7.8 kWh/100 km");
        waitForText(FragmentMain_1.batteryCurrentValue, "12.5 A");
        waitForText(OdometerFragment.speedIndicatorView, "88 km/h");
        waitForText(OdometerFragment.speedIndicatorRpmView, "5500 rpm");
        waitForText(OdometerFragment.torqueValueView, "120 Nm");
        waitForText(OdometerFragment.powerValueView, "69 kW");
        waitForText(OdometerFragment.odometerTotalView, "12345.0 km");
        waitForText(OdometerFragment.odometerPartialView, "123.4 km");
        assertEquals(R.drawable.img_battery_50,
                shadowOf(FragmentMain_1.batteryLevel.getDrawable()).getCreatedFromResId());

        // the bike reports miles
        bike.send(0x04, 0x00, 0x39, 0x30, 0, 0, 3, 1, 0, 0);
        // Each value is converted and rounded: 88 km/h ≈ 54.7, so 55 mph; 120 Nm ≈ 88.5, so 89
        // lb-ft; 12345 km is 7670.8 mi; 124 km is 77 mi. The energy figure stays 7.8 and only its
        // unit changes.
        waitForText(OdometerFragment.speedIndicatorView, "55 mph");
        waitForText(OdometerFragment.torqueValueView, "89 lb-ft");
        waitForText(OdometerFragment.odometerTotalView, "7670.8 mi");
        waitForText(FragmentMain_1.batteryRangeValue, "77 mi");
        waitForText(OdometerFragment.odometerPartialView, "76.7 mi");
        waitForText(FragmentMain_1.batteryEnergyValue, "7.8 kWh/100 mi");

        // charging from the mains: 230 V x 16.0 A
        bike.sendStatus(30, 100, 101, 160, 230);
        // 230 V × 16.0 A = 3680 W, shown in kW rounded to one decimal.
        waitForText(FragmentMain_3.mChargePowerValue, "Charge power: 3.7 kW");
        assertEquals("30", FragmentMain_3.mChargeLevel.getText().toString());
        assertEquals(R.drawable.img_charge_highlight,
                shadowOf(FragmentMain_3.mChargingImage.getDrawable()).getCreatedFromResId());
        // While charging, the pager is expected to move to its third page by itself and to hide
        // its indicator.
        waitFor("charge page", () -> ((ViewPager) activity.findViewById(R.id.home_viewpager)).getCurrentItem() == 2);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.home_viewpager_indicator).getVisibility());

        // The label is only expected to show the -50 set on the GATT shadow after later(4000).
        later(4000);
        waitForText((TextView) activity.findViewById(R.id.home_rssi_value), "-50");
    }
}
