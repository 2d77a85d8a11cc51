/*
 * Wraps one platform Dialog that is built in the constructor: it has no title, shows the loading
 * layout, and cannot be closed with back or an outside tap. show and dismiss pass straight
 * through, so only the caller can close it.
 */
package hd.telescope.zoom.photoandvideo.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import hd.telescope.zoom.photoandvideo.R;

/**
 * The non-cancelable loading dialog that the screens hold while they wait.
 */
public class LoadingDialog {

    /**
     * Read by TextViewWithFont; the app gives it no value.
     */
    public static String encodedKey = "";

    private final Dialog dialog;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_loading);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
