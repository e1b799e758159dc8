/*
 * Drives one BLE session with a vehicle unit offering the Quaretix service and relays its data to
 * the UI over local broadcasts. A scan result or a disconnect goes to handleFoundDevice, which
 * connects. The BleWrapper callbacks then start service discovery, pick the write and notify
 * characteristics, and pass every notified value to CommParser. CommParser answers through the
 * CommParserCallbacks methods: a seed leads to a key write and then a MAC write, and a confirmed
 * connection saves the address and starts periodic requests. The MAC string, the characteristic
 * flags and deviceConnected are shared by both callback sets and decide which device is accepted
 * and what isConnected returns.
 */
package com.quaretix.myenergica.services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.quaretix.myenergica.helpers.CommParser;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.helpers.OCMApiManager;
import com.quaretix.myenergica.interfaces.BleWrapperUiCallbacks;
import com.quaretix.myenergica.interfaces.CommParserCallbacks;
import com.quaretix.myenergica.model.BleDefinedUUIDs;
import com.quaretix.myenergica.model.BleWrapper;
import com.quaretix.myenergica.model.Const;
import com.quaretix.myenergica.model.GpsData;
import com.quaretix.myenergica.model.RssiAverager;
import com.quaretix.myenergica.model.SecurityAccess;
import com.quaretix.myenergica.model.VehicleStatus;
import com.quaretix.myenergica.model.ocm.POI;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A single shared instance is created by init and read through getInstance; the BLE wrapper and
 * parser are static, so a second construction would replace the ones the first instance uses.
 */
