// Stand-in for com.google.android.gms.maps.model.LatLng of Google Play Services Maps (not on
// Maven Central): an immutable latitude/longitude pair in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
