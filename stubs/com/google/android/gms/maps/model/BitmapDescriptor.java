/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of Google Play Services Maps
 * (not on Maven Central): names the drawable resource of a marker's icon.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