public class ConnectionManager implements BleWrapperUiCallbacks,
		CommParserCallbacks {

	private Context mContext;
	private static BleWrapper mBleWrapper = null;
	private static CommParser mCommParser = null;
	private static ConnectionManager instance = null;
	/**
	 * Address of the target device. It starts from the saved preference, is set by
	 * handleFoundDevice and uiAvailableServices, and is matched with contains() against each
	 * callback's device address.
	 */
	public String MAC;

	private Handler mHandler;
	private LocalBroadcastManager mBroadcaster;

	public VehicleStatus currentStatus;
	private GpsData currentGpsData;

	/**
	 * When true, a disconnect leads straight to a new connect attempt instead of the teardown path
	 * in uiDeviceDisconnected.
	 */
	public boolean shouldReconnect = true;
	public static final UUID QuaretixServiceUUID = UUID
			.fromString("14839AC5-7D7F-415D-9A43-167340CF233A");
	private boolean deviceConnected = false;
	/**
	 * Guards startTimers and stopTimers so that each runs its body once per start/stop pair.
	 */
	private boolean timersRunning = false;

	public boolean demoActive;

	// Scanning
	private boolean isScanning = false;
	public boolean mAutoReconnect = false;
	/**
	 * Smooths RSSI samples from the target device before they are broadcast.
	 */
	private RssiAverager mRSSI;

	/**
	 * Both flags, plus deviceConnected, must be true for isConnected. They are set in
	 * uiCharacteristicForService and cleared only on the non-reconnecting disconnect path.
	 */
	private boolean writeCharacteristicsFound = false;
	private boolean notifyCharacteristicsFound = false;
	private BluetoothGattCharacteristic writeCharacteristic = null;
	private BluetoothGattCharacteristic notifyCharacteristic = null;

	// this timer will be used to send repeated messages on given intervals
	private Timer reqTimer0s75;
	private Timer reqTimer1s;
	private Timer reqTimer2s5;

	// Needed to store devices while scanning
	public ArrayList<String> mDevices = null;

	/**
	 * Loads the saved demo flag (default true) and device address (default empty). It then builds
	 * the BLE wrapper before the parser, because the parser is handed that wrapper, and calls
	 * initialize only once both exist.
	 */
	public ConnectionManager(Context ctx) {
		mContext = ctx;
		mHandler = new Handler();
		mDevices = new ArrayList<String>();
		mRSSI = new RssiAverager();
		mBroadcaster = LocalBroadcastManager.getInstance(mContext);

		demoActive = Help.getSharedPrefs(mContext).getBoolean("demoActive",
				true);
		MAC = Help.getSharedPrefs(mContext).getString("SETTINGS_DEVICE", "");

		currentStatus = new VehicleStatus();

		mBleWrapper = new BleWrapper(mContext, this);
		mCommParser = new CommParser(mContext, mBleWrapper, null, this);
		currentGpsData = CommParser._gpsData; // the parser's record, set before the first GPS frame

		reqTimer0s75 = new Timer();

		mBleWrapper.initialize();
	}

	/**
	 * Sends a Broadcast to the UI.
	 * 
	 * @param message
	 *            A message or an action.
	 * @param b
	 *            A bundle that can be null.
	 */
	public void sendMessage(String message, Bundle b) {
		// Every broadcast uses the same Const.CONN_FILTER action. Receivers tell messages apart by
		// the "message" extra, and the bundle's keys are merged in beside it.
		Intent i = new Intent(Const.CONN_FILTER);
		if (message != null) {
			i.putExtra("message", message);
		}
		if (b != null) {
			i.putExtras(b);
		}
		mBroadcaster.sendBroadcast(i);
	}

	/**
	 * Called on each connection confirmation. The TimerTask bodies call into CommParser from Timer
	 * threads, not from the main thread.
	 */
	private void startTimers() {
		if (!timersRunning) {
			// The timersRunning flag stops a second call on the same connection. The one-time
			// request goes to mHandler, on the main thread.
			timersRunning = true;
			reqTimer1s = new Timer();
			reqTimer2s5 = new Timer();
			
			//Request charging current limit one time
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mCommParser.getChargePowerLimit();
				}
			}, 750);

			// A delay of 0 sends the first vehicle and odometer requests at once; they then repeat
			// every 1000 ms until stopTimers cancels this Timer.
			reqTimer1s.schedule(new TimerTask() {
				@Override
				public void run() {
					mCommParser.vehicleInfoRequest();
					mCommParser.odometerInfoRequest();
				}
			}, 0, 1000);

			// The DTC list is requested from time zero and then every 2500 ms.
			reqTimer2s5.schedule(new TimerTask() {
				@Override
				public void run() {
					mCommParser.getDTCList();
				}
			}, 0, 2500);
		}
	}

	/**
	 * A cancelled java.util.Timer accepts no new tasks, so startTimers creates new ones for each
	 * connection.
	 */
	private void stopTimers() {
		if (timersRunning) {
			timersRunning = false;
			if (reqTimer0s75 != null)
				reqTimer0s75.cancel();
			if (reqTimer1s != null)
				reqTimer1s.cancel();
			if (reqTimer2s5 != null)
				reqTimer2s5.cancel();
		}
	}

	/**
	 * Must run before getInstance, which otherwise returns null. Later calls keep the first
	 * instance and ignore their Context.
	 */
	public static void init(Context ctx) {
		if (instance == null)
			instance = new ConnectionManager(ctx);
	}

	public static ConnectionManager getInstance() {
		return instance;
	}

	public BleWrapper getBleWrapper() {
		return mBleWrapper;
	}

	public CommParser getCommParser() {
		return mCommParser;
	}

	/**
	 * True only after a connection callback has set deviceConnected and both Quaretix
	 * characteristics have been found.
	 */
	public boolean isConnected() {
		return (deviceConnected && notifyCharacteristicsFound
				&& writeCharacteristicsFound);
	}

	public void setScanning(boolean s) {
		isScanning = s;
	}

	public boolean isScanning() {
		return isScanning;
	}

	/*
	 * ============= CALLBACKS Received from CommParser ================
	 */

	@Override
	public void onSeedReceived(Integer seed) {
		// Turns the seed into a four-byte key with SecurityAccess and writes it in a ten-byte
		// frame. Nothing is sent if the write characteristic or the adapter is missing.
		SecurityAccess securityAccess = new SecurityAccess(seed);

		byte[] sendBuffer = new byte[10];

		// Build the message to send to Quaretix
		sendBuffer[0] = (byte) 0x04; // length
		sendBuffer[1] = (byte) 0x11; // address
		sendBuffer[2] = (byte) 0x00; // address
		sendBuffer[3] = (byte) 0x00; // index
		sendBuffer[4] = securityAccess.getKeyByte(0); // key1
		sendBuffer[5] = securityAccess.getKeyByte(1); // key2
		sendBuffer[6] = securityAccess.getKeyByte(2); // key3
		sendBuffer[7] = securityAccess.getKeyByte(3); // key4
		sendBuffer[8] = 0x00; // crc byte 0
		sendBuffer[9] = 0x00; // crc byte 1

		// Send the message to BLE
		if (writeCharacteristic != null && mBleWrapper.getAdapter() != null) {
			mBleWrapper.writeDataToCharacteristic(writeCharacteristic,
					sendBuffer);
			// 15 ms later, authRunnable writes the device MAC in a second frame with index 0xFE.
			// It reuses writeCharacteristic, which was checked non-null here.
			mHandler.postDelayed(authRunnable, 15);
		}
	}

	/**
	 * Persisting MAC here means that later scan results in handleFoundDevice lead to a connect
	 * only for this address.
	 */
	@Override
	public void onConnectionConfirmed() {
		// Save the device MAC address for next usage
		Help.getSharedPrefs(mContext).edit()
				.putString("SETTINGS_DEVICE", MAC).apply();
		deviceConnected = true;
		// BLE confirmed the connection with Quaretix, start the Timers to send
		// repeated messages
		startTimers();
	}

	@Override
	public void onVehicleStatusReceived(VehicleStatus status) {
		// Stored for readers of the public currentStatus field. Until the first report it holds
		// the blank VehicleStatus made in the constructor.
		currentStatus = status;
	}

	@Override
	public void onNewDtcReceived(byte baseIdx, int dtc1, int dtc2) {
		// The DTC data reaches the UI as a "newDtcReceived" broadcast with the keys baseIdx, dtc1
		// and dtc2.
		Bundle bundle = new Bundle();
		bundle.putByte("baseIdx", baseIdx);
		bundle.putInt("dtc1", dtc1);
		bundle.putInt("dtc2", dtc2);
		sendMessage("newDtcReceived", bundle);
	}

	@Override
	public void onChgPwrLimitReceived(Integer chgPwrLimit) {
		Bundle bundle = new Bundle();
		bundle.putInt("chgPwrLimit", chgPwrLimit);
		sendMessage("chgPwrLimitReceived", bundle);
	}

	@Override
	public void onParseError(byte[] buffer) {

	}

	@Override
	public void onConnectionRejected() {
		sendMessage("connectionRejected", null);
	}

	@Override
	public void onSpeedRPMTorqueReceived(int speed, int rpm, int torque,
			float power) {

	}

	@Override
	public void onGPSDataReceived(GpsData gpsData) {
		currentGpsData = gpsData;
	}

	@Override
	public void onNearbyChargePointsRequested() {
		// When both converted coordinates are exactly 0, no request is made and the device gets no
		// count back. A failed request also sends nothing.
		if (currentGpsData.convertLat() == 0 && currentGpsData.convertLon() == 0)
			return;
		OCMApiManager.getApiService().getPOIs(Const.MAX_CPOINTS_PER_CALL,
				(float) currentGpsData.convertLat(),
				(float) currentGpsData.convertLon(), Const.CPOI_REQ_RANGE, Const.DISTANCE_UNIT,
				Help.getConnectors(), new Callback<List<POI>>() {
					@Override
					public void success(List<POI> pois, Response response) {
						// Send the number of nearby stations, capped at 255
						if (pois.size() > Const.MAX_CPOINTS_PER_CALL) {
							mCommParser.sendFoundStationsNumber(Const.MAX_CPOINTS_PER_CALL);
						} else {
							mCommParser.sendFoundStationsNumber(pois.size());
						}

					}

					@Override
					public void failure(RetrofitError retrofitError) {
					}
				});

	}

	@Override
	public void onChargePointsRequested() {
		// Uses whatever position currentGpsData holds, without the zero check made for the count
		// request; a failed request sends nothing to the device.
		OCMApiManager.getApiService().getPOIs(Const.MAX_CPOINTS_PER_CALL,
				(float) currentGpsData.convertLat(),
				(float) currentGpsData.convertLon(), Const.CPOI_REQ_RANGE, Const.DISTANCE_UNIT,
				Help.getConnectors(), new Callback<List<POI>>() {
					@Override
					public void success(List<POI> pois, Response response) {
						// Only the first five nearby stations are sent
						List<POI> list = new ArrayList<POI>();

						// With Const.CPOI_REQ_MAX_RES equal to n, a reply of more than n POIs is
						// trimmed to its first n in API order. An empty reply still reaches
						// handleFoundStations as an empty list.
						for (POI p : pois) {
							if (list.size() >= Const.CPOI_REQ_MAX_RES)
								break;
							list.add(p);
						}

						mCommParser.handleFoundStations(list);
					}

					@Override
					public void failure(RetrofitError retrofitError) {
					}
				});
	}

	/* ------------ UI -------------- */

	@Override
	public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
		// Scanning stops as soon as a link is up. The UI is told that auto-reconnect is off and to
		// refresh its menu, and then service discovery starts; its result arrives in
		// uiAvailableServices.
		isScanning = false;
		mBleWrapper.stopScanning();
		deviceConnected = true;
		Bundle bundle = new Bundle();
		bundle.putBoolean("autoReconnect", false);
		sendMessage("autoReconnect", bundle);
		sendMessage("invalidateMenu", null);
		mBleWrapper.startServicesDiscovery();
	}

	@Override
	public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
		// With shouldReconnect set, the flags, timers and wrapper are left as they are, and
		// handleFoundDevice tries the same device again, subject to the saved-address check.
		if (shouldReconnect) {
			handleFoundDevice(device);
		} else {
			// Full teardown: the flags are cleared so isConnected turns false, and stopTimers lets
			// a later confirmation start fresh timers.
			isScanning = false;
			deviceConnected = false;
			notifyCharacteristicsFound = false;
			writeCharacteristicsFound = false;
			stopTimers();
			mBleWrapper.close();
			sendMessage("invalidateMenu", null);
		}
	}

	@Override
	public void uiAvailableServices(BluetoothGatt gatt,
			BluetoothDevice device, List<BluetoothGattService> services) {
		boolean foundService = false;
		// Callbacks for any device whose address does not contain MAC are ignored. Only the first
		// service matching QuaretixServiceUUID is used.
		if (!device.getAddress().contains(MAC)) {
			Help.e("Error, wrong device returned from ServiceDiscovery");
			return;
		} else {
			for (BluetoothGattService s : services) {
				if (s.getUuid().compareTo(QuaretixServiceUUID) == 0) {
					mBleWrapper.getCharacteristicsForService(s);
					foundService = true;
					// MAC is replaced by the full address, so later contains() checks compare
					// against it. The characteristic list arrives in uiCharacteristicForService.
					MAC = device.getAddress();
					return;
				}
			}
			if (!foundService)
				Help.e("Error, Device doesn't support Quaretix Services");
		}
	}

	@Override
	public void uiCharacteristicForService(BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service,
			List<BluetoothGattCharacteristic> chars) {
		if (!device.getAddress().contains(MAC)) {
			Help.e("Error, wrong device returned from ServiceDiscovery");
			return;
		}

		// Each characteristic is checked against both UUIDs. The write one goes to CommParser for
		// its requests; notifications are enabled on the notify one, which
		// uiNewValueForCharacteristic later matches.
		for (BluetoothGattCharacteristic c : chars) {
			if (c.getUuid().compareTo(
					BleDefinedUUIDs.Characteristic.QUARETIX_WRITE) == 0) {
				writeCharacteristicsFound = true;
				writeCharacteristic = c;
				mCommParser.setWriteCharacteristic(writeCharacteristic);
			}

			if (c.getUuid().compareTo(
					BleDefinedUUIDs.Characteristic.QUARETIX_NOTIFY) == 0) {
				notifyCharacteristicsFound = true;
				notifyCharacteristic = c;
				mBleWrapper.setNotificationForCharacteristic(
						notifyCharacteristic, true);
			}
		}

		// deviceConnected may already be true from uiDeviceConnected; this keeps it true once both
		// characteristics exist.
		if (notifyCharacteristicsFound && writeCharacteristicsFound) {
			deviceConnected = true;
		}
	}

	@Override
	public void uiCharacteristicsDetails(BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic characteristic) {

	}

	@Override
	public void uiSuccessfulWrite(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic ch,
			String description) {

	}

	@Override
	public void uiFailedWrite(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic ch,
			String description) {

	}

	/**
	 * Only values from the notify characteristic go to CommParser.parseBuffer, and
	 * notifyCharacteristic must already have been set by uiCharacteristicForService when this
	 * runs.
	 */
	@Override
	public void uiNewValueForCharacteristic(BluetoothGatt gatt,
			BluetoothDevice device, BluetoothGattService service,
			BluetoothGattCharacteristic ch, String strValue, int intValue,
			byte[] rawValue, String timestamp) {

		// A value was sent from the Ble Device to the app
		if (ch.getUuid().compareTo(notifyCharacteristic.getUuid()) == 0) {
			// Parse the buffer
			mCommParser.parseBuffer(rawValue);
		}

	}

	@Override
	public void uiGotNotification(BluetoothGatt gatt, BluetoothDevice device,
			BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
		
	}
	
	@Override
	public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device,
			int rssi) {

		// Samples from other devices are dropped. Each accepted sample updates the average, and
		// the averaged value, not the raw one, is broadcast.
		if (device.getAddress().contains(MAC)) {
			mRSSI.addSample(rssi);
			Bundle bundle = new Bundle();
			bundle.putInt("rssi", mRSSI.getRssi());
			sendMessage("newRssiAvailable", bundle);
		}
	}

	@Override
	public void uiDeviceFound(
			final BluetoothDevice device, int rssi, byte[] scanRecord) {
		handleFoundDevice(device);
	}

	private void handleFoundDevice(final BluetoothDevice device) {

		// Reads the saved address fresh on each call, so the value stored by onConnectionConfirmed
		// takes effect on the next scan result. A device that matches neither case is ignored.
		String connectedDeviceMac = Help.getSharedPrefs(mContext).getString(
				"SETTINGS_DEVICE", "");

		// If no Mac is set in the Shared Preferences the app should connect to
		// the first available device
		if (connectedDeviceMac.equals("")) {
			MAC = device.getAddress();
			if (!mDevices.contains(device.getAddress()))
				mDevices.add(device.getAddress());
			// mDevices records, once each, every address for which a connect is attempted.
			mBleWrapper.connect(device.getAddress());
		} else if (connectedDeviceMac.equals(device.getAddress())) {
			MAC = device.getAddress();
			if (!mDevices.contains(device.getAddress()))
				mDevices.add(device.getAddress());
			mBleWrapper.connect(device.getAddress());
		}
	}

	// Sends the six bytes of the device MAC address after the key
	private Runnable authRunnable = new Runnable() {

		@Override
		public void run() {

			// This local MAC hides the field and comes from the wrapper's current device rather
			// than from the saved string.
			String MAC = mBleWrapper.getDevice().getAddress();
			byte[] bytes = new byte[6];

			// Reads a colon-separated address as six hex pairs: i steps through 0, 3, ..., 15, and
			// i/3 gives bytes 0 to 5. For example, the pair "9A" becomes (9 << 4) + 10 = 154,
			// which is byte 0x9A.
			for (int i = 0; i < 17; i += 3)
				bytes[i / 3] = (byte) ((Character.digit(MAC.charAt(i), 16) << 4) + Character
						.digit(MAC.charAt(i + 1), 16));

			byte[] sendBuffer = new byte[10];

			sendBuffer[0] = (byte) 0x04; // length
			sendBuffer[1] = (byte) 0x11; // address
			sendBuffer[2] = (byte) 0x00; // address
			sendBuffer[3] = (byte) 0xFE; // index
			sendBuffer[4] = bytes[0]; // mac byte 1
			sendBuffer[5] = bytes[1]; // mac byte 2
			sendBuffer[6] = bytes[2]; // mac byte 3
			sendBuffer[7] = bytes[3]; // mac byte 4
			sendBuffer[8] = bytes[4]; // mac byte 5
			sendBuffer[9] = bytes[5]; // mac byte 6

			// This runnable is only posted from onSeedReceived, after that method found
			// writeCharacteristic non-null.
			mBleWrapper.writeDataToCharacteristic(writeCharacteristic,
					sendBuffer);
		}
	};
}
