package com.quaretix.myenergica.model;

import java.util.Date;

public class GpsData {
	public static int fix;
	public static int connectedSatellites;
	public static int altitude;
	public static int course;
	public static int speed;
	public static int latSign;
	public static int lonSign;
	/* NMEA coordinate format */
	public static int latitudeDegrees;						// NMEA
	public static int longitudeDegrees;						// NMEA
	public static int latitudeMinutes;						// NMEA
	public static int longitudeMinutes;						// NMEA
	public static int latitudeDeciMilliminutes;	 			// NMEA - 10^-4 minutes units
	public static int longitudeDeciMilliminutes;			// NMEA - 10^-4 minutes units
	/* Decimal format coordinates */
	public static double latitude;							// CONVERTED
	public static double longitude;							// CONVERTED
	/* Date & time */
	public static long dateMilliseconds;
	public static int dateYear;
	public static int dateMonth;
	public static int dateDay;
	public static int dateHour;
	public static int dateMinutes;
	public static int dateSeconds;
	public static Date date;


	public GpsData() {
		latSign = 1;
		lonSign = 1;
	}

	public double convertLat() {
		/* NMEA to decimal degrees:
        degrees + (minutes + deciMilliminutes / 10000) / 60
        */
		return latSign * (this.latitudeDegrees + ((this.latitudeMinutes + ((double) this.latitudeDeciMilliminutes / 10000)) / 60));
	}

	public double convertLon() {
		return lonSign * (this.longitudeDegrees + ((this.longitudeMinutes + ((double) this.longitudeDeciMilliminutes / 10000)) / 60));
	}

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
