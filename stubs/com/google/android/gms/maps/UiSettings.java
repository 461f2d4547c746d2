/*
 * Stand-in for com.google.android.gms.maps.UiSettings of Google Play Services Maps (not on Maven
 * Central): keeps the settings it is given; the plain MapView stand-in has no controls to apply them to.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mMyLocationButtonEnabled;
	private boolean mAllGesturesEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		mAllGesturesEnabled = enabled;
	}
}
