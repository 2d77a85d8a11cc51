/*
 * Generic base presenter holding one view reference, set by attachView and cleared by detachView.
 */
package hd.telescope.zoom.photoandvideo.mvp;

public class Presenter<V> {
    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }
}
