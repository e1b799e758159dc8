/*
 * Builds fixed 10-byte command frames, writes them to a BLE characteristic through a shared
 * BleWrapper, and decodes frames coming back from the vehicle. Decoded values go to a
 * CommParserCallbacks object, into SharedPreferences, or into a broadcast Intent. Outgoing frames
 * put the command ID in byte 2 and a frame marker in byte 3 (-1, i.e. 0xFF, except for station
 * frames). Incoming frames are routed by byte 0. Replies that span several frames (IDs 0x02, 0x04,
 * 0x19) use static expected-index counters, so frames must arrive in order. The wrapper,
 * characteristic, counters and GPS data are static and shared by every instance;
 * handleFoundStations reads the position that parseBuffer decoded from GPS frames.
 */
package com.quaretix.myenergica.helpers;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import com.quaretix.myenergica.interfaces.CommParserCallbacks;
import com.quaretix.myenergica.model.BleWrapper;
import com.quaretix.myenergica.model.Const;
import com.quaretix.myenergica.model.GpsData;
import com.quaretix.myenergica.model.VehicleStatus;
import com.quaretix.myenergica.model.ocm.POI;

import java.util.List;

public class CommParser{

	// --------------------------------------------------------------------------------------------------------
	// --- CLASS VARIABLES ------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------

	public static final int	NO_CHARACTERISTICS					= -1;
	/**
	 * Return codes of the send methods: OUT_OF_BOUNDS means the argument was rejected before
	 * anything was written, NO_CHARACTERISTICS means no connected write path, and OK means the
	 * frame was handed to the wrapper.
	 */
	public static final int	OUT_OF_BOUNDS							= -2;
	public static final int	OK													= 1;

	/**
	 * Sub-frame index expected next in an 0x02 reply, checked with a signed compare against
	 * rx_buffer[1]. It runs 0, 1, 2, 3 and then holds (byte) 0xFE, which is -2 as an int, so it
	 * matches the signed byte of a 0xFE frame.
	 */
	private static int				mVehicleStatusIdx				= 0;
	/**
	 * Expected sub-frame index for 0x04 replies. It is compared with rx_buffer[1] & 0xFF, so its
	 * second value is stored as 254 rather than -2.
	 */
	private static int				mVehicleStatusIdx2			= 0;
	/**
	 * Count of the next numbered DTC frame in an 0x19 reply. It starts at 0 and is reset by either
	 * end marker or by any error.
	 */
	private static int				mDtcIdx 								= 0;
	public static boolean			deviceRecognized 				= false;
	public static boolean			usrKeySts 							= false;
	/**
	 * Counts down on each 0x01 frame whose byte 2 is zero, and is reset to ADDRESSMATCHATTEMPS on
	 * a match. From 5, the fifth non-match in a row brings it to 0 and triggers rejection; every
	 * later non-match also rejects, because the test is <= 0.
	 */
	private static int				addressMatchAttemp			= 5;
	
	/**
	 * Time in milliseconds of the last nearby-charge-point request raised from a GPS frame; used
	 * to keep requests at least Const.CPOI_REQ_CD apart.
	 */
	public static long 							lastCPOIUpdate;
	
	public static final int ADDRESSMATCHATTEMPS = 5;

	/**
	 * Static, so setWrapper or setWriteCharacteristic on any instance changes the write path used
	 * by all instances.
	 */
	private static BleWrapper  mWrapper = null;
	private static BluetoothGattCharacteristic 	mWriteCharacteristic = null;

	/**
	 * A single status object filled piece by piece across frames. Callbacks receive this same
	 * reference each time.
	 */
	private VehicleStatus 						mVehicleStatus;

	/**
	 * Written by the 0x1A frames and read by handleFoundStations. Replaced by a fresh object every
	 * time a parser is constructed.
	 */
	public static GpsData 						_gpsData;

	/**
	 * Substituted for a null callback so that the parsing code can call callbacks without null
	 * checks.
	 */
	private static final  CommParserCallbacks 	NULL_CALLBACK = new CommParserCallbacks.Null();
	private CommParserCallbacks 				mCommParserCallback = null;
	
	/**
	 * Used to reach SharedPreferences and to send the GPS broadcast.
	 */
	private Context mParent = null; 

	// --------------------------------------------------------------------------------------------------------
	// --- PUBLIC METHODS -------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------

