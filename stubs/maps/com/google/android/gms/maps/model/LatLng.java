// Stand-in for the Google Maps SDK, whose map lives in Google Play services and cannot run under Robolectric.
package com.google.android.gms.maps.model;

/**
 * A point in degrees. As in the SDK, the latitude is clamped to [-90, 90] and the longitude is
 * wrapped into [-180, 180).
 */
public final class LatLng {

    public final double latitude;

    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180 <= longitude && longitude < 180) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180) % 360 + 360) % 360 - 180;
        }
        this.latitude = Math.max(-90, Math.min(90, latitude));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
