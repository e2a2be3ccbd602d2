/*
 * Tests the accelerometer bridge of GF2Activity in a running game. An accelerometer is registered
 * with the shadow SensorManager in the beforeStart hook. The tests then check that a
 * GF2Accelerometer listener is registered only while the accelerometer is enabled and the activity
 * resumed, and that a reading reaches the engine as its three values followed by the timestamp.
 */
package org.bradero.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class AccelerometerTest extends GameCase {
    private final Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Override
    protected void beforeStart() {
        sensors().addSensor(sensor);
    }

    private static ShadowSensorManager sensors() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
    }

    @Test
    public void listenerFollowsEnableAndPauseResumeOnlyWhileEnabled() {
        // Nothing listens until enableAccelerometer, even with the activity resumed.
        assertTrue(sensors().getListeners().isEmpty());
        GF2Activity.enableAccelerometer();
        assertTrue(sensors().getListeners().get(0) instanceof GF2Accelerometer);
        // Pausing unregisters the listener and resuming registers it again, but only while it
        // stays enabled; after disableAccelerometer a pause and resume leaves none.
        controller.pause();
        assertTrue(sensors().getListeners().isEmpty());
        controller.resume();
        assertEquals(1, sensors().getListeners().size());
        GF2Activity.disableAccelerometer();
        controller.pause().resume();
        assertTrue(sensors().getListeners().isEmpty());
    }

    @Test
    public void readingReachesEngine() {
        GF2Activity.enableAccelerometer();
        sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[] {1, 2, 3}).setTimestamp(4).build());
        // Values 1, 2, 3 and timestamp 4 are recorded as "1.0 2.0 3.0 4".
        assertTrue(calls.contains("1.0 2.0 3.0 4"));
    }
}
