/*
 * BleWrapper calls these for each Bluetooth LE event it handles. Most come straight from its GATT
 * callback, so implementers must move work onto the main thread themselves.
 */
package com.quaretix.myenergica.interfaces;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * What BleWrapper reports. On a phone the link, service, write, notification and RSSI reports
 * come on a Bluetooth binder thread; uiDeviceFound comes on the scan's thread.
 */
public interface BleWrapperUiCallbacks {
    /**
     * scanRecord holds the raw advertisement bytes as the scan delivered them.
     */
    public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    /**
     * Called when the link is up, before RSSI polling starts.
     */
    public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    /**
     * Only sent when service discovery succeeds; failures are just logged.
     */
    public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device,
            List<BluetoothGattService> services);

    /**
     * Sent from getCharacteristicsForService on the thread that called it.
     */
    public void uiCharacteristicForService(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, List<BluetoothGattCharacteristic> chars);

    public void uiCharacteristicsDetails(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

    public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic ch, String description);

    /**
     * strValue decodes the value from offset 0, and intValue is its first byte as 0..255, or 0
     * when the value is empty. For a first byte of 0xF0 that gives 240. The timestamp is local
     * time as HH:mm:ss.SSS, and uiGotNotification follows for the same change.
     */
    public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic ch, String strValue,
            int intValue, byte[] rawValue, String timestamp);

    public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device,
            BluetoothGattService service, BluetoothGattCharacteristic characteristic);

    /**
     * Sent about once a second while connected, and only after a successful read.
     */
    public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);
}
