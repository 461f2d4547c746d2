package com.ixvano.squareone;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Accelerometer listener that reports a shake: when the acceleration changes between two readings
 * by more than SHAKE_THRESHOLD (m/s^2), OnShakeListener.onShake is called.
 */
public class ShakeDetectActivity implements SensorEventListener {
	
	private static final float SHAKE_THRESHOLD = 15f;
	
	private OnShakeListener mOnShakeListener;
	private float[] mLastValues;
	
	public interface OnShakeListener {
		public void onShake();
	}
	
	public void setOnShakeListener(OnShakeListener listener) {
		mOnShakeListener = listener;
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (mLastValues != null) {
			float dx = values[0] - mLastValues[0];
			float dy = values[1] - mLastValues[1];
			float dz = values[2] - mLastValues[2];
			if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD && mOnShakeListener != null) {
				mOnShakeListener.onShake();
			}
		}
		mLastValues = values.clone();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
