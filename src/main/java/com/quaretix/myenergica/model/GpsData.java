/*
 * Holds one GPS reading: fix, satellites, altitude, course, speed, and a date in separate fields.
 * Coordinates are kept as NMEA parts with separate signs and as decimal degrees. The convert
 * methods return decimals without storing them, so latitude and longitude stay 0 until assigned.
 */
package com.quaretix.myenergica.model;

import java.util.Date;

public class GpsData {
	public int fix;
	public int connectedSatellites;
	public int altitude;
	public int course;
	public int speed;
	public int latSign;
	public int lonSign;
	/* NMEA coordinate format */
	public int latitudeDegrees;						// NMEA
	public int longitudeDegrees;						// NMEA
	public int latitudeMinutes;						// NMEA
	public int longitudeMinutes;						// NMEA
	public int latitudeDeciMilliminutes;	 			// NMEA - 10^-4 minutes units
	public int longitudeDeciMilliminutes;			// NMEA - 10^-4 minutes units
	/* Decimal format coordinates */
	public double latitude;							// CONVERTED
	public double longitude;							// CONVERTED
	/* Date & time */
	public long dateMilliseconds;
	public int dateYear;
	public int dateMonth;
	public int dateDay;
	public int dateHour;
	public int dateMinutes;
	public int dateSeconds;
	public Date date;


	/**
	 * Both signs start at 1, so unsigned parts give positive values.
	 */
	public GpsData() {
		latSign = 1;
		lonSign = 1;
	}

	/**
	 * Example: 45°, 30' and 5000 give 45 + (30 + 0.5)/60 = 45.508333, or -45.508333 when latSign
	 * is -1.
	 */
	public double convertLat() {
		/* NMEA to decimal degrees:
        degrees + (minutes + deciMilliminutes / 10000) / 60
        */
		return latSign * (this.latitudeDegrees + ((this.latitudeMinutes + ((double) this.latitudeDeciMilliminutes / 10000)) / 60));
	}

	public double convertLon() {
		return lonSign * (this.longitudeDegrees + ((this.longitudeMinutes + ((double) this.longitudeDeciMilliminutes / 10000)) / 60));
	}

	/**
	 * Prints only the NMEA parts, not signs or decimals.
	 */
	public String toString() {
		return "{ latitudeDegrees: " + this.latitudeDegrees +
				" latitudeMinutes: " + this.latitudeMinutes +
				" latitudeMillim: " + this.latitudeDeciMilliminutes +
				"longitudeDegrees: " + this.longitudeDegrees +
				" longitudeMinutes: " + this.longitudeMinutes +
				" longitudeMillim: " + this.longitudeDeciMilliminutes +
				"}";
	}
}
