/*
 * Checks three Help helpers without any activity, driven by the selectedConnector preference or by
 * plain coordinates. The preference is written with commit, so the read that follows in the same
 * test already sees it.
 */
package com.quaretix.myenergica;

import com.quaretix.myenergica.app.Core;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.model.ocm.Connection;
import com.quaretix.myenergica.model.ocm.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;

/** The connector list that the charge-point queries send, the best connector, and the bearing sent to the bike. */
@RunWith(RobolectricTestRunner.class)
public class HelpRulesTest {

    @Test
    public void connectorChoiceGivesTheQueryList() {
        // Choices 0 to 6 map to these comma-separated type lists; choice 6 joins all four types.
        String[] expected = {"25", "33", "33,25", "1", "32", "32,1", "33,25,32,1"};
        for (int choice = 0; choice < expected.length; choice++) {
            Help.getSharedPrefs(Core.getCore()).edit().putInt("selectedConnector", choice).commit();
            assertEquals("choice " + choice, expected[choice], Help.getConnectors());
        }
    }

    @Test
    public void bestConnectionTypeFollowsTheChosenConnectorsRegion() {
        POI fast = new POI().setConnections(List.of(new Connection().setConnectionTypeID(33)));
        POI slow = new POI().setConnections(List.of(new Connection().setConnectionTypeID(25)));
        Help.getSharedPrefs(Core.getCore()).edit().putInt("selectedConnector", 1).commit();  // EU DC
        assertEquals(33, Help.getBestConnectionType(fast));
        assertEquals(25, Help.getBestConnectionType(slow));
        Help.getSharedPrefs(Core.getCore()).edit().putInt("selectedConnector", 4).commit();  // US DC
        // Under choice 1 each point keeps its own type; under choice 4 the same points give 32 and
        // 1 instead.
        assertEquals(32, Help.getBestConnectionType(fast));
        assertEquals(1, Help.getBestConnectionType(slow));
    }

    @Test
    public void bearingIsDegreesFromNorthTakingTheShortWay() {
        // North is 0 and values run clockwise: east 90, south 180, west 270.
        assertEquals(0, Help.getBearing(45, 9, 46, 9));
        assertEquals(90, Help.getBearing(0, 9, 0, 10));
        assertEquals(180, Help.getBearing(46, 9, 45, 9));
        assertEquals(270, Help.getBearing(0, 10, 0, 9));
        // From 179 to -179 is 2 degrees eastward across the antimeridian, so the result is 90, not
        // 270.
        assertEquals(90, Help.getBearing(0, 179, 0, -179));
        assertEquals(270, Help.getBearing(0, -179, 0, 179));
    }
}
