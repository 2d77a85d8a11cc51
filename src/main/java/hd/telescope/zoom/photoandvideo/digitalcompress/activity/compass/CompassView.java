package hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass;

import android.hardware.SensorEvent;

/**
 * Screen side of the compass; receives the calls the presenter forwards.
 */
public interface CompassView {
    void onSensorChanged2(SensorEvent sensorEvent);

    void showAccuracy(int accuracy);

    void startSensors();

    void stopSensors();

  void startLocationUpdates();
  void showLocation(double latitude, double longitude);
  void stopLocationUpdates();
}
