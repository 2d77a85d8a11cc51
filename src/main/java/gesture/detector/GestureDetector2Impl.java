/*
 * Adds pinch scaling to the drag and fling handling it inherits. Every touch event goes first to a
 * platform ScaleGestureDetector and then to the inherited handling, and the inherited result is
 * what gets returned. Each pinch step reaches the shared listener as a scale factor plus a focus
 * point. isScaling reports whether the platform detector has a pinch in progress.
 */
package gesture.detector;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Adds pinch scaling to the multi-pointer drag and fling detection; used from API 8 on.
 */
@TargetApi(8)
public class GestureDetector2Impl extends MultiPointerGestureDetector {

    private final ScaleGestureDetector scaleDetector;

    public GestureDetector2Impl(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the span at the previous call that returned true, so
                // each call reports only this step's change.
                listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true marks the step as used, so the next factor is measured from here
                // and does not build up from the start of the pinch.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true accepts the pinch; if begin returned false, the platform detector
                // would ignore the rest of that gesture and no onScale calls would follow.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector's return value is ignored, so both the pinch path and the drag path
        // see every event.
        scaleDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }
}
