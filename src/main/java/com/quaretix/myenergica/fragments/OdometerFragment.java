/*
 * Builds the odometer screen and exposes its power, torque, speed, rpm and odometer views as
 * static fields for other code to fill. A long press on the reset button clears the partial
 * odometer in three places: the shared connection status, the saved preference and, through the
 * activity's parser, the controller. reDraw relies on the root view stored when the view is
 * created.
 */
package com.quaretix.myenergica.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretix.myenergica.MainActivity;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.services.ConnectionManager;

public class OdometerFragment extends Fragment {

    private MainActivity mActivity;

    public static View rootView;

    public static ImageView rpmIndicatorImage;
    public static TextView torqueValueView;
    public static TextView powerValueView;
    public static TextView speedIndicatorView;
    public static TextView speedIndicatorRpmView;
    public static TextView odometerTotalView;
    public static TextView odometerPartialView;
    public static Button resetOdometer;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();

        // Stored statically so reDraw can invalidate it; reDraw needs this assignment to have run
        // first.
        rootView = inflater.inflate(R.layout.fragment_main_odometer, container, false);

        powerValueView = (TextView) rootView.findViewById(R.id.odometer_power_value);
        torqueValueView = (TextView) rootView.findViewById(R.id.odometer_torque_value);
        rpmIndicatorImage = (ImageView) rootView.findViewById(R.id.odometer_speed_indicator);
        speedIndicatorView = (TextView) rootView.findViewById(R.id.odometer_speed_indicator_label);
        speedIndicatorRpmView = (TextView) rootView.findViewById(R.id.odometer_speed_indicator_rpm_label);
        odometerTotalView = (TextView) rootView.findViewById(R.id.odometer_total_value);
        odometerPartialView = (TextView) rootView.findViewById(R.id.odometer_partial_value);
        resetOdometer = (Button) rootView.findViewById(R.id.odometer_reset_btn);

        // A long press rather than a tap is needed, so a single touch cannot reset the trip.
        resetOdometer.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v) {
                // reset the local odometer
                ConnectionManager.getInstance().currentStatus.partialOdometer = 0.0f;
                Help.getSharedPrefs(mActivity).edit().putFloat("me_odometer_partial_value", 0.0f).apply();
                // reset the controller odometer
                mActivity.mParser.setResetTrip();
                // Returning false marks the long press as not consumed by this listener.
                return false;
            }
        });
        return rootView;
    }

    public static void reDraw()
    {
        rootView.invalidate();
    }

}
