/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of Google Play Services
 * Maps (not on Maven Central).
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor();
	}
}
