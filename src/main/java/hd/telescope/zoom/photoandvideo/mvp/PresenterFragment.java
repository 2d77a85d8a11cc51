/*
 * Fragment base that creates its presenter in onViewCreated, after onCreateView has returned, and
 * clears the presenter's view in onDestroy. Until onViewCreated runs, presenter is null, so
 * onCreate and onCreateView cannot call it.
 */
package hd.telescope.zoom.photoandvideo.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

abstract public class PresenterFragment<P extends Presenter> extends Fragment {

    protected P presenter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detachView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        presenter = createPresenter();
        super.onViewCreated(view, savedInstanceState);
    }

    abstract protected P createPresenter();
}
