/*
 * Operations a compass screen implements so that CompassPresenter can drive the heading, accuracy
 * and location display and open the address, map and calibration screens.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass;

import android.hardware.SensorEvent;

public interface CompassView {
    void showHeading(SensorEvent sensorEvent);

    void showAccuracy(int accuracy);

    void openAddress();

    void openMap();

  void showAddressButton();
  void showLocation(double latitude, double longitude);
  void openCalibrate();
}
