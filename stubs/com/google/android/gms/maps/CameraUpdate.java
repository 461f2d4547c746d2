/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play Services Maps (not on
 * Maven Central): the camera position to move to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition mCameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		mCameraPosition = cameraPosition;
	}
}
