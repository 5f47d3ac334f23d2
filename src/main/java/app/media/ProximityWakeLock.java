/*
 * Watches the proximity sensor for the audio and calling services: onNear when something (an
 * ear) covers the sensor, onFar when it is uncovered. The proximity wake lock turns the screen
 * off while it is held, so a cheek cannot press buttons during earpiece playback or a call.
 */
package app.media;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

public class ProximityWakeLock implements SensorEventListener {
    public interface ProximityListener {
        void onNear();

        void onFar();
    }

    private final ProximityListener listener;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private final PowerManager.WakeLock wakeLock;
    private Boolean near;

    public ProximityWakeLock(Context context, ProximityListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)
                ? powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "fireapp:proximity")
                : null;
    }

    public void startListening() {
        if (sensor != null) {
            near = null;
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stopListening() {
        if (sensor != null) sensorManager.unregisterListener(this);
    }

    public void acquireWakeLock() {
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire(60 * 60 * 1000L);
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // near is a distance below the sensor's maximum range (many sensors report only 0 or max)
        boolean isNear = event.values[0] < Math.min(event.sensor.getMaximumRange(), 5f);
        if (near != null && near == isNear) return;
        near = isNear;
        if (isNear) listener.onNear();
        else listener.onFar();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