	public CommParser(Context        parent, 
			BleWrapper     CommWrapper, 
			BluetoothGattCharacteristic    WriteChar, 
			CommParserCallbacks 					callback){

		mParent 								= parent;

		mCommParserCallback 		= callback;
		if(mCommParserCallback == null)
			mCommParserCallback = NULL_CALLBACK;

		// Only the 0x02 counter is reset here; mVehicleStatusIdx2, mDtcIdx and the address-match
		// count keep their static values from earlier instances.
		mVehicleStatusIdx   = 0;
		mWrapper 		  	  	= CommWrapper;
		mWriteCharacteristic	= WriteChar;

		mVehicleStatus 			= new VehicleStatus();
		_gpsData 						= new GpsData();

	}
	
	public void setWrapper(BleWrapper commWrapper) {
		mWrapper = commWrapper;
	}
	
	public void setWriteCharacteristic(BluetoothGattCharacteristic writeChar) {
		mWriteCharacteristic = writeChar;
	}

	// VehicleStatus request ID 0x02
	public void vehicleInfoRequest(){
		// Byte 2 carries the command ID, byte 3 is 0xFF, and the payload bytes are zero. This
		// method returns void, so a frame that cannot be written is dropped without notice.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x02, -1, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		
		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		}
	}

	// VehicleOdometerRequest ID 0x04
	public void odometerInfoRequest(){
		// The reply arrives as 0x04 frames, which parseBuffer only stores; no callback reports
		// them.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x04, -1, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
		
		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		}
	}

	// SetPowerLimit ID 0x14
	public int setChargePowerLimit(byte stateOfChg){

		byte[] txBuffer = new byte[10];

		// Accepts 0 to 100 inclusive. For example, 80 is placed in byte 4 as 0x50.
		if(stateOfChg < 0 || stateOfChg > 100){
			return OUT_OF_BOUNDS;
		}

		txBuffer[0] = 0x04;
		txBuffer[1] = 0x11;

		txBuffer[2] = 0x14;
		txBuffer[3] = (byte) -1;

		txBuffer[4] = stateOfChg;
		txBuffer[5] = 0;
		txBuffer[6] = 0;
		txBuffer[7] = 0;
		txBuffer[8] = 0;
		txBuffer[9] = 0;

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// GetPowerLimit ID 0x15
	public int getChargePowerLimit(){

		Help.e("AIEIE BRAZOLF");
		Help.e("AIEIE BRAZOLF");
		Help.e("AIEIE BRAZOLF");

		// The limit comes back as an 0x15 frame, which parseBuffer passes to
		// onChgPwrLimitReceived.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x15, -1, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// SetTerminationSOC ID 0x16
	public int setChgTemination(){
		// No value is sent; byte 4 stays zero.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x16, -1, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// SetSpeedLimit ID 0x17
	public int setSpeedLimit(int speedLimit){
		byte[] txBuffer = new byte[10];

		// Accepts 20 to 255. The cast keeps the low 8 bits, so 200 is stored as the signed byte
		// -56 and goes out as 0xC8.
		if(speedLimit < 20 || speedLimit > 255 ){
			return OUT_OF_BOUNDS;
		}

		txBuffer[0] = 0x04;
		txBuffer[1] = 0x11;

		txBuffer[2] = 0x17;
		txBuffer[3] = (byte) -1;

		txBuffer[4] = (byte) speedLimit;
		txBuffer[5] = 0;
		txBuffer[6] = 0;
		txBuffer[7] = 0;
		txBuffer[8] = 0;
		txBuffer[9] = 0;

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// HornPulse ID 0x18
	public int setHornPulse(){
		// Byte 4 is 1 for this command; the other payload bytes are zero.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x18, -1, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// GetDTCList ID 0x19
	public int getDTCList(){
		// The list comes back as 0x19 frames and is reported two codes per frame through
		// onNewDtcReceived.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x19, -1, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// FoundStationsNumber ID 0x1B
	public int sendFoundStationsNumber(int stationsNumber){
		// Only the low 8 bits of stationsNumber are sent; for example, 300 becomes 0x2C.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x1B, -1, (byte) stationsNumber, 0x00, 0x00, 0x00, 0x00, 0x00};

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// SetResetTrip ID 0x1D
	public int setResetTrip(){
		// As with the horn command, byte 4 is fixed at 1.
		byte[] txBuffer = new byte[]{0x04, 0x11, 0x1D, -1, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00};

		if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
			mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);
		} else {
			return NO_CHARACTERISTICS;}

		return OK;
	}

	// NearbyStations ID 0x1C
	/*
P3		Number of Frame (0xFE = last frame)
P4		Station type
P5		bit 0:7   Distance from station (low)
P6		bit 0:7   Distance from station
P7		bit 0:6   Distance from station (high)
		bit 7     bit 14 of bearing
P8		bit 0:7   bearing bits 1:8
P9		reserved
	 */
	public void handleFoundStations(List<POI> poisFound){

		// An empty list returns before any frame is sent, so no 0xFE end frame goes out either.
		if(poisFound.size() == 0) return;

		int course, frame, stationType, distance;

		// Bike position
		Location bikeLocation = new Location("bikeLocation");

		// Uses the most recent position decoded from the 0x1A GPS frames.
		bikeLocation.setLatitude(_gpsData.convertLat());
		bikeLocation.setLongitude(_gpsData.convertLon());	

		//Fill POI if number is inferior than 5
		int emptyPOIs = Const.CPOI_REQ_MAX_RES - poisFound.size();
		// Pads the caller's list in place with empty POIs up to Const.CPOI_REQ_MAX_RES entries. If
		// the limit were 5 and 2 stations were found, 3 empty POIs would be added and 5 frames
		// sent. A list already at or above the limit is sent in full.
		if(emptyPOIs > 0){
			
			for(int i = 0; i < emptyPOIs; i++){
				poisFound.add(new POI()); //These POIs are empty 
			}

		}

		for(int i = 0; i < poisFound.size(); i++) {
			POI charging_station = poisFound.get(i);

			// Station type is 0 when there are no connections, 4 when Help.hasFastCharge finds
			// fast charging, and 2 otherwise.
			if (charging_station.getConnections() == null) {
				stationType = 0;
			} else {
				if (Help.hasFastCharge(charging_station.getConnections())) {
					stationType = 4;
				} else {
					stationType = 2;
				}
			}


			// POI position
			Location poiLocation = new Location("poiLocation");

			if (charging_station.getAddressInfo() != null) {

				poiLocation.setLatitude(charging_station.getAddressInfo().getLatitude());
				poiLocation.setLongitude(charging_station.getAddressInfo().getLongitude());

			} else {

				// With no address, the POI takes the bike position, so its distance is 0.
				poiLocation = bikeLocation;
				
			}
			
			//Calculate distance between bike and POI
		  distance = Math.round(bikeLocation.distanceTo(poiLocation));

			frame = i;

			// Frames carry their list index 0, 1, 2 and so on, except the last entry, which
			// carries 0xFE in its place.
			if(frame == poisFound.size() - 1){
				frame = 0xFE; //End of transmission
			} 

			course = Help.getBearing(bikeLocation.getLatitude(), bikeLocation.getLongitude(), poiLocation.getLatitude(), poiLocation.getLongitude());

			byte[] txBuffer = new byte[10];

			txBuffer[0] = 0x04;
			txBuffer[1] = 0x11;

			txBuffer[2] = 0x1C;
			txBuffer[3] = (byte) frame;

			txBuffer[4] = (byte) stationType;
			txBuffer[5] = (byte) (distance & 0xFF);
			txBuffer[6] = (byte) ((distance >> 8) & 0xFF);
			// Distance goes into bytes 5 to 7, little-endian, with 7 bits in the top byte (up to
			// 2^23 - 1). Byte 7's high bit takes bit 14 of course. For example, 70000 m (0x011170)
			// gives 0x70, 0x11, 0x01.
			txBuffer[7] = (byte) (((distance >> 16) & 0x7F) | ((course >> 7) & 0x80));

			// Byte 8 holds bits 1 to 8 of course, so bit 0 is dropped. For example, course 300
			// gives 300 >> 1 = 150, sent as 0x96.
			txBuffer[8] = (byte) ((course >> 1) & 0xFF);
			txBuffer[9] = 0;

			// If the link drops partway through the loop, the remaining frames are skipped without
			// notice.
			if(mWrapper != null && mWrapper.isConnected() && mWriteCharacteristic != null){
				Help.d("Sent position = " + i);
				Help.d("Sent frame = " + frame);

				try {
					// Blocks the calling thread for 10 ms before each write. An interrupt is
					// printed and the write still goes ahead.
					Thread.sleep(10);	//Sleep between sent messages to move all data
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				mWrapper.writeDataToCharacteristic(mWriteCharacteristic, txBuffer);

			}
		}

	}

	// --------------------------------------------------------------------------------------------------------
	// --- RECEIVED FRAMES ------------------------------------------------------------------------------------
	// --------------------------------------------------------------------------------------------------------

	public void parseBuffer(byte[] rx_buffer) {	

		// Byte 0 selects the message and byte 1 is a sub-frame index or the marker -1 (0xFF).
		// Buffers shorter than 2 bytes are ignored without calling onParseError.
		if(rx_buffer == null || rx_buffer.length < 2) return;

		switch(rx_buffer[0]){
			case 0x00:
				if(rx_buffer[1] == -1) {
					if(rx_buffer.length < 6) {
						mCommParserCallback.onParseError(rx_buffer);
						break;
					}
					// Seed, little endian in bytes 2..5
					int seed = ( ( rx_buffer[5] << 24 ) & 0xFF000000 ) |
									( ( rx_buffer[4] << 16 ) & 0xFF0000 ) |
									( ( rx_buffer[3] << 8 ) & 0xFF00 ) |
									( rx_buffer[2] & 0xFF );
					// The masks stop the sign extension of the lower bytes from spreading. For
					// example, bytes 2 to 5 of 0x78 0x56 0x34 0x12 give 0x12345678.
					mCommParserCallback.onSeedReceived(seed);
				} else {
					mCommParserCallback.onParseError(rx_buffer);
				}
				break;
			case 0x01:
				// Byte 6 is read below, so at least 7 bytes are needed.
				if(rx_buffer.length < 7) {
					mCommParserCallback.onParseError(rx_buffer);
					break;
				}

				Help.getSharedPrefs(mParent).edit().putBoolean("demoActive", false).apply();//When 1 arrive, DEMO disabled
				
				// ADDRESS MATCH
				if(rx_buffer[2] != 0){
					// A match resets the countdown to its full count and confirms the connection.
					deviceRecognized = true;
					addressMatchAttemp = ADDRESSMATCHATTEMPS;
					mCommParserCallback.onConnectionConfirmed();
				} else {
					deviceRecognized = false;
					// A non-match lowers the countdown; rejection fires only once it reaches zero.
					addressMatchAttemp--;
					
					//Fail to recognize
					if(addressMatchAttemp <= 0){
						mCommParserCallback.onConnectionRejected();
					}
				}

				// USR KEY
				if(rx_buffer[6] != 0){
					usrKeySts = true;
				} else {
					usrKeySts = false;
				}

				// TYPE OF MODEL
				mVehicleStatus.model = rx_buffer[4];
				
				//Save selectedModel
        SharedPreferences.Editor editor = Help.getSharedPrefs(mParent).edit();
				// Only model codes 0x01 and 0x02 map to selectedModel values 0 and 1. Any other
				// code leaves the stored value unchanged, and apply then commits nothing new.
				switch(mVehicleStatus.model){
					case 0x01:
						editor.putInt("selectedModel", 0);
						break;
					case 0x02:
						editor.putInt("selectedModel", 1);
						break;
				}
				editor.apply();
				
				break;
			case 0x02:
					// The sequence must be 0, 1, 2, 3, 0xFE. A frame out of order reports an error
					// and resets the count to 0, so a new reply has to begin again with frame 0.
					if (rx_buffer[1] != mVehicleStatusIdx){
						mCommParserCallback.onParseError(rx_buffer);
						mVehicleStatusIdx = 0;	// Begin index from start
						break;
					}
	
					// STATE MACHINE:
					switch(rx_buffer[1]) {	
						// State 1 => I read the State of Charge, the state and the substate of the vehicle, the range available
						case 0x00:
								if (rx_buffer.length < 7) {
									mCommParserCallback.onParseError(rx_buffer);
									mVehicleStatusIdx = 0;	// Begin index from start
									break;
								}
								// soc, state and subState are taken as signed bytes. range is
								// unsigned 16-bit little-endian; for example, 0x2C 0x01 gives 300.
								mVehicleStatus.soc 				= rx_buffer[2];
								mVehicleStatus.state 			= rx_buffer[3];
								mVehicleStatus.subState 	= rx_buffer[4];
								mVehicleStatus.range 			= ( ( ( rx_buffer[5] & 0xFF ) | ( (rx_buffer[6] << 8) & 0xFF00 ) ) );
								mVehicleStatusIdx++;
								break;
	
						// State 2 => I read the average consumption and the instant kilometric score
						case 0x01:
								if (rx_buffer.length < 8) {
									mCommParserCallback.onParseError(rx_buffer);
									mVehicleStatusIdx = 0;	// Begin index from start
									break;
								}
								// avgConsumption is a 32-bit little-endian value divided by 10, so
								// a raw 1234 becomes 123.4.
								mVehicleStatus.avgConsumption 	= (float)( ( ( rx_buffer[2] & 0xFF ) | 
																									((rx_buffer[3] << 8) & 0xFF00) | 
																									((rx_buffer[4] << 16) & 0xFF0000) | 
																									((rx_buffer[5] << 24) & 0xFF000000) ) ) / 10.0f;	
							
								// instKmKwh is unsigned 16-bit divided by 100, so 0xF4 0x01 (500)
								// becomes 5.0.
								mVehicleStatus.instKmKwh 			= (float)( ( ( rx_buffer[6] & 0xFF ) | 
																									((rx_buffer[7] << 8) & 0xFF00) ) ) / 100.0f;	
							
								mVehicleStatusIdx++;
								break;
	
						// State 3 => I read the instant consumption, and some battery pack information
						case 0x02:
								if (rx_buffer.length < 8) {
									mCommParserCallback.onParseError(rx_buffer);
									mVehicleStatusIdx = 0;	// Begin index from start
									break;
								}
								mVehicleStatus.instKwh100Km 		= (float)( ( ( rx_buffer[2] & 0xFF ) | ((rx_buffer[3] << 8) & 0xFF00 ) ) ) / 100.0f;

								mVehicleStatus.bPackV		 				= (float)( ( ( rx_buffer[4] & 0xFF ) | ((rx_buffer[5] << 8) & 0xFF00) ) ) / 10.0f;
								// Only the current is made signed, through the short cast. For
								// example, raw 0xFFF6 is -10 and becomes -1.0; the voltage stays
								// unsigned.
								mVehicleStatus.bPackI		 				= (float) (short)( ( ( rx_buffer[6] & 0xFF ) | ((rx_buffer[7] << 8) & 0xFF00) ) ) / 10.0f;
							
								mVehicleStatusIdx++;
								break;
	
						// State 4 => I read the charging station parameters
						case 0x03:
								if (rx_buffer.length < 8) {
									mCommParserCallback.onParseError(rx_buffer);
									mVehicleStatusIdx = 0;	// Begin index from start
									break;
								}
								// All three values are signed 16-bit. For example, raw 0xFF38 is
								// -200, which gives cDCC = -2.0.
								mVehicleStatus.cDCC					= (float) ((short)( ( ( rx_buffer[2] & 0xFF ) | ((rx_buffer[3] << 8) & 0xFF00 ) ) ) / 100.0f);
								mVehicleStatus.cDCV					= (float) ((short)( ( ( rx_buffer[4] & 0xFF ) | ((rx_buffer[5] << 8) & 0xFF00 ) ) ) / 10.0f);
								mVehicleStatus.cMAINSC			= (float) ((short)( ( ( rx_buffer[6] & 0xFF ) | ((rx_buffer[7] << 8) & 0xFF00 ) ) ) / 10.0f);
	
								// Skips directly to the final frame; the cast stores -2 to match
								// the signed byte 0xFE.
								mVehicleStatusIdx = (byte) 0xFE;
								break;
	
						// Last state of the state machine => mains voltage and RES battery energy
						case (byte) 0xFE:
								if (rx_buffer.length < 6) {
									mCommParserCallback.onParseError(rx_buffer);
									mVehicleStatusIdx = 0;	// Begin index from start
									break;
								}
								// Both values are signed 16-bit and are not scaled.
								mVehicleStatus.cMAINSV			= (short) ( ( ( rx_buffer[2] & 0xFF ) | ((rx_buffer[3] << 8) & 0xFF00) ) );
								mVehicleStatus.resBatteryEnergy	= (short) ( ( ( rx_buffer[4] & 0xFF ) | ((rx_buffer[5] << 8) & 0xFF00) ) );
	
								mVehicleStatusIdx = 0;	// Begin index from start
	
								// Reported only after the final frame, so a partial sequence never
								// reaches the callback.
								mCommParserCallback.onVehicleStatusReceived(mVehicleStatus);
	
								break;
	
						default:
								mCommParserCallback.onParseError(rx_buffer);
								mVehicleStatusIdx = 0;	// Begin index from start
								break;
					}
						
					
					break;
			case 0x03:

						if(rx_buffer[1] == -1) {

							if(rx_buffer.length < 8) {
								mCommParserCallback.onParseError(rx_buffer);
								break;
							}

							// speed and rpm are unsigned 16-bit values; torque is made signed
							// through the short cast.
							mVehicleStatus.speed 	= ( ( ( rx_buffer[2] & 0xFF ) | ((rx_buffer[3] << 8) & 0xFF00 ) ) );
							mVehicleStatus.rpm 		= ( ( ( rx_buffer[4] & 0xFF ) | ((rx_buffer[5] << 8) & 0xFF00) ) );
							mVehicleStatus.torque = ( (short)( ( ( rx_buffer[6] & 0xFF ) | ((rx_buffer[7] << 8) & 0xFF00 ) ) ) );
							// For example, torque 100 and rpm 3000 give 100 * 2π * 3000 / 60000 ≈
							// 31.4, which rounds to 31.
							mVehicleStatus.power = Math.round((mVehicleStatus.torque * 2 * (float) Math.PI * mVehicleStatus.rpm) / 60000.0f);

							mCommParserCallback.onSpeedRPMTorqueReceived(mVehicleStatus.speed, mVehicleStatus.rpm, mVehicleStatus.torque, mVehicleStatus.power);

						} else {
							mCommParserCallback.onParseError(rx_buffer);
						}
						
						break;

				case 0x04:
					// This reply reports errors only to the log and never calls onParseError.
					// Successful values are only stored, with no callback.
					if ((rx_buffer[1] & 0xFF) != mVehicleStatusIdx2){
						Help.e("");
						mVehicleStatusIdx2 = 0; // Begin index from start
						break;
					}

					// STATE MACHINE:
					switch ( rx_buffer[1] ) {
						// Total odometer and units
						case 0x00:
							if (rx_buffer.length < 8) {
								Help.e("");
								mVehicleStatusIdx2 = 0; // Begin index from start
								break;
							}
							// A 32-bit little-endian odometer reading; bytes 6 and 7 hold
							// single-character unit codes.
							mVehicleStatus.totalOdometer 					= ( ( rx_buffer[2] & 0xFF ) | ((rx_buffer[3] << 8) & 0xFF00) | ((rx_buffer[4] << 16 & 0xFF0000)) | ((rx_buffer[5] << 24 & 0xFF000000))) ;
							mVehicleStatus.avgConsumptionUnit 		= (char)( rx_buffer[6] & 0xFF );
							mVehicleStatus.distanceUnit 				= (char)( rx_buffer[7] & 0xFF );

							mVehicleStatusIdx2 = 0xFE;
							
							// The unit char is stored as its numeric code.
							Help.getSharedPrefs(mParent).edit().putInt("selectedUnit", mVehicleStatus.distanceUnit).apply();
							break;

						// Partial odometer (trip)
						case (byte) 0xFE:
							if (rx_buffer.length < 6) {
								Help.e("");
								mVehicleStatusIdx2 = 0; // Begin index from start
								break;
							}

							// Each byte is masked before shifting, so negative bytes cannot spread
							// into higher bits.
							mVehicleStatus.partialOdometer 		= (( rx_buffer[2] & 0xFF ) | (((rx_buffer[3] & 0xFF) << 8) & 0xFF00) | (((rx_buffer[4] & 0xFF) << 16 & 0xFF0000)) | (((rx_buffer[5] & 0xFF) << 24 & 0xFF000000)));

							Help.w("TRIP = " + mVehicleStatus.partialOdometer);

							mVehicleStatusIdx2 = 0;	// Begin index from start
							Help.e("");
							break;

						default:
							Help.e("");
							mVehicleStatusIdx2 = 0;	// Begin index from start
							break;
					}

					break;

			case 0x14:
					// Byte 1 must be 0xFF. The limit is stored as a signed byte and reported
					// straight away.
					if (rx_buffer[1] != -1){
						mCommParserCallback.onParseError(rx_buffer);
						break;
					}

					switch ( rx_buffer[1] ) {
						// The sign power limit was set correctly
						case -1:
								if (rx_buffer.length < 3) {
									mCommParserCallback.onParseError(rx_buffer);
									break;
								}
								mVehicleStatus.chgPowerLimit = rx_buffer[2];
								mCommParserCallback.onChgPwrLimitReceived(mVehicleStatus.chgPowerLimit);
						break;

						default:
								mCommParserCallback.onParseError(rx_buffer);
								break;
					}					
					break;
				
			case 0x15:
					// Same layout and handling as the 0x14 reply.
					if (rx_buffer[1] != -1){
						mCommParserCallback.onParseError(rx_buffer);
						break;
					}

					switch ( rx_buffer[1] ) {
						// The power limit was received
						case -1:
								if (rx_buffer.length < 3) {
									mCommParserCallback.onParseError(rx_buffer);
									break;
								}
								mVehicleStatus.chgPowerLimit = rx_buffer[2];
								mCommParserCallback.onChgPwrLimitReceived(mVehicleStatus.chgPowerLimit);
						break;

						default:
								mCommParserCallback.onParseError(rx_buffer);
								break;
					}					
					break;

			case 0x19:

							// Every 0x19 frame must hold two codes in bytes 2 to 7.
							if (rx_buffer.length < 8)
							{
								mCommParserCallback.onParseError(rx_buffer);
								mDtcIdx = 0;	// Begin index from start
								break;
							}

							// Each 20-bit code uses the low nibble of its third byte as bits 16 to
							// 19. For example, bytes 0x34 0x12 0xA5 give 0x51234.
							if (rx_buffer[1] == mDtcIdx)
							{
								//DIVIDE EVERY COMMAND IN TWO DTC
								int DTC1 = ( ( (rx_buffer[4] & 0x0F) ) << 0x10 | ( ((rx_buffer[3] & 0xFF) << 8) | (rx_buffer[2] & 0xFF)) );
								int DTC2 = ( ( (rx_buffer[7] & 0x0F) ) << 0x10 | ( ((rx_buffer[6] & 0xFF) << 8) | (rx_buffer[5] & 0xFF)) );

								mCommParserCallback.onNewDtcReceived((byte) mDtcIdx, DTC1, DTC2);

								mDtcIdx++;
							} else 
							if (rx_buffer[1] == (byte)0xFF)
							{
								//DIVIDE EVERY COMMAND IN TWO DTC
								int DTC1 = ( ( (rx_buffer[4] & 0x0F) ) << 0x10 | ( ((rx_buffer[3] & 0xFF) << 8) | (rx_buffer[2] & 0xFF)) );
								int DTC2 = ( ( (rx_buffer[7] & 0x0F) ) << 0x10 | ( ((rx_buffer[6] & 0xFF) << 8) | (rx_buffer[5] & 0xFF)) );
								// An 0xFF frame still carries two codes and ends the list; the
								// marker is passed as the index.
								mCommParserCallback.onNewDtcReceived((byte) 0xFF, DTC1, DTC2);
								mDtcIdx = 0;
							} else 
							if (rx_buffer[1] == (byte)0xFE)
							{
								int DTC1 = ( ( (rx_buffer[4] & 0x0F) ) << 0x10 | ( ((rx_buffer[3] & 0xFF) << 8) | (rx_buffer[2] & 0xFF)) );
								int DTC2 = ( ( (rx_buffer[7] & 0x0F) ) << 0x10 | ( ((rx_buffer[6] & 0xFF) << 8) | (rx_buffer[5] & 0xFF)) );
								// An 0xFE frame also ends the list and is passed with its own
								// marker.
								mCommParserCallback.onNewDtcReceived((byte) 0xFE, DTC1, DTC2);
								mDtcIdx = 0;
						} else {
							mCommParserCallback.onParseError(rx_buffer);
							mDtcIdx = 0;	// Begin index from start
				}
				break;

			case 0x1C:
						if(rx_buffer[1] == -1) {
							
							// No payload is read; the request is handed to the callback.
							mCommParserCallback.onChargePointsRequested();
							
						} else {
							mCommParserCallback.onParseError(rx_buffer);
							break;
						}
						break;

			case 0x1A:

					// All three GPS frames are read up to byte 7.
					if(rx_buffer.length < 8) {
						mCommParserCallback.onParseError(rx_buffer);
						break;
					}

					if(rx_buffer[1] == (byte)0x00) {	// Frame 1

						_gpsData.course 								= ( ( ( rx_buffer[2] & 0xFF ) | (((rx_buffer[3] & 0x01) << 8)) ) );
						_gpsData.speed 									= ( ( ( rx_buffer[3] >> 1) & 0x7F) | (((rx_buffer[4] & 0x03) << 8 )) );
						// Latitude decimilliminutes has 14 bits: bits 2 to 7 of byte 4, then byte
						// 5 above them.
						_gpsData.latitudeDeciMilliminutes = ( ( ( rx_buffer[4] & 0xFF) >> 2) & 0x3F | ((rx_buffer[5] & 0xFF) << 6) );
						_gpsData.latitudeMinutes 				= ( rx_buffer[6] & 0x3F );
						_gpsData.latSign 								= ( (rx_buffer[7] >> 6) & 0x01) == 0 ? 1 : -1;
						// Degrees are bits 6 to 7 of byte 6 plus bits 0 to 5 of byte 7. For
						// example, byte 6 = 0xC5 gives minutes 5 and low bits 3, and byte 7 = 0x0B
						// gives 3 | 44 = 47. Bit 6 of byte 7 is 0, so the sign is positive.
						_gpsData.latitudeDegrees 				= ( ( rx_buffer[6] >> 6 ) & 0x03 | ((rx_buffer[7] & 0x3F) << 2 ) );

					} else if(rx_buffer[1] == (byte)0x01) {	// Frame 2

						_gpsData.fix 											= ( rx_buffer[2] & 0x03 );
						// The altitude magnitude has 15 bits, and bit 1 of byte 4 is its sign.
						_gpsData.altitude 								= ( ( ( rx_buffer[2] >> 2 ) & 0x3F) | ((rx_buffer[3] & 0xFF) << 6) | ((rx_buffer[4] & 0x01) << 14) ) * ( (((rx_buffer[4] >> 1) & 0x01) == 0) ? 1: -1);
						_gpsData.longitudeDeciMilliminutes = ( (((rx_buffer[4] & 0xFF) >> 2) & 0x3F) | ((rx_buffer[5] & 0xFF) << 6 ));
						_gpsData.longitudeMinutes 				= ( rx_buffer[6] & 0x3F );
						_gpsData.longitudeDegrees 				= ( (rx_buffer[6] >> 6) & 0x03 | ( (rx_buffer[7] & 0x3F) << 2) );
						_gpsData.lonSign 									= ( ( (rx_buffer[7]) >> 6) & 0x01) == 0 ? 1 : -1;
					} else if(rx_buffer[1] == (byte)0xFE) { // Frame 3

						// Frame 3 carries the time and date fields, with the satellite count in
						// the top 5 bits of byte 7.
						_gpsData.dateMilliseconds 			= ( (rx_buffer[2] & 0xFF) | (((rx_buffer[3] & 0x03) << 8) ) );
						_gpsData.dateSeconds 						= ( ( (rx_buffer[3] >> 2 ) & 0x3F) );
						_gpsData.dateMinutes 						= ( rx_buffer[4] & 0x3F );
						_gpsData.dateHour 							= ( ( ( rx_buffer[4] >> 6) & 0x03) | (((rx_buffer[5] & 0x07)) << 2 ) );
						_gpsData.dateDay 								= ( ( rx_buffer[5] >> 3) & 0x1F );
						_gpsData.dateMonth 							= ( rx_buffer[6] & 0x0F );
						_gpsData.dateYear 							= ( ( ( rx_buffer[6] >> 4 ) & 0x0F ) | (((rx_buffer[7] & 0x07) << 4 ) ) );
						_gpsData.connectedSatellites 		= ( rx_buffer[7] >> 3 & 0x001F );	


						SharedPreferences.Editor edit = Help.getSharedPrefs(mParent).edit();
						Intent intent = new Intent(Const.NEW_GPS_RECEIVED);
						// The coordinates are built from fields set by frames 1 and 2. If those
						// frames have not arrived, the previous values are used.
						double lat = (_gpsData.convertLat());
						double lon = (_gpsData.convertLon());

						if(lat != 0)
						{
							edit.putString("lastKnownLat", Double.toString(lat));
							intent.putExtra("lastKnownLat",lat);
						}

						if(lon != 0)
						{
							edit.putString("lastKnownLon", Double.toString(lon));
							intent.putExtra("lastKnownLon",lon);
						}


						if(lat != 0 || lon != 0){
							// Written when either coordinate is nonzero, as "lat;lon", for example
							// "45.5;9.2".
							edit.putString("lastKnownLatLon", Double.toString(lat)+";"+Double.toString(lon));
						}
						
						edit.apply();

						// Avoid (0,0) positioning
						if (lat != 0 || lon != 0)
						{
							mCommParserCallback.onGPSDataReceived(_gpsData);
							mParent.sendBroadcast(intent);
						}

					} else {
						mCommParserCallback.onParseError(rx_buffer);
					}

					// At most one request per Const.CPOI_REQ_CD. The timestamp is updated before
					// the zero-position check, so a (0,0) fix still uses up the cooldown. The
					// return leaves parseBuffer just as break would.
					if (rx_buffer[1] == (byte)0xFE && System.currentTimeMillis() > (lastCPOIUpdate + Const.CPOI_REQ_CD)){
						lastCPOIUpdate = System.currentTimeMillis();
						if(_gpsData.convertLat() == 0 && _gpsData.convertLon() == 0) return;
						// GET FOR THE NEAREST CHARGING STATIONS
						mCommParserCallback.onNearbyChargePointsRequested();

					}

					break;

			// Unknown message IDs are dropped without calling onParseError.
			default:

						break;
		}
	}
	

}
