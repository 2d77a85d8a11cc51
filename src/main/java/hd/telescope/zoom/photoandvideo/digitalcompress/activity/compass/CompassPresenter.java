package hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass;

import android.hardware.SensorEvent;

import hd.telescope.zoom.photoandvideo.mvp.Presenter;

/**
 * Holds no state and forwards every call straight to the attached view.
 */
public class CompassPresenter extends Presenter<CompassView> {
    /**
     * The view is attached at construction, so every method may use it at once.
     */
    public CompassPresenter(CompassView view) {
        attachView(view);
    }

    public void updateAccuracy(int accuracy) {
        this.view.showAccuracy(accuracy);
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        this.view.onSensorChanged2(sensorEvent);
    }

    public void startSensors() {
        this.view.startSensors();
    }

    public void stopSensors() {
        this.view.stopSensors();
    }

    public void stopLocationUpdates() {
        this.view.stopLocationUpdates();
    }

    public void updateLocation(double latitude, double longitude) {
        this.view.showLocation(latitude, longitude);
    }

    public void startLocationUpdates() {
        this.view.startLocationUpdates();
    }
}
