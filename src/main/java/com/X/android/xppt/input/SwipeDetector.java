/*
 * Ties the accelerometer listener's lifetime to whether a swipe listener is set. Setting one
 * starts sensor updates at game rate; setting null unregisters the sensor listener.
 */
package com.X.android.xppt.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇晃手势探测器
 */
public final class SwipeDetector {

	/**
	 * Starts at construction time, so no event is stamped during the first 300 ms.
	 */
	long lastEventTime = System.currentTimeMillis();

	private SensorManager sensorManager;

	private Context context;

	SwipeListener listener = null;
	
	SensorEventListener sensorListener = new AccelListener(this);

	public SwipeDetector(Context context) {
		this.context = context;
		this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
	}

	public final void setSwipeListener(SwipeListener listener) {
		this.listener = listener;
		if(this.listener != null) {
			this.sensorManager.registerListener(this.sensorListener,
					this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		} else {
			this.sensorManager.unregisterListener(this.sensorListener);
		}
	}
}
