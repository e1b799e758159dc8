/*
 * Builds the charging screen, with a slider for the charge power limit, a set button, a
 * stop-charging button and a spinning charge image. When the view is created, the last limit the
 * user set is read from default shared preferences and restored into the slider. Each press of the
 * set button sends the limit through the activity's parser and writes it back to the preferences.
 * Most views and state are static so other code can reach them. initChgPowerLimit copies the limit
 * from the connection's current status and needs onCreateView to have stored mView first.
 */
package com.quaretix.myenergica.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaretix.myenergica.MainActivity;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.customcomp.ESeekBar;
import com.quaretix.myenergica.services.ConnectionManager;

public class FragmentMain_3 extends Fragment {
    public static TextView mChargeLevel;
    private TextView mChargePowerLimitValue;
    public static ESeekBar mChargeSeekbar;
    public static ImageView mChargingImage;
    public static Button mChargeSetBtn;
    public static Button mChargeShutDown;
    public static int chgPowerLimit;
    private static MainActivity myActivity;
    public static TextView mChargePowerValue;
    public static View mView;

    //charging view animation
    public static RotateAnimation mChargingAnimation;
    /**
     * Tracks whether mChargingAnimation is running: the listener sets it on start and clears it on
     * end, and each new view resets it to false.
     */
    public static boolean CHARGING = false ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myActivity = (MainActivity) getActivity();

        View v = inflater.inflate(R.layout.fragment_main_charge, container, false);
        mChargeSeekbar = (ESeekBar)v.findViewById(R.id.charge_set_limit_slider);
        mChargeSetBtn = (Button) v.findViewById(R.id.charge_set_limit_btn);
        mChargeLevel = (TextView)v.findViewById(R.id.charge_level_view);
        mChargePowerLimitValue = (TextView)v.findViewById(R.id.charge_power_limit_label);
        mChargeShutDown = (Button)v.findViewById(R.id.charge_shutdown_btn);

        mChargingImage = (ImageView) v.findViewById(R.id.charge_spinning_bg);
        mChargePowerValue = (TextView)v.findViewById(R.id.charge_power_limit_value);

        CHARGING = false;

        // One full counterclockwise turn (0 to -360 degrees) about the image's centre every 2000
        // ms, repeated without end at constant speed.
        mChargingAnimation = new RotateAnimation(0.0f, -360.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mChargingAnimation.setRepeatCount(Animation.INFINITE);
        mChargingAnimation.setInterpolator(new LinearInterpolator());
        mChargingAnimation.setDuration(2000);
        mChargingAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                CHARGING = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CHARGING = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Falls back to 0 when no limit has been saved yet.
        int lastChargePowerLimit =  PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt("CHARGE_POWER_LIMIT", 0);


        mChargeShutDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // only while the vehicle is in charge state
                if(ConnectionManager.getInstance().currentStatus.state == 100)
                {
                    // Only the dialog's positive button sends the termination request, stops the
                    // spin and swaps in the static charge image; the negative button just closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.ChgTermConfirm).setCancelable(true)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    myActivity.mParser.setChgTemination();
                                    mChargingImage.clearAnimation();
                                    mChargingImage.setImageResource(R.drawable.img_charge);

                                    Toast.makeText(myActivity, "Please disconnect the charging cable", Toast.LENGTH_SHORT).show();

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });

        mChargeSetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The byte cast keeps the low 8 bits, so 100 stays 100 while 200 would become -56.
                myActivity.mParser.setChargePowerLimit((byte) mChargeSeekbar.getProgress());
                // The preference keeps the full int progress rather than the byte sent to the
                // controller, so the slider restores exactly what the user picked.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                prefs.edit().putInt("CHARGE_POWER_LIMIT", mChargeSeekbar.getProgress()).apply();

                // The label is updated only here, so it shows the last value sent rather than the
                // slider's live position.
                mChargePowerLimitValue.setText(String.format(getString(R.string.charge_power_limit_label), mChargeSeekbar.getProgress()));
            }
        });

        mChargeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // chgPowerLimit follows every slider move, whether from the user or from
                // setProgress, but nothing is sent until the set button is pressed.
                chgPowerLimit = progresValue;
                // Zero-pads to two digits, so 5 shows as "05" while 100 shows as "100".
                mChargeSeekbar.setOverlayText(String.format("%02d" , progresValue));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Restored after the listener is attached, so a change of value here runs
        // onProgressChanged and refreshes both the overlay text and chgPowerLimit.
        mChargeSeekbar.setProgress(lastChargePowerLimit);
        mChargePowerLimitValue.setText(String.format(getString(R.string.charge_power_limit_label), lastChargePowerLimit));

        mView = v;
        return v;
    }

    /**
     * Copies the limit from ConnectionManager's current status into the static field and asks the
     * view to redraw; it does not move the slider or change the label.
     */
    public static void initChgPowerLimit()
    {
        final ConnectionManager conn = ConnectionManager.getInstance();
        chgPowerLimit = conn.currentStatus.chgPowerLimit;
        mView.invalidate();
    }

    public static void disableControls(boolean status)
    {

    }
}
