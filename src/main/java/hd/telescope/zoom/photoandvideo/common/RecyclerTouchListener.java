/*
 * Watches every touch that reaches the RecyclerView but never takes one over. Each event is fed to
 * a GestureDetector that reports only single-tap-up. When it does, the child under the touch point
 * is passed to the click listener along with its adapter position. Because interception is always
 * declined, scrolling and the items' own touch handling go on as normal.
 */
package hd.telescope.zoom.photoandvideo.common;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a single tap on a RecyclerView item with the item's view and adapter position.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    /**
     * Read by PhotoFileList; the app gives it no value.
     */
    public static String encodedData = "";

    private final GestureDetector gestureDetector;
    private final OnItemClickListener clickListener;

    public RecyclerTouchListener(Context context, OnItemClickListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // This is the only callback that returns true, so the detector's onTouchEvent
                // reports true only for a finished single tap, never for down, scroll, fling or
                // long press.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // The child is looked up on every event, so a tap released outside any item gives null and
        // is dropped.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The detector sees every event, so a tap is recognised only when its release comes.
        if (gestureDetector.onTouchEvent(e) && child != null) {
            // The position can be RecyclerView.NO_POSITION, which is -1, for a view that is being
            // removed; it is passed on unchanged.
            clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false keeps the gesture with the RecyclerView, which is why onTouchEvent below
        // is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
