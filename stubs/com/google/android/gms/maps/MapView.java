/*
 * Stand-in for com.google.android.gms.maps.MapView of Google Play Services Maps (not on Maven
 * Central): a plain view in place of the map renderer. It holds one GoogleMap, which keeps the
 * markers and the camera it is given, and draws no tiles: a plain ground with a dot for each
 * marker, placed from the camera's target and zoom.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapView extends FrameLayout {

	private final GoogleMap mMap = new GoogleMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		setBackgroundColor(Color.rgb(229, 227, 223));
	}

	public GoogleMap getMap() {
		return mMap;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CameraPosition camera = mMap.getCameraPosition();
		// pixels per degree at this zoom, as on a 256 px world tile
		double scale = 256 * Math.pow(2, camera.zoom) / 360.0 * getResources().getDisplayMetrics().density;
		mPaint.setColor(Color.RED);
		for (MarkerOptions marker : mMap.getMarkers()) {
			LatLng p = marker.getPosition();
			if (p == null) continue;
			float x = (float) (getWidth() / 2 + (p.longitude - camera.target.longitude) * scale);
			float y = (float) (getHeight() / 2 - (p.latitude - camera.target.latitude) * scale);
			canvas.drawCircle(x, y, 8 * getResources().getDisplayMetrics().density, mPaint);
		}
	}
}
