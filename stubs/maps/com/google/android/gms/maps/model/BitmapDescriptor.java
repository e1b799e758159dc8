// Stand-in for the Google Maps SDK, whose map lives in Google Play services and cannot run under Robolectric.
package com.google.android.gms.maps.model;

/**
 * A marker icon: either a default marker of a hue in degrees or a drawable resource.
 */
public final class BitmapDescriptor {

    private final float hue;

    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** The hue of a default marker (0 red, 120 green), NaN for a resource icon. */
    public float getHue() {
        return hue;
    }

    /** The drawable of a resource icon, 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
