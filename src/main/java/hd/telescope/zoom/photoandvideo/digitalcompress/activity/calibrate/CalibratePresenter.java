/*
 * Attaches to a CalibrateView when constructed and passes warning text straight to its
 * displayWarning.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate;

import hd.telescope.zoom.photoandvideo.mvp.Presenter;

public class CalibratePresenter extends Presenter<CalibrateView> {

    public CalibratePresenter(CalibrateView view) {
        super.attachView(view);
    }
    public void showWarning(String warning) {
        view.displayWarning(warning);
    }
}
