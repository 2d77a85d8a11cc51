/*
 * Extends the single-pointer drag and fling logic to follow one chosen pointer among several.
 * Before delegating each event to the base class, it updates the active pointer id from the masked
 * action and converts that id to an index. The overridden getActiveX/getActiveY then read that
 * index.
 */
package gesture.detector;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import gesture.MotionEventUtils;

/**
 * Tracks the active pointer; used on API 5 to API 7.
 */
@TargetApi(5)
public class MultiPointerGestureDetector extends BaseGestureDetector {

    /**
     * A value of -1 means no pointer is active. The index is recomputed from the id on every event
     * because pointer indexes shift as pointers come and go.
     */
    private int activePointerId = -1;
    private int activePointerIndex = 0;

    public MultiPointerGestureDetector(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                activePointerId = -1;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventUtils.getPointerIndex(action);

                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // If index 0 lifted, index 1 takes over; otherwise index 0 does. lastX/lastY
                    // jump to the new pointer so the next move's delta does not include the gap
                    // between fingers.
                    activePointerId = event.getPointerId(newPointerIndex);
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                }
                break;
        }

        // Computed before super.onTouchEvent, which calls getActiveX/getActiveY with this index.
        // With no active id, it looks up pointer id 0.
        activePointerIndex = event.findPointerIndex(activePointerId != -1 ? activePointerId : 0);
        return super.onTouchEvent(event);
    }

    @Override
    float getActiveX(MotionEvent ev) {
        // If reading at the active index throws, the event's first pointer is used instead.
        try {
            return ev.getX(activePointerIndex);
        } catch (Exception e) {
            return ev.getX();
        }
    }

    @Override
    float getActiveY(MotionEvent ev) {
        try {
            return ev.getY(activePointerIndex);
        } catch (Exception e) {
            return ev.getY();
        }
    }
}
