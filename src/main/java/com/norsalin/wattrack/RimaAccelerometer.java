/*
 * Registers itself for accelerometer events at normal rate in the constructor, and overwrites the
 * stored x, y, z values and accuracy on each event. The getters return that latest reading.
 * Callbacks and getters are synchronized on the object, so each value is read whole from another
 * thread, though separate getter calls can see axes from different events. unregister stops the
 * callbacks.
 */
package com.norsalin.wattrack;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer from when it is made until unregister, and keeps the latest reading.
 */
public class RimaAccelerometer implements SensorEventListener {
    private SensorManager mSensorManager;
    /**
     * Zero until the first event arrives.
     */
    private float ACCx = 0;
    private float ACCy = 0;
    private float ACCz = 0;
    private int AccAccuracy = 0;

    public RimaAccelerometer(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // On a device with no accelerometer nothing is registered and the getters keep returning
        // 0.
        if (accelerometer != null) {
            mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        // values holds the acceleration along the device's x, y and z axes in m/s², with gravity
        // included.
        ACCx = event.values[0];
        ACCy = event.values[1];
        ACCz = event.values[2];
        AccAccuracy = event.accuracy;
    }

    @Override
    public synchronized void onAccuracyChanged(Sensor sensor, int accuracy) {
        AccAccuracy = accuracy;
    }

    public synchronized float getACCx() { return ACCx; }
    public synchronized float getACCy() { return ACCy; }
    public synchronized float getACCz() { return ACCz; }
    public synchronized int getAccAccuracy() { return AccAccuracy; }

    /**
     * Afterwards the getters keep returning the last reading taken.
     */
    public void unregister() {
        mSensorManager.unregisterListener(this);
    }
}
