/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play Services Maps (not on Maven
 * Central): keeps the markers and the camera it is given, for the plain MapView stand-in to show.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	private final View mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);

	GoogleMap(View view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void addMarker(MarkerOptions options) {
		mMarkers.add(options);
		mView.invalidate();
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.mCameraPosition;
		mView.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/** The markers added so far (this stand-in's own view of them). */
	public List<MarkerOptions> getMarkers() {
		return mMarkers;
	}
}
