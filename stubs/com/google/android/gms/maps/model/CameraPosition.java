/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of Google Play Services Maps (not
 * on Maven Central): where the map's camera looks (target) and its zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
