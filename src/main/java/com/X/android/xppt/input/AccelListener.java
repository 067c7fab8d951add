/*
 * Turns accelerometer readings into a rate of change along the x axis. When that rate passes ±0.25
 * per millisecond, it stamps the shared detector's last-event time. The detector owns the 300 ms
 * quiet period, while this listener keeps only the previous reading and its time.
 */
package com.X.android.xppt.input;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelListener implements SensorEventListener {
	final SwipeDetector detector;
	private long lastTime;
	private float lastValue;

	AccelListener(SwipeDetector detector) {
		this.detector = detector;
		this.lastValue = 0.0F;
		this.lastTime = 0L;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public final void onSensorChanged(SensorEvent e) {
		float x = e.values[0];
		long currentTime = System.currentTimeMillis();
		// Example: x rising from 2.0 to 7.0 over 20 ms gives w = 0.25, which does not pass the
		// threshold. On the first reading lastTime is 0, so w is near zero.
		float w = (x - this.lastValue) / (float) (currentTime - this.lastTime);

		if (currentTime - this.detector.lastEventTime > 300L) {
			// 监听器没有回调方法, 分支内无动作
			if (w > 0.25F) {
				if (this.detector.listener != null) {
					if (w > 0.0F) {
						SwipeListener listener = this.detector.listener;
					} else if (w < 0.0F) {
						SwipeListener listener = this.detector.listener;
					}
				}
				this.detector.lastEventTime = System.currentTimeMillis();
			} else if (w < -0.25F) {
				if (this.detector.listener != null) {
					if (w > 0.0F) {
						SwipeListener listener = this.detector.listener;
					} else if (w < 0.0F) {
						SwipeListener listener = this.detector.listener;
					}
				}

				this.detector.lastEventTime = System.currentTimeMillis();
			} 
		}

		this.lastTime = currentTime;
		this.lastValue = x;
	}
}
