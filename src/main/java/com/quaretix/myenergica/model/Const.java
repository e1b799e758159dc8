/*
 * Shared constants: base URLs, the log tag and the DEBUG switch that Help checks, charge-point
 * request limits, connector IDs, broadcast action strings and consumption unit codes.
 * CONNECTOR_ID_US_AC is written 01, an octal literal equal to 1.
 */
package com.quaretix.myenergica.model;

public class Const {
	public static final String OCM_BASE_URL = "http://api.openchargemap.io/v2/";
	public static final String BASE_URL = "http://backend.example/api";
	public static final String TAG = "MotoLink";
	/**
	 * Not final, so any code can change it at runtime and every reader sees that value.
	 */
	public static String DISTANCE_UNIT = "KM";
	public static final boolean DEBUG = true;

	/* Charge POI request parameters */
	public static final int CPOI_REQ_CD = 15000;				// ChargePOIs request cooldown
	public static final float CPOI_REQ_RANGE = 200.0f;			// ChargePOIs max distance from current location
	public static final int CPOI_REQ_MAX_RES = 5;  				// ChargePOIs max requested
	public static final int MAX_CPOINTS_PER_CALL = 255;			// Max nearby charge points per call

	/*Connectors*/
	public static final int CONNECTOR_ID_EU_AC = 25,
							CONNECTOR_ID_EU_DC = 33,
							CONNECTOR_ID_US_AC = 01,
							CONNECTOR_ID_US_DC = 32;

	/* Intent Filter String */
	public static final String CONN_FILTER = "com.quaretix.myenergica.CONN_FILTER";
	public static final String NEW_GPS_RECEIVED = "com.quaretix.myenergica.NEW_GPS_RECEIVED";

	/**
	 * Codes 0 to 6 select the labels in Help.getConsumptionUnit; any other value gets "kWh/100 km"
	 * there.
	 */
	public static final int CONSUMPTION_UNIT_KWH_100KM = 0;
	public static final int CONSUMPTION_UNIT_KM_KWH = 1;
	public static final int CONSUMPTION_UNIT_WH_KM = 2;
	public static final int CONSUMPTION_UNIT_KWH_100MI = 3;
	public static final int CONSUMPTION_UNIT_MI_KWH = 4;
	public static final int CONSUMPTION_UNIT_WH_MI = 5;
	public static final int CONSUMPTION_UNIT_MPG = 6;
}
