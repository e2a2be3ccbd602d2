/*
 * On enable it registers for the default accelerometer at game rate, and on disable it
 * unregisters. Each reading's three axes and timestamp go straight to native code.
 */
package org.bradero.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Hands the accelerometer's readings to the native engine while enabled.
 */
public class GF2Accelerometer implements SensorEventListener
{
	private final SensorManager m_SensorManager;
	private final Sensor m_Sensor;

	public GF2Accelerometer(Context context)
	{
		m_SensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		// Null on a device with no accelerometer.
		m_Sensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable()
	{
		m_SensorManager.registerListener(this, m_Sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable()
	{
		m_SensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// values holds x, y and z in m/s²; timestamp is in nanoseconds.
		nativeOnSensorChanged(event.values[0], event.values[1], event.values[2], event.timestamp);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	native static private void nativeOnSensorChanged(float x, float y, float z, long timestamp);
}
