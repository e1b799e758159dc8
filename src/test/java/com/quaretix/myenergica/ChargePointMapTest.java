/*
 * Opens the charge-point map from the drawer, feeds the phone a location and checks the markers
 * that the visible region brings. It then walks from a marker's info window to the details panel
 * and back. The panel's address and website rows start other activities, which are captured as the
 * next started intents. The last step checks that two camera moves in a row bring the points of
 * the second region.
 */
package com.quaretix.myenergica;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8: charge points of the visible region as markers, the info window, the details panel. */
public class ChargePointMapTest extends AppTestBase {

    /**
     * Returns the first marker with the given title, or null when none matches, so a null result
     * is how the test asserts that a point was left off the map.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers())
            if (marker.getTitle().equals(title))
                return marker;
        return null;
    }

    @Test
    public void regionPointsAndDetails() {
        MainActivity activity = startMain();
        GoogleMap map = FindMyBikeTest.openMap(activity, R.id.maps_container);

        // the phone's location centres the camera, which brings the region's points
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.47);
        here.setLongitude(9.19);
        here.setTime(System.currentTimeMillis());
        // The location goes through the shadow location manager as a network fix stamped with the
        // current time, and the wait ends as soon as any marker appears.
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(here);
        waitFor("markers", () -> !map.getMarkers().isEmpty());

        Marker duomo = marker(map, "Piazza Duomo Charge");
        // The hue is set per point: 120 for one point and 0 for the other.
        assertEquals(120f, duomo.getIcon().getHue(), 0f);
        assertEquals(0f, marker(map, "Stazione Centrale Park").getIcon().getHue(), 0f);
        // A point whose only connectors are types 1 and 32 gets no marker at all under the
        // connector choice in effect.
        assertNull("connector 1/32 only", marker(map, "Navigli Garage"));

        // The click listener returns true, which consumes the click, and it opens the info window
        // itself.
        assertTrue(map.getOnMarkerClickListener().onMarkerClick(duomo));
        assertTrue(duomo.isInfoWindowShown());

        map.getOnInfoWindowClickListener().onInfoWindowClick(duomo);
        waitFor("details", () -> activity.findViewById(R.id.cpoint_details_name) != null);
        View screen = activity.getWindow().getDecorView();
        assertEquals("Piazza Duomo Charge", text(screen, R.id.cpoint_details_name));
        assertEquals("Piazza del Duomo 1", text(screen, R.id.cpoint_details_address));
        assertEquals("+39 02 0000 0001", text(screen, R.id.cpoint_details_number));
        assertEquals("0.45 EUR/kWh", text(screen, R.id.cpoint_details_price_per_hour));
        assertEquals("Rete Ricarica Nord", text(screen, R.id.cpoint_details_price_per_session));
        assertEquals("www.example.com/rete-nord", text(screen, R.id.cpoint_details_price_per_kwh));
        // The point's ports are listed as two rows in the ports container.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.cpoint_details_ports_container)).getChildCount());

        activity.findViewById(R.id.cpoint_details_address).performClick();
        // Tapping the address sends a navigation intent to the maps package, with the point's own
        // coordinates, 45.4642,9.19, as destination rather than the phone's 45.47.
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://maps.google.com/maps?daddr=45.4642,9.19", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
        activity.findViewById(R.id.cpoint_details_website_container).performClick();
        assertEquals("http://www.example.com/rete-nord", shadowOf(activity).getNextStartedActivity().getDataString());

        // Back closes only the panel: the open flag resets and the map view stays in the activity.
        activity.onBackPressed();
        waitFor("panel closed", () -> activity.findViewById(R.id.cpoint_details_name) == null);
        assertFalse(MainActivity.cpDetailsOpen);
        assertNotNull(activity.findViewById(R.id.map));

        // moved twice in a row, the map brings the points where the camera settles
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.52, 9.085), 12));
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.14, 11.56), 12));
        // Both moves are issued before either settles; after 1.5 s of simulated time the wait
        // looks for a point near 48.14, 11.56, the second target.
        later(1500);
        waitFor("settled region's markers", () -> marker(map, "Hauptbahnhof Schnell") != null);
    }
}
