/*
 * Passes each call straight to the attached CompassView and keeps no state of its own beyond that
 * view. The constructor attaches the view, so every method assumes it is present.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass;

import android.hardware.SensorEvent;

import hd.telescope.zoom.photoandvideo.mvp.Presenter;

public class CompassPresenter extends Presenter<CompassView> {
    public CompassPresenter(CompassView view) {
        attachView(view);
    }

    public void updateAccuracy(int accuracy) {
        this.view.showAccuracy(accuracy);
    }

    public void onSensorChanged(SensorEvent sensorEvent) {
        // Hands over the raw SensorEvent; the view turns it into a heading.
        this.view.showHeading(sensorEvent);
    }

    public void openAddress() {
        this.view.openAddress();
    }

    public void openMap() {
        this.view.openMap();
    }

    public void openCalibrate() {
        this.view.openCalibrate();
    }

    public void updateLocation(double latitude, double longitude) {
        this.view.showLocation(latitude, longitude);
    }

    public void showAddressButton() {
        this.view.showAddressButton();
    }
}
