/*
 * Callback through which the presenter hands warning text to the screen.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate;

public interface CalibrateView {
    void displayWarning(String warning);
}
