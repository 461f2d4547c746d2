/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play Services Maps
 * (not on Maven Central): a marker's icon, which the plain MapView stand-in does not draw.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
