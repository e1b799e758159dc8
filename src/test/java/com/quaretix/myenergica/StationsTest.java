/*
 * Checks the station frames a connected bike receives. A 0x1B count follows a complete GPS fix, at
 * most once per 15 s, and five 0x1C frames answer the bike's request.
 */
package com.quaretix.myenergica;

import android.location.Location;

import com.quaretix.myenergica.helpers.CommParser;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job 10: GPS frames bring the count of nearby stations; the bike's request brings five station frames. */
public class StationsTest extends AppTestBase {

    /**
     * Expected distances come from Location.distanceBetween to the fix used in the test, rounded
     * to whole metres, rather than from fixed numbers.
     */
    private static int metres(double lat, double lon) {
        float[] result = new float[1];
        Location.distanceBetween(45.45, 9.19, lat, lon, result);
        return Math.round(result[0]);
    }

    /**
     * Builds the expected 10-byte frame: the index and type, the distance in three little-endian
     * bytes, and the bearing halved into one byte (15 becomes 7).
     */
    private static byte[] station(int frame, int type, int distance, int bearing) {
        return new byte[]{0x04, 0x11, 0x1C, (byte) frame, (byte) type, (byte) distance, (byte) (distance >> 8),
                (byte) (distance >> 16), (byte) (bearing >> 1), 0};
    }

    @Test
    public void nearbyCountAndStationFrames() {
        Bike bike = Bike.poweredOn();
        startMain();
        bike.connect();

        // 45.45 N 9.19 E; the count is asked for once the fix is complete
        bike.sendPosition(45, 27, 0, 9, 11, 4000);
        waitFor("first count", () -> bike.frames(0x1B).size() == 1);
        assertEquals(2, bike.frames(0x1B).get(0)[4]);
        bike.sendPosition(45, 27, 0, 9, 11, 4000);
        later(100);
        assertEquals("one count each 15 s", 1, bike.frames(0x1B).size());

        // Moving the stamp of the last update back by 15001 ms makes the next fix due for a count
        // without waiting.
        CommParser.lastCPOIUpdate -= 15001;
        bike.sendPosition(45, 27, 0, 9, 11, 4000);
        waitFor("second count", () -> bike.frames(0x1B).size() == 2);
        assertEquals(2, bike.frames(0x1B).get(1)[4]);

        bike.send(0x1C, 0xFF);
        waitFor("station frames", () -> bike.frames(0x1C).size() == 5);
        List<byte[]> stations = bike.frames(0x1C);
        assertArrayEquals(station(0, 4, metres(45.4642, 9.19), 0), stations.get(0));
        assertArrayEquals(station(1, 2, metres(45.4858, 9.204), 15), stations.get(1));
        // Indexes 2 and 3 are all zeros, and index 0xFE closes the set.
        assertArrayEquals(station(2, 0, 0, 0), stations.get(2));
        assertArrayEquals(station(3, 0, 0, 0), stations.get(3));
        assertArrayEquals(station(0xFE, 0, 0, 0), stations.get(4));
    }
}
