package com.quaretix.myenergica;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.quaretix.myenergica.model.BleDefinedUUIDs;
import com.quaretix.myenergica.services.ConnectionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The bike's Bluetooth unit, played with Robolectric's Bluetooth shadows: it shows up in the
 * app's scan, offers the service with its two characteristics, sends frames as notifications and
 * records every frame that the app writes.
 */
public class Bike {
    public static final String ADDRESS = "0A:1B:2C:3D:4E:5F";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
    public final List<byte[]> written = Collections.synchronizedList(new ArrayList<byte[]>());
    private final BluetoothGattCharacteristic writeChar = new BluetoothGattCharacteristic(
            BleDefinedUUIDs.Characteristic.QUARETIX_WRITE,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final BluetoothGattCharacteristic notifyChar = new BluetoothGattCharacteristic(
            BleDefinedUUIDs.Characteristic.QUARETIX_NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    public BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public Bike() {
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /** Bluetooth is on before the app starts. */
    public static Bike poweredOn() {
        Bike bike = new Bike();
        shadowOf(bike.adapter).setEnabled(true);
        return bike;
    }

    /** The unit answers the app's scan; the app connects and discovers the service. */
    public void appear() {
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        BluetoothGattService service = new BluetoothGattService(ConnectionManager.QuaretixServiceUUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(writeChar);
        service.addCharacteristic(notifyChar);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyChar);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Recorder());
        shadowOf(gatt).notifyConnection(ADDRESS);
    }

    /** Finds the app, answers its key and confirms the address. */
    public void connect() {
        appear();
        send(0x00, 0xFF, 0x78, 0x56, 0x34, 0x12, 0, 0, 0, 0);
        AppTestBase.later(20);
        send(0x01, 0xFF, 0x01, 0, 0x01, 0, 0x01, 0, 0, 0);
    }

    /** One frame from the unit, as a notification of its notify characteristic. */
    public void send(int... frame) {
        byte[] bytes = new byte[frame.length];
        for (int i = 0; i < frame.length; i++)
            bytes[i] = (byte) frame[i];
        notifyChar.setValue(bytes);
        app.onCharacteristicChanged(gatt, notifyChar, bytes);
    }

    /** The five frames of the vehicle status chain (0x02, index 0 to 3, then 0xFE). */
    public void sendStatus(int soc, int state, int subState, int mainsCurrent, int mainsVolts) {
        send(0x02, 0x00, soc, state, subState, 0x7C, 0x00, 0, 0, 0);
        send(0x02, 0x01, 78, 0, 0, 0, 0, 0, 0, 0);
        send(0x02, 0x02, 0, 0, 0xA0, 0x0F, 0x83, 0xFF, 0, 0);
        send(0x02, 0x03, 0, 0, 0, 0, mainsCurrent, 0, 0, 0);
        send(0x02, 0xFE, mainsVolts, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * The three GPS frames of a position north and east of the equator, each coordinate in
     * degrees, minutes and 1/10000 minutes.
     */
    public void sendPosition(int latDeg, int latMin, int latDeciMilli, int lonDeg, int lonMin, int lonDeciMilli) {
        send(0x1A, 0x00, 0, 0, (latDeciMilli & 0x3F) << 2, latDeciMilli >> 6, latMin | (latDeg & 3) << 6, latDeg >> 2);
        send(0x1A, 0x01, 1, 0, (lonDeciMilli & 0x3F) << 2, lonDeciMilli >> 6, lonMin | (lonDeg & 3) << 6, lonDeg >> 2);
        send(0x1A, 0xFE, 0, 0, 0, 0, 0, 0);
    }

    /** The frames written so far whose command byte (index 2) is the given one. */
    public List<byte[]> frames(int command) {
        List<byte[]> found = new ArrayList<byte[]>();
        synchronized (written) {
            for (byte[] frame : written)
                if ((frame[2] & 0xFF) == command)
                    found.add(frame);
        }
        return found;
    }

    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            written.add(c.getValue().clone());
            app.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
