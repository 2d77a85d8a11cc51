/*
 * Reads the pointer index out of a packed action value by masking its index bits and shifting them
 * down.
 */
package gesture;

import android.view.MotionEvent;

public final class MotionEventUtils {

    /**
     * The index of the pointer that a POINTER_DOWN or POINTER_UP action is about.
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }
}
