/*
 * Builds the dashboard screen and publishes its battery and vehicle-status views through static
 * fields, so other code can write values into them directly. onCreateView inflates the layout and
 * fills every static field. setVehicleState and reDraw read those fields and the saved context, so
 * they depend on onCreateView having run first. setVehicleState shows either a demo label or a
 * status string picked from the numeric state.
 */
package com.quaretix.myenergica.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretix.myenergica.MainActivity;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.helpers.Help;

public class FragmentMain_1 extends Fragment {

    private static MainActivity mActivity;

    public static View rootView;

    /**
     * Context saved for the static setVehicleState, which has no fragment instance to ask.
     */
    private static Context appContext;

    public static TextView batteryLevelValue;

    public static ImageView batteryLevel;

    public static TextView batteryRangeValue;

    public static TextView batteryEnergyValue;

    public static TextView batteryCurrentValue;

    public static TextView veichleStatusValue;

    public static ImageView veichleStatusIcon;

    public static LinearLayout veichleStatusContainer;


    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mActivity = (MainActivity) getActivity();
        appContext = getContext();

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_main_dashboard, container, false);

        batteryLevel = (ImageView) rootView.findViewById(R.id.dashboard_battery_charge_state_indicator);
        batteryLevelValue = (TextView) rootView.findViewById(R.id.dashboard_battery_charge_state_indicator_value);
        batteryRangeValue = (TextView) rootView.findViewById(R.id.dashboard_battery_charge_state_indicator_km_left_value);

        veichleStatusValue = (TextView) rootView.findViewById(R.id.dashboard_status_value);
        veichleStatusIcon = (ImageView) rootView.findViewById(R.id.dashboard_status_icon);
        veichleStatusContainer = (LinearLayout) rootView.findViewById(R.id.dashboard_status_container);

        batteryEnergyValue = (TextView) rootView.findViewById(R.id.dashboard_battery_energy_value);

        batteryCurrentValue = (TextView) rootView.findViewById(R.id.dashboard_battery_current_value);

        return rootView;
    }

    public static void setVehicleState(int state)
    {
        // When the preference has never been written, the default of true keeps the demo label
        // showing.
        boolean demoActive = Help.getSharedPrefs(appContext).getBoolean("demoActive", true);

        if (demoActive)
        {
            veichleStatusValue.setText(R.string.demo);
        }
        else
        {
            // Any code other than 60, 100, 40 or 80 leaves the previous status text in place.
            if (state == 60)
                veichleStatusValue.setText(R.string.IdleState);
            else if (state == 100)
                veichleStatusValue.setText(R.string.ChargeState);
            else if (state == 40)
                veichleStatusValue.setText(R.string.RunState);
            else if (state == 80)
                veichleStatusValue.setText(R.string.FaultState);
        }

    }

    /**
     * Invalidates only the root view so it is drawn again, and needs onCreateView to have set
     * rootView first.
     */
    public static void reDraw()
    {
        rootView.invalidate();
    }
}
