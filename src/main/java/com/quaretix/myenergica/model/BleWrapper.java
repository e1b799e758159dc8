package com.quaretix.myenergica.model;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.interfaces.BleWrapperUiCallbacks;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's wrapper around Android's Bluetooth LE API: scanning, one GATT link, service and
 * characteristic lookup, notifications, writes and the link's RSSI. Everything it learns goes to
 * the BleWrapperUiCallbacks given to the constructor.
 */
public class BleWrapper {

    // The link's RSSI is read this often while connected
    private static final long RSSI_UPDATE_TIME_INTERVAL = 1000;

    private Context mParent;
    private BleWrapperUiCallbacks mUiCallback;
    private BluetoothManager mBluetoothManager = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothDevice = null;
    private BluetoothGatt mBluetoothGatt = null;
    private volatile boolean mConnected = false;
    private Handler mTimerHandler = new Handler(Looper.getMainLooper());

    public BleWrapper(Context parent, BleWrapperUiCallbacks callback) {
        mParent = parent;
        mUiCallback = callback;
    }

    /** Gets the Bluetooth manager and adapter. False when the device has no Bluetooth. */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mParent.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Help.e("BleWrapper: no BluetoothManager");
                return false;
            }
        }
        if (mBluetoothAdapter == null)
            mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Help.e("BleWrapper: no BluetoothAdapter");
            return false;
        }
        return true;
    }

    public boolean isBtEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void startScanning() {
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.startLeScan(mDeviceFoundCallback);
    }

    public void stopScanning() {
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mDeviceFoundCallback);
    }

    /**
     * Opens a GATT link to the device with this address. When the link to that device is already
     * up, nothing is done; when its GATT is open but the link is down, the GATT reconnects.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null)
            return false;

        if (mBluetoothGatt != null && mBluetoothDevice != null
                && mBluetoothDevice.getAddress().equals(address)) {
            if (mConnected)
                return true;
            return mBluetoothGatt.connect();
        }

        mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
        if (mBluetoothDevice == null)
            return false;
        mBluetoothGatt = mBluetoothDevice.connectGatt(mParent, false, mBleCallback);
        return mBluetoothGatt != null;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The link's end is reported to uiDeviceDisconnected. */
    public void disconnect() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.disconnect();
    }

    /** Releases the GATT. Nothing more is reported for it. */
    public void close() {
        stopMonitoringRssi();
        mConnected = false;
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    public BluetoothAdapter getAdapter() {
        return mBluetoothAdapter;
    }

    public BluetoothDevice getDevice() {
        return mBluetoothDevice;
    }

    /** The services found are reported to uiAvailableServices. */
    public void startServicesDiscovery() {
        if (mBluetoothGatt != null)
            mBluetoothGatt.discoverServices();
    }

    public void getCharacteristicsForService(BluetoothGattService service) {
        if (service == null)
            return;
        mUiCallback.uiCharacteristicForService(mBluetoothGatt, mBluetoothDevice, service,
                service.getCharacteristics());
    }

    /**
     * Turns notifications of the characteristic on or off, locally and, when the characteristic
     * has the client configuration descriptor, on the device.
     */
    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        if (mBluetoothGatt == null || ch == null)
            return;

        if (!mBluetoothGatt.setCharacteristicNotification(ch, enabled))
            Help.e("BleWrapper: setting notification failed for " + ch.getUuid());

        BluetoothGattDescriptor descriptor = ch.getDescriptor(BleDefinedUUIDs.Descriptor.CHAR_CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * The result is reported to uiSuccessfulWrite or uiFailedWrite. Synchronized because the
     * frames come from the main thread and from timer threads, and the value lives in the
     * characteristic until the write is issued.
     */
    public synchronized void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] dataToWrite) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || ch == null)
            return;

        ch.setValue(dataToWrite);
        if (!mBluetoothGatt.writeCharacteristic(ch))
            Help.e("BleWrapper: write not started for " + ch.getUuid());
    }

    /* Reads the RSSI every RSSI_UPDATE_TIME_INTERVAL ms while the link is up */
    private Runnable mRssiRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothGatt == null || !mConnected)
                return;
            mBluetoothGatt.readRemoteRssi();
            mTimerHandler.postDelayed(this, RSSI_UPDATE_TIME_INTERVAL);
        }
    };

    private void startMonitoringRssi() {
        mTimerHandler.removeCallbacks(mRssiRunnable);
        mTimerHandler.postDelayed(mRssiRunnable, RSSI_UPDATE_TIME_INTERVAL);
    }

    private void stopMonitoringRssi() {
        mTimerHandler.removeCallbacks(mRssiRunnable);
    }

    private BluetoothAdapter.LeScanCallback mDeviceFoundCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            mUiCallback.uiDeviceFound(device, rssi, scanRecord);
        }
    };

    /* On a phone these run on a Bluetooth binder thread */
    private BluetoothGattCallback mBleCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mConnected = true;
                Help.d("BleWrapper: connected to " + mBluetoothDevice.getAddress());
                mUiCallback.uiDeviceConnected(gatt, mBluetoothDevice);
                startMonitoringRssi();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mConnected = false;
                stopMonitoringRssi();
                Help.d("BleWrapper: disconnected from " + mBluetoothDevice.getAddress());
                mUiCallback.uiDeviceDisconnected(gatt, mBluetoothDevice);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                mUiCallback.uiAvailableServices(gatt, mBluetoothDevice, gatt.getServices());
            else
                Help.e("BleWrapper: service discovery failed, status " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] rawValue = characteristic.getValue();
            String strValue = characteristic.getStringValue(0);
            int intValue = (rawValue != null && rawValue.length > 0) ? rawValue[0] & 0xFF : 0;
            String timestamp = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());

            mUiCallback.uiNewValueForCharacteristic(gatt, mBluetoothDevice, characteristic.getService(),
                    characteristic, strValue, intValue, rawValue, timestamp);
            mUiCallback.uiGotNotification(gatt, mBluetoothDevice, characteristic.getService(), characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                mUiCallback.uiSuccessfulWrite(gatt, mBluetoothDevice, characteristic.getService(),
                        characteristic, "Writing to " + characteristic.getUuid() + " succeeded");
            else
                mUiCallback.uiFailedWrite(gatt, mBluetoothDevice, characteristic.getService(),
                        characteristic, "Writing to " + characteristic.getUuid() + " failed, status " + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS)
                mUiCallback.uiNewRssiAvailable(gatt, mBluetoothDevice, rssi);
        }
    };
}
