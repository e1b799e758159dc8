package com.quaretix.myenergica;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretix.myenergica.adapters.pagers.ViewPagerAdapterMain;
import com.quaretix.myenergica.customcomp.EActivity;
import com.quaretix.myenergica.customcomp.EViewPager;
import com.quaretix.myenergica.fragments.CPDetailsFragment;
import com.quaretix.myenergica.fragments.CPFragment;
import com.quaretix.myenergica.fragments.ConfigFragment;
import com.quaretix.myenergica.fragments.FindMyQuaretixFragment;
import com.quaretix.myenergica.fragments.FragmentDiag_1;
import com.quaretix.myenergica.fragments.FragmentMain_1;
import com.quaretix.myenergica.fragments.FragmentMain_3;
import com.quaretix.myenergica.fragments.OdometerFragment;
import com.quaretix.myenergica.helpers.CommParser;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.model.BleWrapper;
import com.quaretix.myenergica.model.Const;
import com.quaretix.myenergica.model.HeartBeat;
import com.quaretix.myenergica.model.RssiAverager;
import com.quaretix.myenergica.services.ConnectionManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class MainActivity extends EActivity {

    public static final  String                     TAG                                    = "MyQuaretix";
    private static final UUID                       QuaretixServiceUUID                    = UUID.fromString("14839AC5-7D7F-415D-9A43-167340CF233A");
    private static final int                        REQUEST_ENABLE_BT                      = 1;
    private static final int                        SETTINGS_ACTIVITY_RESULT               = 1000;
    private static final long                       SCANNING_TIMEOUT                       = 20 * 1000;
    private static final int                        DEVICE_RECONNECT_TIME_INTERVAL         = 5000;
    private static       float                      oldChgPwr                              = 0.0f;
    private static       float                      oldBPackI                              = 0.0f;
    private static       boolean                    connRejected                           = false;
    private static       CharSequence               MAC;
    public static        boolean                    cpDetailsOpen                          = false;
    public               CommParser                 mParser;
    @Deprecated
    public               boolean                    offlineMode                            = false;
    public               BleWrapper                 mBleWrapper                            = null;
    private              Toolbar                    mToolbar;
    private              FragmentManager            mFragManager;
    private              EViewPager                 mPager;
    private              RssiAverager               mRSSI;
    private              int                        mTasker;
    private              ConnectionManager          mConnectionManager;
    private              MainActivity               mActivity                              = this;
    private              CirclePageIndicator        mIndicator;
    private              MenuDrawer                 mDrawer;
    private              ImageView                  drawerView;
    private              View                       hiddenOverlay;
    private              TextView                   mRssiView;
    private              HeartBeat                  beat;
    private              ImageView                  cuore_pulsante;
    private              int                        hbCounter;
    private              Fragment                   lastFragmentAdded;
    private              Handler                    handler                                = new Handler();
    private              TextView                   connectView;
    private              ReconnectTimerTask         mTimerTask                             = null;
    private              Timer                      mTimer                                 = null;
    private              boolean                    mTimerRunning                          = false;
    private              boolean                    deviceConnected                        = false;
    private              boolean                    deviceConnected_old                    = false;
    private              boolean                    writeCharacteristicsFound              = false;
    private              boolean                    notifyCharacteristicsFound             = false;

    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private Handler                     mHandler                                          = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mConnectionManager = ConnectionManager.getInstance();
        mConnectionManager.demoActive = Help.getSharedPrefs(mActivity).getBoolean("demoActive", true);


        // Set ActionBar and PageIndicator
        mToolbar = (Toolbar) findViewById(R.id.home_topbar);
        assert mToolbar != null;
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);


        mDrawer = MenuDrawer.attach(mActivity, MenuDrawer.Type.OVERLAY, Position.LEFT);
        mDrawer.setContentView(R.layout.activity_home);     // View to animate
        mDrawer.setMenuView(R.layout.menu_dashboard);       // Menu view


        // menu width as function of the screen width
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int widthLimit = Math.round(getResources().getDimension(R.dimen.menu_width_limit));

        if(Math.round(screenWidth / 2.2f) > widthLimit)
            mDrawer.setMenuSize(Math.round(screenWidth / 2.2f));
        else
            mDrawer.setMenuSize(Math.round(screenWidth * 0.6f));
        //end menu width as function of the screen width

        mDrawer.setTouchBezelSize(screenWidth / 32);
        setupDrawer();



        connectView = (TextView) findViewById(R.id.home_topbar_right_text);
        assert connectView != null;
        connectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineMode = false;
                if (!mConnectionManager.isConnected()) {
                    mConnectionManager.shouldReconnect = true;
                    if (mBleWrapper.isBtEnabled()) {
                        mConnectionManager.setScanning(true);
                        addScanningTimeout();
                        mBleWrapper.startScanning();
                        invalidateMenu();

                    } else {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                } else {
                    mConnectionManager.shouldReconnect = false;
                    mConnectionManager.mAutoReconnect = false;
                    mConnectionManager.getBleWrapper().stopScanning();
                    mConnectionManager.getBleWrapper().disconnect();
                    mConnectionManager.getBleWrapper().close();
                }
            }
        }); // end Click Listener

        hiddenOverlay = findViewById(R.id.home_hidden_overlay);
        hiddenOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }); // end Click Listener

        // ImageView (Life Driving Beat)
        cuore_pulsante = (ImageView) findViewById(R.id.home_heartbeat);

        // Rssi TextView
        mRssiView = (TextView) findViewById(R.id.home_rssi_value);

        //  Set PageIndicator
        mPager = (EViewPager) findViewById(R.id.home_viewpager);


        //  Set ImageView
        drawerView = (ImageView) findViewById(R.id.home_topbar_left_btn);
        drawerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.toggleMenu();
            }
        });

        mFragManager = getSupportFragmentManager();
        ViewPagerAdapterMain adapter = new ViewPagerAdapterMain(mActivity, mFragManager);
        mPager.setAdapter(adapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.home_viewpager_indicator);
        assert mIndicator != null;
        mIndicator.setViewPager(mPager);
        mPager.setOffscreenPageLimit(3);

        //  RSSI Class
        mRSSI = new RssiAverager();

        //  Timer for reconnect
        mTimerTask = new ReconnectTimerTask();
        mTimer = new Timer();


        //  Handler for main thread
        handler = new Handler();

        mBleWrapper = mConnectionManager.getBleWrapper();
        mParser = mConnectionManager.getCommParser();

        if (mBleWrapper.isBtEnabled()) {
            mConnectionManager.setScanning(true);
            addScanningTimeout();
            mBleWrapper.startScanning();
        } else {
            // Ask for bluetooth enabling
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        // background loop: posts a dashboard update to the main thread every 50ms until the activity is destroyed
        Thread hbThread = new Thread(new Runnable() {
            @Override
            public void run() {

                beat = new HeartBeat();
                while (!isDestroyed()) {
                    // force execution to main thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            mConnectionManager.demoActive = Help.getSharedPrefs(mActivity).getBoolean("demoActive", true);

                            if (mConnectionManager.isConnected()) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        connectView.setText("Disconnect");
                                    }
                                });
                                mConnectionManager.demoActive = false;
                                Help.getSharedPrefs(mActivity).edit().putBoolean("demoActive", false).putBoolean("bikeConnected", true).apply();
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        connectView.setText("Connect");
                                    }
                                });
                                Help.getSharedPrefs(mActivity).edit().putBoolean("bikeConnected", false).apply();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    invalidateMenu();
                                }
                            });

                            if ((mConnectionManager.isConnected() || mConnectionManager.demoActive) && FragmentMain_1.rootView != null && FragmentMain_3.mView != null) {

                                int selectedUnit = Help.getSharedPrefs(mActivity).getInt("selectedUnit", 0);
                                // Request data

                                if (mTasker % 20 == 0) {

                                    if (mConnectionManager.isConnected())
                                        mParser.vehicleInfoRequest();

                                    if (mConnectionManager.demoActive) {
                                        if (selectedUnit == 0)
                                            mConnectionManager.currentStatus.avgConsumptionUnit = '\0';
                                        else
                                            mConnectionManager.currentStatus.avgConsumptionUnit = '\u0003';
                                        mConnectionManager.currentStatus.avgConsumption = 7.8f;
                                    }

                                    FragmentMain_1.batteryEnergyValue.setText(String.format(Locale.getDefault(), "%.1f %s", mConnectionManager.currentStatus.avgConsumption, Help.getConsumptionUnit(mConnectionManager.currentStatus.avgConsumptionUnit)));
                                }


                                if (deviceConnected && ((mTasker + 51) % 50) == 0)  // every 2.5sec.
                                    mParser.getDTCList();

                                deviceConnected_old = deviceConnected;

                                if (!mConnectionManager.demoActive) {
                                    FragmentMain_1.batteryCurrentValue.setText(String.format(Locale.getDefault(), "%.1f A", mConnectionManager.currentStatus.bPackI));

                                    if (mConnectionManager.currentStatus.bPackI < 0)
                                        FragmentMain_1.batteryCurrentValue.setText(String.format(Locale.getDefault(), "%.1f A", -1 * mConnectionManager.currentStatus.bPackI));
                                    else
                                        FragmentMain_1.batteryCurrentValue.setText(String.format(Locale.getDefault(), "%.1f A", mConnectionManager.currentStatus.bPackI));

                                    oldBPackI = mConnectionManager.currentStatus.bPackI;

                                    FragmentMain_1.reDraw();
                                }

                                if (mConnectionManager.demoActive) {
                                    mConnectionManager.currentStatus.soc = 69;
                                    mConnectionManager.currentStatus.range = 124;
                                }

                                // Change charging view
                                if (mConnectionManager.currentStatus.state == 100) {

                                    if (FragmentMain_3.mChargingImage.getAnimation() == null) {
                                        FragmentMain_3.mChargingImage.setImageResource(R.drawable.img_charge_highlight);
                                        RotateAnimation r = new RotateAnimation(0, -360, RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);
                                        r.setRepeatCount(Animation.INFINITE);
                                        r.setInterpolator(new LinearInterpolator());
                                        r.setDuration(2000);
                                        FragmentMain_3.mChargingImage.setAnimation(r);
                                        FragmentMain_3.mChargingImage.animate();
                                    }

                                    int chgPwr = 0;
                                    if (mConnectionManager.currentStatus.subState == 101)
                                        chgPwr = (int) (mConnectionManager.currentStatus.cMAINSV * (1.0 * mConnectionManager.currentStatus.cMAINSC));
                                    else if (mConnectionManager.currentStatus.subState == 104)
                                        chgPwr = (int) ((mConnectionManager.currentStatus.bPackV * 0.94) * mConnectionManager.currentStatus.bPackI);

                                    if (oldChgPwr != chgPwr) {
                                        float chgPwrPercent = (float) chgPwr / 1000.0f;
                                        Help.d("chgPwr = " + chgPwr);
                                        Help.d("chgPwr% = " + chgPwrPercent);
                                        if (mConnectionManager.currentStatus.subState == 101)
                                            FragmentMain_3.mChargePowerValue.setText(String.format(Locale.getDefault(), "Charge power: %.1f kW", chgPwrPercent));
                                        else if (mConnectionManager.currentStatus.subState == 104)
                                            FragmentMain_3.mChargePowerValue.setText(String.format(Locale.getDefault(), "Charge power: %.1f kW", chgPwrPercent));

                                        FragmentMain_3.mChargeLevel.setText(String.format(Locale.getDefault(), "%d", mConnectionManager.currentStatus.soc));

                                        oldChgPwr = (float) chgPwr;
                                    }
                                } else {
                                    FragmentMain_3.mChargePowerValue.setText("Charge power: -- kW");
                                    FragmentMain_3.mChargingImage.clearAnimation();
                                    FragmentMain_3.mChargingImage.setImageResource(R.drawable.img_charge);
                                    FragmentMain_3.mChargeLevel.setText(String.format(Locale.getDefault(), "%d", mConnectionManager.currentStatus.soc));
                                }

                                // Heartbeat
                                cuore_pulsante.setAlpha((float) beat.getSample(hbCounter));
                                hbCounter += 15;
                                hbCounter = hbCounter % beat.getSize();

                                // every 0.5 sec.
                                if ((mTasker % 10) == 0) {

                                    // Arrange batteryLevel ImageView
                                    if (mConnectionManager.currentStatus != null && FragmentMain_1.batteryLevel != null) {
                                        // We scale the soc (0-100) for an image from 0 to 63...

                                        float mBatteryCharge = mConnectionManager.currentStatus.soc * 63 / 100;

                                            if (mBatteryCharge <= 63 && mBatteryCharge >= 0) {
                                                String imageName = "img_battery_" + Math.round(mBatteryCharge);
                                                if (Math.round(mBatteryCharge) < 10)
                                                    imageName = "img_battery_0" + Math.round(mBatteryCharge);

                                                FragmentMain_1.batteryLevel.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));
                                            }

                                        // Arrange batteryLevel TextView
                                        FragmentMain_1.batteryLevelValue.setText(String.format(Locale.getDefault(), "%d%%", mConnectionManager.currentStatus.soc));
                                        switch (selectedUnit) {
                                            default:
                                                FragmentMain_1.batteryRangeValue.setText(String.format(Locale.getDefault(), "%d %s", mConnectionManager.currentStatus.range, getString(R.string.unit_metric_distance)));
                                                break;
                                            case 1:
                                                FragmentMain_1.batteryRangeValue.setText(String.format(Locale.getDefault(), "%d %s", Math.round(mConnectionManager.currentStatus.range * 0.621371192237), getString(R.string.unit_imperial_distance)));
                                                break;
                                        }

                                        invalidateMenu();

                                        if (mConnectionManager.currentStatus.state == 100) {
                                            mIndicator.setCurrentItem(2);
                                            mIndicator.setVisibility(View.INVISIBLE);
                                            mPager.setPagingEnabled(false);
                                        } else {
                                            mPager.setPagingEnabled(true);
                                            mIndicator.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (mConnectionManager.currentStatus != null && OdometerFragment.rpmIndicatorImage != null) {
                                        // Request odometer data
                                        if (mConnectionManager.isConnected())
                                            mParser.odometerInfoRequest();

                                        if (mConnectionManager.demoActive) {
                                            mConnectionManager.currentStatus.speed = 50;
                                            mConnectionManager.currentStatus.rpm = 4000;
                                            mConnectionManager.currentStatus.torque = 100;
                                            mConnectionManager.currentStatus.power = 75;
                                            mConnectionManager.currentStatus.totalOdometer = 0;
                                            mConnectionManager.currentStatus.partialOdometer = 0;
                                        }

                                        //  Set rpm indicator image
                                        float rpmImageIndex = mConnectionManager.currentStatus.rpm * 63 / 11000; // rpm / 11000 * nr imgs -> actual img
                                        String imageName = "img_battery_" + Math.round(rpmImageIndex);

                                        if (rpmImageIndex < 10) // float
                                            imageName = "img_battery_0" + Math.round(rpmImageIndex);

                                        OdometerFragment.rpmIndicatorImage.setImageResource(getResources().getIdentifier(imageName, "drawable", getPackageName()));

                                        switch (selectedUnit) {
                                            default:
                                                OdometerFragment.torqueValueView.setText(String.format(Locale.getDefault(), "%d %s", mConnectionManager.currentStatus.torque, getString(R.string.unit_metric_torque)));
                                                OdometerFragment.speedIndicatorView.setText(String.format(Locale.getDefault(), "%d %s", mConnectionManager.currentStatus.speed, getString(R.string.unit_metric_speed)));
                                                OdometerFragment.odometerTotalView.setText(String.format(Locale.getDefault(), "%.1f %s", mConnectionManager.currentStatus.totalOdometer, getString(R.string.unit_metric_distance)));
                                                OdometerFragment.odometerPartialView.setText(String.format(Locale.getDefault(), "%.1f %s", mConnectionManager.currentStatus.partialOdometer / 10f, getString(R.string.unit_metric_distance)));
                                                break;
                                            case 1:
                                                OdometerFragment.torqueValueView.setText(String.format(Locale.getDefault(), "%d %s", Math.round(mConnectionManager.currentStatus.torque * 0.737562149277), getString(R.string.unit_imperial_torque)));
                                                OdometerFragment.speedIndicatorView.setText(String.format(Locale.getDefault(), "%d %s", Math.round(mConnectionManager.currentStatus.speed * 0.621371192237), getString(R.string.unit_imperial_speed)));
                                                OdometerFragment.odometerTotalView.setText(String.format(Locale.getDefault(), "%.1f %s", mConnectionManager.currentStatus.totalOdometer * 0.621371192237, getString(R.string.unit_imperial_distance)));
                                                OdometerFragment.odometerPartialView.setText(String.format(Locale.getDefault(), "%.1f %s", mConnectionManager.currentStatus.partialOdometer * 0.621371192237 / 10f, getString(R.string.unit_imperial_distance)));
                                                break;
                                        }

                                        OdometerFragment.powerValueView.setText(String.format(Locale.getDefault(), "%d kW", mConnectionManager.currentStatus.power));
                                        OdometerFragment.speedIndicatorRpmView.setText(String.format(Locale.getDefault(), "%d rpm", mConnectionManager.currentStatus.rpm));

                                        // force redraw
                                        OdometerFragment.reDraw();
                                    }
                                } // end tasker % 10
                            } else {

                                // Reached when neither connected nor in demo mode,
                                // or when FragmentMain_1.rootView or FragmentMain_3.mView is null


                                if (FragmentMain_1.rootView != null && FragmentMain_3.mView != null && OdometerFragment.rootView != null) {
                                    int selectedUnit = Help.getSharedPrefs(mActivity).getInt("selectedUnit", 0);
                                    // Heartbeat
                                    cuore_pulsante.setAlpha(0.5f);

                                    // Disconnected!
                                    FragmentMain_1.batteryEnergyValue.setText(String.format(Locale.getDefault(), "%s %s", "--", Help.getConsumptionUnit(Const.CONSUMPTION_UNIT_KWH_100MI)));
                                    FragmentMain_1.batteryCurrentValue.setText(String.format(Locale.getDefault(), "%s A", "--"));

                                    // ChargingImage, powerImage
                                    FragmentMain_3.mChargePowerValue.setText("Charge power: -- kW");
                                    FragmentMain_3.mChargingImage.clearAnimation();
                                    FragmentMain_3.mChargingImage.setImageResource(R.drawable.img_charge);
                                    FragmentMain_3.mChargeLevel.setText(String.format(Locale.getDefault(), "%s", "--"));

                                    // batteryLevel, range
                                    FragmentMain_1.batteryLevelValue.setText(String.format(Locale.getDefault(), "%s%%", "--"));

                                    switch (selectedUnit) {
                                        default:
                                            FragmentMain_1.batteryRangeValue.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_metric_distance)));
                                            break;
                                        case 1:
                                            FragmentMain_1.batteryRangeValue.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_imperial_distance)));
                                            break;
                                    }

                                    switch (selectedUnit) {
                                        default:
                                            OdometerFragment.torqueValueView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_metric_torque)));
                                            OdometerFragment.speedIndicatorView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_metric_speed)));
                                            OdometerFragment.odometerTotalView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_metric_distance)));
                                            OdometerFragment.odometerPartialView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_metric_distance)));
                                            break;
                                        case 1:
                                            OdometerFragment.torqueValueView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_imperial_torque)));
                                            OdometerFragment.speedIndicatorView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_imperial_speed)));
                                            OdometerFragment.odometerTotalView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_imperial_distance)));
                                            OdometerFragment.odometerPartialView.setText(String.format(Locale.getDefault(), "%s %s", "--", getString(R.string.unit_imperial_distance)));
                                            break;
                                    }
                                    OdometerFragment.powerValueView.setText(String.format(Locale.getDefault(), "%s kW", "--"));
                                    OdometerFragment.speedIndicatorRpmView.setText(String.format(Locale.getDefault(), "%s rpm", "--"));

                                    OdometerFragment.reDraw();
                                }
                            } // end if connection

                            // Resetting counter
                            if (mTasker >= 199) {
                                mTasker = 0;
                            } else {
                                mTasker++;
                            }
                        }
                    });
                    try {
                    /*
                    This sleep regulates the cycle frequency
                     */
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } // end while
            }
        });
        hbThread.start(); // end Thread Hb Thread //


    } // end onCreate


    public void autoReconnect(boolean repeat) {
        if (repeat) {
            if (!mTimerRunning) {
                try {
                    mTimer.schedule(mTimerTask, DEVICE_RECONNECT_TIME_INTERVAL, DEVICE_RECONNECT_TIME_INTERVAL);
                } catch (Exception e) { // Timer already cancelled
                    Log.d(TAG, "Timer Canceled");
                }
            }
            mTimerRunning = true;
        } else {
            if (mTimerRunning) {
                mTimer.cancel();
                mTimer = new Timer();
                mTimerTask = new ReconnectTimerTask();
                mTimerRunning = false;
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    //user accepted the enable request
                    mConnectionManager.setScanning(true);
                    addScanningTimeout();
                    mBleWrapper.startScanning();
                }
        }
    }

    @UiThread
    public void invalidateMenu() {
        if (FragmentMain_1.rootView != null) {
            mRSSI.getRssi();

            if (mConnectionManager.isScanning()) {
                FragmentMain_1.veichleStatusValue.setText("SEARCHING...");
                FragmentMain_1.veichleStatusValue.setTextColor(getResources().getColor(R.color.fluo_green));
                FragmentMain_1.veichleStatusIcon.setImageResource(R.drawable.ico_moto_green);
            } else if (mConnectionManager.demoActive) {
                FragmentMain_1.veichleStatusValue.setText("Demo");
                FragmentMain_1.veichleStatusValue.setTextColor(getResources().getColor(R.color.fluo_green));
                FragmentMain_1.veichleStatusIcon.setImageResource(R.drawable.ico_moto_green);
            } else {
                if (mConnectionManager.isConnected()) {
                    if (mConnectionManager.currentStatus != null) {
                        FragmentMain_1.setVehicleState(mConnectionManager.currentStatus.state);
                        FragmentMain_1.reDraw();
                    }
                    FragmentMain_1.veichleStatusValue.setTextColor(getResources().getColor(R.color.fluo_green));
                    FragmentMain_1.veichleStatusIcon.setImageResource(R.drawable.ico_moto_green);
                    FragmentMain_1.setVehicleState(mConnectionManager.currentStatus.state);
                    FragmentMain_1.reDraw();
                } else {
                    FragmentMain_1.veichleStatusValue.setText("NOT CONNECTED");
                    FragmentMain_1.veichleStatusValue.setTextColor(getResources().getColor(R.color.light_red));
                    FragmentMain_1.veichleStatusIcon.setImageResource(R.drawable.ico_moto_light_red);
                }
            }
        }
    }

    private void addScanningTimeout() {
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (mBleWrapper != null) {
                    mBleWrapper.stopScanning();
                    mConnectionManager.setScanning(false);
                }

            }
        };
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(timeout, SCANNING_TIMEOUT);
    }


    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mConnReceiver,
                new IntentFilter(Const.CONN_FILTER));

        oldChgPwr = 0.0f;
        oldBPackI = 0.0f;
        SharedPreferences prefs = Help.getSharedPrefs(mActivity);
        MAC = prefs.getString("SETTINGS_DEVICE", "");
        offlineMode = prefs.getBoolean("SETTINGS_MODE", false);
        invalidateMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mConnReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void setupDrawer() {
        LinearLayout dashContainer = (LinearLayout) findViewById(R.id.dash_container);
        LinearLayout mapsPContainer = (LinearLayout) findViewById(R.id.maps_container);
        LinearLayout diagnosticContainer = (LinearLayout) findViewById(R.id.diagnostic_container);
        LinearLayout settingsContainer = (LinearLayout) findViewById(R.id.settings_container);
        LinearLayout hornContainer = (LinearLayout) findViewById(R.id.horn_container);
        LinearLayout findMEContainer = (LinearLayout) findViewById(R.id.findme_container);
        LinearLayout newsContainer = (LinearLayout) findViewById(R.id.news_container);

        assert dashContainer != null && mapsPContainer != null && diagnosticContainer != null && settingsContainer != null && hornContainer != null && findMEContainer != null && newsContainer != null;
        dashContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(0, true);
                mDrawer.closeMenu();
            }
        });

        mapsPContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastFragmentAdded = new CPFragment();
                mFragManager.beginTransaction().replace(R.id.home_container, lastFragmentAdded).addToBackStack("mFrag").commit();
                mDrawer.closeMenu();
                mDrawer.setTouchBezelSize(0);
            }
        });

        diagnosticContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastFragmentAdded = new FragmentDiag_1();
                mFragManager.beginTransaction().replace(R.id.home_container, lastFragmentAdded).addToBackStack("mFrag").commit();
                mDrawer.closeMenu();
                mDrawer.setTouchBezelSize(0);
            }
        });

        settingsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastFragmentAdded = new ConfigFragment();
                mFragManager.beginTransaction().replace(R.id.home_container, lastFragmentAdded).addToBackStack("mFrag").commit();
                mDrawer.closeMenu();
                mDrawer.setTouchBezelSize(0);
            }
        });

        hornContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("Warning");
                builder.setMessage("Are you sure that you want to honk the horn?");
                builder.setPositiveButton("Honk!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                        mParser.setHornPulse();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });


        findMEContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lastFragmentAdded = new FindMyQuaretixFragment();
                mFragManager.beginTransaction().replace(R.id.home_container, lastFragmentAdded).addToBackStack("mFrag").commit();
                mDrawer.closeMenu();
                mDrawer.setTouchBezelSize(0);
            }
        });

        newsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, NewsList.class);
                startActivity(intent);
            }
        });

    } // end setupDrawer()


    @Override
    public void onBackPressed() {
        if (!cpDetailsOpen) {
            super.onBackPressed();
            if (lastFragmentAdded != null) {
                mFragManager.beginTransaction().remove(lastFragmentAdded).commit();
                lastFragmentAdded = null;

                DisplayMetrics dm = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                mDrawer.setTouchBezelSize(screenWidth / 32);
            }
        } else {
            CPDetailsFragment.removeCPDetails();
        }
    }

    private void updateRssiView(int rssi) {
        if (mConnectionManager.demoActive)
            mRssiView.setText("0.0");
        else
            mRssiView.setText(String.format(Locale.getDefault(), "%d", rssi));
    }

    private void newDtcReceived(byte baseIdx, int dtc1, int dtc2) {

        if (baseIdx == 0 || baseIdx == -1) {
            for (int i = 0; i < FragmentDiag_1.DTC_TABLE_DIM; i++) {
                if (FragmentDiag_1.dTC_List != null) {
                    FragmentDiag_1.dTC_List[i] = 0;
                    FragmentDiag_1.dtc_last_idx = 0;
                }
            }
        }

        if (baseIdx != -1 && baseIdx != -2) {
            if ((FragmentDiag_1.dtc_last_idx + 2) < FragmentDiag_1.DTC_TABLE_DIM && FragmentDiag_1.dTC_List != null) {
                FragmentDiag_1.dTC_List[FragmentDiag_1.dtc_last_idx] = dtc1;
                FragmentDiag_1.dTC_List[FragmentDiag_1.dtc_last_idx + 1] = dtc2;
                FragmentDiag_1.dtc_last_idx += 2;
            }
        } else {
            if (FragmentDiag_1.dTC_List != null && (FragmentDiag_1.dtc_last_idx + 2) < FragmentDiag_1.DTC_TABLE_DIM) {
                FragmentDiag_1.dTC_List[FragmentDiag_1.dtc_last_idx] = dtc1;
                FragmentDiag_1.dtc_last_idx++;

                if (dtc2 > 0) {
                    FragmentDiag_1.dTC_List[FragmentDiag_1.dtc_last_idx] = dtc2;
                    FragmentDiag_1.dtc_last_idx++;
                }

                FragmentDiag_1.dtc_last_idx = 0;

                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            FragmentDiag_1.updateListData();
                            FragmentDiag_1.updateDiagnosticOverlay();
                        } //public void run() {
                    });

                } catch (Exception ex) {
                    Help.i("---", "Exception in thread");
                    ex.printStackTrace();
                } //})
            }
        }
    }

    private void chgPwrLimitReceived(int chgPwrLimit) {
        FragmentMain_3.chgPowerLimit = chgPwrLimit;
        FragmentMain_3.initChgPowerLimit();
    }

    private void connectionRejected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.ConnRejected)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mConnectionManager.getBleWrapper().isConnected()) {
                            mConnectionManager.getBleWrapper().disconnect();
                            mConnectionManager.getBleWrapper().close();
                        }
                        mConnectionManager.mAutoReconnect = false;
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //  Periodic Reconnect TimerTask
    class ReconnectTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MAC != "" && MAC != "No Device Selected") {
                    }
                }
            }); //run
        } //run
    } //ReconnectTimerTask

    private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            switch (message) {
                case "invalidateMenu":
                    invalidateMenu();
                    break;
                case "autoReconnect":
                    autoReconnect(intent.getBooleanExtra("autoReconnect", false));
                    break;
                case "newRssiAvailable":
                    updateRssiView(intent.getIntExtra("rssi", 0));
                    break;
                case "connectionRejected":
                    connectionRejected();
                    break;
                case "chgPwrLimitReceived":
                    chgPwrLimitReceived(intent.getIntExtra("chgPwrLimit", 0));
                    break;
                case "newDtcReceived":
                    byte baseIdx = intent.getByteExtra("baseIdx", (byte) 0);
                    int dtc1 = intent.getIntExtra("dtc1", 0);
                    int dtc2 = intent.getIntExtra("dtc2", 0);
                    newDtcReceived(baseIdx, dtc1, dtc2);
                    break;
            }
        }
    };
}
