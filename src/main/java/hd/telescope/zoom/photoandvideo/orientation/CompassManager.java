/*
 * Callers register their own listener for the sensors they need. They pass the raw accelerometer
 * and magnetometer arrays in through the two setters, then call updateAzimuth and read the
 * heading. Both arrays are stored as given, without a copy, so changes the caller later makes to
 * them show up in the next update. Registering quietly skips any sensor the device lacks.
 * Unregistering removes the listener from all sensors at once.
 */
package hd.telescope.zoom.photoandvideo.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Registers the compass's sensors and turns the latest gravity and magnetic readings into a
 * heading in degrees, 0 to 360.
 */
public class CompassManager {

    private final SensorManager sensorManager;
    private float[] gravity;
    private float[] geomagnetic;
    private float azimuth;

    public CompassManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void registerAccelerometer(SensorEventListener listener) {
        register(listener, Sensor.TYPE_ACCELEROMETER);
    }

    public void registerMagnetometer(SensorEventListener listener) {
        register(listener, Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void registerOrientation(SensorEventListener listener) {
        register(listener, Sensor.TYPE_ORIENTATION);
    }

    private void register(SensorEventListener listener, int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            // SENSOR_DELAY_GAME asks for a faster rate than the default UI rate, which suits a
            // turning needle.
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void unregisterListener(SensorEventListener listener) {
        // This form of unregister drops the listener from every sensor, so one sensor cannot be
        // stopped on its own.
        sensorManager.unregisterListener(listener);
    }

    public void setGravityValues(float[] gravity) {
        this.gravity = gravity;
    }

    public void setGeomagneticValues(float[] geomagnetic) {
        this.geomagnetic = geomagnetic;
    }

    /**
     * Keeps the last heading when a reading is missing or the two vectors give no rotation.
     */
    public void updateAzimuth() {
        if (gravity == null || geomagnetic == null) {
            return;
        }
        // A new 3x3 matrix is made on each call; the inclination matrix is not wanted, so null is
        // passed for it.
        float[] rotation = new float[9];
        // The call returns false when the readings give no usable rotation, for example in free
        // fall; azimuth then keeps its last value, which is 0 before any success.
        if (SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians, from -pi to pi; adding 360 and taking the
            // remainder turns -90 degrees into 270.
            azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
        }
    }

    public float getAzimuth() {
        return azimuth;
    }
}
