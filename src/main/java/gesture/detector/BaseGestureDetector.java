/*
 * Turns a raw touch stream into drag and fling callbacks for one pointer. onTouchEvent is a small
 * state machine. A down event starts a velocity tracker and records the start point. Moves are
 * ignored until the finger has travelled the touch slop, and after that each move is reported to
 * the listener as a delta. An up event turns the tracked velocity into a fling if it is fast
 * enough. lastX/lastY and isDragging carry state between calls, and getActiveX/getActiveY are the
 * hooks a subclass overrides to follow a different pointer.
 */
package gesture.detector;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import logging.LoggerFactory;

/**
 * Single-pointer drag and fling detection.
 */
public class BaseGestureDetector implements GestureDetector2 {

    /**
     * Both thresholds are read once from the device's ViewConfiguration and are already scaled for
     * screen density: the slop in pixels, the fling minimum in pixels per second.
     */
    final float touchSlop;
    final float minFlingVelocity;

    protected OnGestureListener listener;

    /**
     * Reference point for the next delta; package-private so the multi-pointer subclass can move
     * it when its active pointer changes.
     */
    float lastX, lastY;

    private boolean isDragging;

    private VelocityTracker velocityTracker;

    public BaseGestureDetector(Context context) {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so secondary-pointer actions match no case and are simply
        // passed over.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh tracker is obtained for each gesture and recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                } else {
                    LoggerFactory.getLogger().info("CupcakeGestureDetector", "Velocity tracker is null");
                }

                lastX = getActiveX(event);
                lastY = getActiveY(event);
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                final float dx = x - lastX;
                final float dy = y - lastY;

                // Example: with a slop of 8 px, a move of dx=3, dy=4 is a distance of 5 and does
                // not start a drag. lastX/lastY stay at the down point, so a later move of 6,8
                // from that point (distance 10) does start one.
                if (!isDragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }

                // Once dragging, the previous point advances on every move, so each onDrag delta
                // is relative to the last reported position. Only moves after the slop is crossed
                // feed the velocity tracker.
                if (isDragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;

                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    if (velocityTracker != null) {
                        lastX = getActiveX(event);
                        lastY = getActiveY(event);

                        // Compute velocity in pixels per second
                        velocityTracker.addMovement(event);
                        // Units of 1000 ms make getXVelocity/getYVelocity return pixels per
                        // second.
                        velocityTracker.computeCurrentVelocity(1000);

                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker
                                .getYVelocity();

                        // If the velocity reaches the minimum fling velocity, call
                        // listener
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Only the faster axis is compared. For example, vX=-1200 and vY=300
                            // give 1200, which is then checked against minFlingVelocity. The
                            // listener receives the release point and both velocities negated,
                            // here (1200, -300).
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }

                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    // Recycled whether or not a fling fired, so no tracker is held once the
                    // gesture ends.
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }

            // Cancel releases the tracker but leaves isDragging as it was until the next down
            // event.
            case MotionEvent.ACTION_CANCEL:
                // Recycle Velocity Tracker
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;

        }

        // Returns true for every event, whatever its action.
        return true;
    }

    @Override
    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public void setListener(OnGestureListener listener) {
        this.listener = listener;
    }

    /**
     * Default single-pointer position; MultiPointerGestureDetector overrides both to read its
     * tracked pointer.
     */
    float getActiveX(MotionEvent ev) {
        return ev.getX();
    }

    float getActiveY(MotionEvent ev) {
        return ev.getY();
    }

    @Override
    public boolean isScaling() {
        return false;
    }
}
