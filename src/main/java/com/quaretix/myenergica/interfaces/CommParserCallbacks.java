/*
 * Events that a message parser reports: a seed, vehicle status, GPS data, DTC values,
 * speed/RPM/torque/power samples, a charge power limit, connection confirm or reject, charge point
 * requests, and parse errors carrying the raw bytes.
 */
package com.quaretix.myenergica.interfaces;

import com.quaretix.myenergica.model.GpsData;
import com.quaretix.myenergica.model.VehicleStatus;

public interface CommParserCallbacks {
	public void onSeedReceived(Integer seed);
	public void onVehicleStatusReceived(VehicleStatus status);
	public void onParseError(byte[] messageBytes);
	public void onConnectionConfirmed();
	public void onConnectionRejected();
	public void onChgPwrLimitReceived(Integer chgPwrLimit);
	public void onNewDtcReceived(byte dtcBaseIdx, int dtc1, int dtc2);
	public void onSpeedRPMTorqueReceived(int speedKph, int rpm, int torqNm, float powerKw);
	public void onGPSDataReceived(GpsData data);
	public void onNearbyChargePointsRequested();
	public void onChargePointsRequested();
	
	/**
	 * Every method is empty, so an instance can stand in where no listener is set and any callback
	 * can be called without a null check.
	 */
	public static class Null implements CommParserCallbacks {

		@Override
		public void onSeedReceived(Integer seed) {
		}

		@Override
		public void onVehicleStatusReceived(VehicleStatus status) {
		}

		@Override
		public void onParseError(byte[] messageBytes) {
		}

		@Override
		public void onConnectionConfirmed() {
		}

		@Override
		public void onConnectionRejected() {
		}

		@Override
		public void onChgPwrLimitReceived(Integer chgPwrLimit) {
		}

		@Override
		public void onNewDtcReceived(byte dtcBaseIdx, int dtc1, int dtc2) {
		}

		@Override
		public void onSpeedRPMTorqueReceived(int speedKph, int rpm, int torqNm, float powerKw) {
		}

		@Override
		public void onGPSDataReceived(GpsData data) {
		}

		@Override
		public void onNearbyChargePointsRequested() { }

		@Override
		public void onChargePointsRequested() { }
	}
}
