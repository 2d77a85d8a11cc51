/*
 * Activity base that creates its presenter before super.onCreate runs and clears the presenter's
 * view in onDestroy. It never calls attachView, so attaching is left to createPresenter or to
 * subclasses.
 */
package hd.telescope.zoom.photoandvideo.mvp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

abstract public class PresenterActivity<P extends Presenter> extends AppCompatActivity {

    protected P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    abstract protected P createPresenter();

}
