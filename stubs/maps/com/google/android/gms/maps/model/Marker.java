// Stand-in for the Google Maps SDK, whose map lives in Google Play services and cannot run under Robolectric.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. The map shows at most one info window at a time; equality is identity.
 */
public final class Marker {

    /** What a marker needs from its map: dropping it and tracking the one open info window. */
    public interface Host {
        void onRemove(Marker marker);

        void setInfoWindowShown(Marker marker, boolean shown);

        boolean isInfoWindowShown(Marker marker);
    }

    private final Host host;

    private final MarkerOptions options;

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.options = options;
    }

    public void showInfoWindow() {
        host.setInfoWindowShown(this, true);
    }

    public void hideInfoWindow() {
        host.setInfoWindowShown(this, false);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }

    public void remove() {
        host.onRemove(this);
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
