/*
 * Common contract for the touch detectors that the factory chooses between.
 */
package gesture.detector;

import android.view.MotionEvent;

public interface GestureDetector2 {

    boolean onTouchEvent(MotionEvent ev);

	boolean isDragging();

    void setListener(OnGestureListener listener);

	boolean isScaling();
	
}
