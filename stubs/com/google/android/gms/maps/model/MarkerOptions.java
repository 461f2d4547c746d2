/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions of Google Play Services Maps (not
 * on Maven Central): a marker's place.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
