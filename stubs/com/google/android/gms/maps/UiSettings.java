/*
 * Stand-in for com.google.android.gms.maps.UiSettings of Google Play Services Maps (not on Maven
 * Central): the plain MapView stand-in has no controls, so the settings are not kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
