/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play Services Maps (not
 * on Maven Central).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
