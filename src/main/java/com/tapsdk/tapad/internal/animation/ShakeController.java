/*
 * Connects the accelerometer to a ShakeDetector and a ShakeListener. start looks up the default
 * accelerometer, resets the detector and registers at UI rate. Each reading then goes to the
 * detector, and a positive verdict calls onShake. The detector field doubles as the listening
 * flag, so calling start twice registers only once.
 */
package com.tapsdk.tapad.internal.animation;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer for a view and hands the readings to a detector; a shake goes to
 * the callback's {@link ShakeListener#onShake()}. Without an accelerometer it
 * calls {@link ShakeListener#onShakeUnavailable()}.
 */
public class ShakeController implements SensorEventListener {
    private final SensorManager sensorManager;
    private final ShakeListener callback;
    /** The detector while listening, else null. */
    private ShakeDetector detector;

    public ShakeController(Activity activity, ShakeListener callback) {
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        this.callback = callback;
    }

    /** Starts listening, unless it already does. */
    public void start(ShakeDetector detector) {
        // While already listening, the passed detector is ignored and the first one stays.
        if (this.detector != null) {
            return;
        }
        // A missing sensor service is handled the same way as a missing sensor.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            callback.onShakeUnavailable();
            return;
        }
        // The reset comes first so that the first reading after registering becomes the new
        // reference.
        detector.reset();
        this.detector = detector;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /** Stops listening. */
    public void stop() {
        if (detector != null) {
            detector = null;
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The null check drops any reading that arrives after stop.
        if (detector != null && detector.isShake(event.values)) {
            callback.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
