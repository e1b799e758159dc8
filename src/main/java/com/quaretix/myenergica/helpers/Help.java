/*
 * Static helpers shared across the app. They cover connector matching against the connector IDs in
 * Const and a rhumb-line bearing between two points. They also map the stored "selectedConnector"
 * preference to a connector ID or an ID list, give consumption-unit labels, and wrap logging so it
 * is silent unless DEBUG is true. The preference methods read default SharedPreferences through
 * Core.getCore(), so that must already return a usable Context.
 */
package com.quaretix.myenergica.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.quaretix.myenergica.app.Core;
import com.quaretix.myenergica.model.ocm.Connection;
import com.quaretix.myenergica.model.ocm.POI;

import java.util.List;

import static com.quaretix.myenergica.model.Const.*;

public class Help {
	
	/**
	 * Checks if the connection type is one of the supported connector types
	 * @param com
	 * @return true if it is supported, false otherwise
	 */
	public static boolean checkPortCompatibility(Connection com){
		// Any other type ID gives false, and a null connection throws.
		if( com.getConnectionTypeID() == CONNECTOR_ID_EU_AC||
		com.getConnectionTypeID() == CONNECTOR_ID_EU_DC ||
		com.getConnectionTypeID() == CONNECTOR_ID_US_AC ||
		com.getConnectionTypeID() == CONNECTOR_ID_US_DC )
			return true;
		else return false;		
	}
	
	public static double toDegrees(double x){
		return x*(180/Math.PI);
	}
	
	public static double toRadians(double x){
		return x*(Math.PI/180);
	}
	

	/**
	 * Returns the constant-course bearing in degrees clockwise from north, rounded, so values from
	 * 359.5 up come back as 360. For example, from (0,0) to (0,1): d_lon ≈ 0.01745 and q = 0, so
	 * atan2 gives π/2 and the result is 90.
	 */
	public static int getBearing(double lat1, double long1, double lat2,
    		double long2){
    	lat1=toRadians(lat1);
    	long1=toRadians(long1);
    	lat2=toRadians(lat2);
    	long2=toRadians(long2);
    	double d_lon=long2-long1;
    	double q = Math.log(Math.tan(lat2/2 + Math.PI/4)/Math.tan(lat1/2 + Math.PI/4));
    	// Takes the shorter way across the antimeridian: going from longitude 170 to -170, d_lon
    	// is -340° and becomes +20°.
    	if (Math.abs(d_lon) > Math.PI){
            if(d_lon > 0)
                d_lon = -(2*Math.PI - d_lon);
            else
                d_lon = (2*Math.PI + d_lon);
        }
    	double rad = Math.atan2(d_lon, q);
    	// Adding 360 before the modulo maps atan2's -180..180 onto 0..360, so -90 becomes 270.
    	double bearing = ((toDegrees(rad)+360) % 360);
    	return (int) Math.round(bearing);
    }
	
	/**
	 * Returns the connection type best compatible for the device available connector
	 * @param poii
	 * @return int
	 */
	public static int getBestConnectionType(POI poii){
		int type;
		boolean hasDC = hasFastCharge(poii.getConnections());
		// the menu index of settings_connector_data: 0 to 2 are the EU connectors
		int pref = getSharedPrefs(Core.getCore()).getInt("selectedConnector",0);
		// DC wins if any connection of the POI is a DC type. The region comes from the menu index,
		// where 0 to 2 mean EU and anything else means US. So index 4 on an AC-only site yields
		// CONNECTOR_ID_US_AC.
		if(hasDC){
			type = (pref <= 2)?CONNECTOR_ID_EU_DC:CONNECTOR_ID_US_DC;
		} else {
			type = (pref <= 2)?CONNECTOR_ID_EU_AC:CONNECTOR_ID_US_AC;
		}
		return type;
	}
	
	/**
	 * Returns true if any of the connections in a List<Connection> offers a DC charge
	 * @param connectionList
	 * @return boolean
	 */
	public static boolean hasFastCharge(List<Connection> connectionList){		
		// Stops at the first DC connection; an empty list gives false.
		for(Connection con:connectionList){
			if(con.getConnectionTypeID() == CONNECTOR_ID_EU_DC ||
					con.getConnectionTypeID() == CONNECTOR_ID_US_DC)
				return true;
		}
		return false;
	}
	
	/**
	 * Returns a string with the user chosen connector preference
	 * @return
	 */
	public static String getConnectors(){
		int pref = getSharedPrefs(Core.getCore()).getInt("selectedConnector",0);
		String con = "";
		// Codes follow Const: 25 is EU AC, 33 EU DC, 1 US AC and 32 US DC. Indexes 2 and 5 join
		// both types of a region, and any index outside 0 to 5 returns all four.
		switch(pref){
		case 0:
			con="25";
			break;
		case 1:
			con="33";
			break;
		case 2:
			con="33,25";
			break;
		case 3:
			con="1";
			break;
		case 4:
			con="32";
			break;
		case 5:
			con="32,1";
			break;
			default:
				con="33,25,32,1";
		}

		return con;
	}
	
	public static String getConsumptionUnit(int option){
		String unitString = "";
		switch(option){
			// default sits above the first case and falls into it, so an unknown option returns
			// "kWh/100 km".
			default:
			case CONSUMPTION_UNIT_KWH_100KM: 
				unitString = "kWh/100 km";
				break;
			case CONSUMPTION_UNIT_KM_KWH:
				unitString = "km/kWh";
				break;
			case CONSUMPTION_UNIT_WH_KM:
				unitString = "Wh/km";
				break;
			case CONSUMPTION_UNIT_KWH_100MI:
				unitString = "kWh/100 mi";
				break;
			case CONSUMPTION_UNIT_MI_KWH:
				unitString = "mi/kWh";
				break;
			case CONSUMPTION_UNIT_WH_MI:
				unitString = "Wh/mi";
				break;
			case CONSUMPTION_UNIT_MPG:
				unitString = "MPGe";
				break;
		}
		return unitString;
	}
	
	public static SharedPreferences getSharedPrefs(Context c) {
		return PreferenceManager.getDefaultSharedPreferences(c);
	}

	/**
	 * ""+s turns a null message into "null". Every wrapper below follows this same pattern, and
	 * the one-argument forms use TAG.
	 */
	public static void v(String s){
		if(DEBUG)
			Log.v(TAG, ""+s);
	}
	public static void v(String tag, String s){
		if(DEBUG)
			Log.v(tag, ""+s);
	}

	public static void i(String s){
		if(DEBUG)
			Log.i(TAG, ""+s);
	}
	public static void i(String tag, String s){
		if(DEBUG)
			Log.i(tag, ""+s);
	}

	public static void d(String s){
		if(DEBUG)
			Log.d(TAG, "" + s);
	}
	public static void d(String tag, String s){
		if(DEBUG)
			Log.d(tag, "" + s);
	}

	public static void w(String s){
		if(DEBUG)
			Log.w(TAG, ""+s);
	}
	public static void w(String tag, String s){
		if(DEBUG)
			Log.w(tag, ""+s);
	}

	public static void e(String s){
		if(DEBUG)
			Log.e(TAG, ""+s);
	}
	public static void e(String tag, String s){
		if(DEBUG)
			Log.e(tag, ""+s);
	}

	public static void wtf(String s){
		if(DEBUG)
			Log.wtf(TAG, ""+s);
	}
	public static void wtf(String tag, String s){
		if(DEBUG)
			Log.wtf(tag, ""+s);
	}
}
