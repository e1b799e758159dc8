/*
 * Opens the find-my-bike map and checks that the bike's GPS frames become a single My bike marker
 * and a stored last position. With no position yet, the screen shows a message dialog and no
 * marker. Leaving must release the screen's location listener, and opening it again shows the
 * stored position. openMap also serves ChargePointMapTest with another drawer item.
 */
package com.quaretix.myenergica;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quaretix.myenergica.helpers.Help;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: the bike's last GPS position as a marker, the no-location message, the marker moving. */
public class FindMyBikeTest extends AppTestBase {

    /**
     * Clicks the drawer item, waits for a fragment in the home container, takes the map fragment
     * inside it and waits for its callback; the one-element array lets the lambda hand the map
     * back.
     */
    static GoogleMap openMap(MainActivity activity, int drawerItem) {
        activity.findViewById(drawerItem).performClick();
        waitFor("map", () -> activity.getSupportFragmentManager().findFragmentById(R.id.home_container) != null);
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.home_container).getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        waitFor("map ready", () -> map[0] != null);
        return map[0];
    }

    /**
     * Asserts exactly one marker, titled My bike, and returns its position.
     */
    private static LatLng bikeAt(GoogleMap map) {
        List<Marker> markers = map.getMarkers();
        assertEquals(1, markers.size());
        assertEquals("My bike", markers.get(0).getTitle());
        return markers.get(0).getPosition();
    }

    @Test
    public void lastPositionIsShownAndMoves() {
        Bike bike = Bike.poweredOn();
        MainActivity activity = startMain();
        bike.connect();

        GoogleMap map = openMap(activity, R.id.findme_container);
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.find_myenergica_no_bike_location),
                ((TextView) message.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(0, map.getMarkers().size());

        // Degrees plus minutes over 60: 45 + 27.8520/60 gives 45.4642 and 9 + 11.4000/60 gives
        // 9.19. The latitude is stored as text under lastKnownLat before the marker shows.
        bike.sendPosition(45, 27, 8520, 9, 11, 4000);
        assertEquals(45.4642, Double.parseDouble(Help.getSharedPrefs(activity).getString("lastKnownLat", "")), 1e-9);
        waitFor("marker", () -> map.getMarkers().size() == 1);
        assertEquals(45.4642, bikeAt(map).latitude, 1e-9);
        assertEquals(9.19, bikeAt(map).longitude, 1e-9);

        // The same rule gives 48 + 8.2440/60 = 48.1374 and 11 + 34.5300/60 = 11.5755.
        bike.sendPosition(48, 8, 2440, 11, 34, 5300);
        waitFor("moved marker", () -> Math.abs(bikeAt(map).latitude - 48.1374) < 1e-9);
        assertEquals(11.5755, bikeAt(map).longitude, 1e-9);

        // left before any fix of the phone, the screen releases its location listener
        activity.onBackPressed();
        LocationManager locations = activity.getSystemService(LocationManager.class);
        waitFor("listener released", () -> shadowOf(locations).getLocationUpdateListeners().isEmpty());

        // opened again, the screen shows the stored position
        GoogleMap again = openMap(activity, R.id.findme_container);
        waitFor("stored marker", () -> again.getMarkers().size() == 1);
        assertEquals(48.1374, bikeAt(again).latitude, 1e-9);
    }
}
