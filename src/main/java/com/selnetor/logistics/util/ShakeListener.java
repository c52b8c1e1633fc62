/*
 * Turns accelerometer readings into shake callbacks. start registers this object with the
 * SensorManager, and each onSensorChanged computes the acceleration magnitude in units of gravity.
 * Any reading above the threshold calls the registered OnShakeListener.
 */
package com.selnetor.logistics.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇监听：监听加速度传感器，加速度超过重力的一定倍数时回调 onShake。
 * 创建时即开始监听；stop() 停止，start() 重新开始。回调在主线程。
 */
public class ShakeListener implements SensorEventListener {
	/** 加速度达到重力的倍数，视为摇动 */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.0f;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	/**
	 * 开始监听
	 */
	public void start() {
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				// Nothing is registered when the service or the accelerometer is unavailable, so
				// onShake then never fires.
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * 停止监听
	 */
	public void stop() {
		if (sensorManager != null) {
			// Unregisters this listener from every sensor it was registered for.
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// 静止时约为 1（只有重力），用力摇动时远大于 1
		double gForce = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		// For example, a device at rest reading (0, 0, 9.81) gives 1.0, while the total must
		// exceed 2 g, about 19.6 m/s². Every qualifying event calls onShake, so one shake can
		// produce several calls; with no listener set, readings are ignored.
		if (gForce > SHAKE_THRESHOLD_GRAVITY && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public interface OnShakeListener {
		void onShake();
	}
}
