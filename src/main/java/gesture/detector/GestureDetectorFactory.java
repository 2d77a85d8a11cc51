/*
 * Picks a detector by the running SDK level and attaches the listener before returning it. Levels
 * below ECLAIR get the single-pointer base, ECLAIR up to FROYO get the multi-pointer one, and
 * FROYO or later get GestureDetector2Impl.
 */
package gesture.detector;

import android.content.Context;
import android.os.Build;

public final class GestureDetectorFactory {

	public static GestureDetector2 create(Context context, OnGestureListener listener) {

		GestureDetector2 detector;

		final int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < Build.VERSION_CODES.ECLAIR) {
			detector = new BaseGestureDetector(context);
		} else if (sdkVersion < Build.VERSION_CODES.FROYO) {
			detector = new MultiPointerGestureDetector(context);
		} else {
			detector = new GestureDetector2Impl(context);
		}

		detector.setListener(listener);

		return detector;
	}

}
