/*
 * Registers this object for the platform orientation sensor at UI rate, and passes the first value
 * of each event (the azimuth) to the one OnOrientationListener. The listener can be set or
 * replaced at any time, and events that arrive while it is null are dropped. stop unregisters the
 * sensor and clears the flag that guards start.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the azimuth (0-360 degrees) from the orientation sensor. start may be called again
 * while running.
 */
public class MyOrientationListener implements SensorEventListener {

	public interface OnOrientationListener {
		void onOrientationChanged(float x);
	}

	private final SensorManager sensorManager;

	private OnOrientationListener onOrientationListener;

	private boolean started;

	public MyOrientationListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@SuppressWarnings("deprecation")
	public void start() {
		if (started) {
			return;
		}
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		// Set even when the device has no orientation sensor, so start does nothing more until
		// stop resets the flag.
		started = true;
	}

	public void stop() {
		sensorManager.unregisterListener(this);
		started = false;
	}

	public void setOnOrientationListener(OnOrientationListener onOrientationListener) {
		this.onOrientationListener = onOrientationListener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
			return;
		}
		if (onOrientationListener != null) {
			onOrientationListener.onOrientationChanged(event.values[SensorManager.DATA_X]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
