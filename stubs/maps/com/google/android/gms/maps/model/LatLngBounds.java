// Stand-in for the Google Maps SDK, whose map lives in Google Play services and cannot run under Robolectric.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    public final LatLng southwest;

    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
