/*
 * Drives the detector that GestureDetectorFactory builds with synthetic MotionEvents under
 * Robolectric. Each listener callback is recorded as a short string, so tests can compare exact
 * calls in order. The touch helper builds one event per call, with finger ids counting up from 0,
 * and asserts that the detector consumed it. Distances are given as multiples of the platform
 * touch slop, so the tests hold whatever slop the environment reports.
 */
package gesture.detector;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureDetectorTest {

    /**
     * Listener callbacks in the order they arrived; each test reads the list and sometimes clears
     * it.
     */
    private final List<String> calls = new ArrayList<>();
    private GestureDetector2 detector;
    private float slop;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // The scaled touch slop is the drag threshold that the tests measure against.
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        detector = GestureDetectorFactory.create(context, new OnGestureListener() {
            @Override
            public void onFling(float startX, float startY, float velocityX, float velocityY) {
                // Only the signs of the velocities are kept, whether x is negative and whether y
                // is zero, because their exact values depend on the platform velocity tracker.
                calls.add(String.format("fling %.0f %.0f %s %s", startX, startY, velocityX < 0, velocityY == 0));
            }

            @Override
            public void onDrag(float dx, float dy) {
                calls.add(String.format("drag %.1f %.1f", dx, dy));
            }

            @Override
            public void onScale(float scaleFactor, float focusX, float focusY) {
                calls.add(String.format("scale %s %.0f %.0f", scaleFactor > 1, focusX, focusY));
            }
        });
    }

    /** One event at the given time, with a finger (id 0, 1, ...) at each x, all at y. */
    private void touch(int action, long time, float y, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The down time is 0 and the event time is the given time. The trailing arguments set
        // precision 1 on both axes and leave meta state, buttons, device, edge flags, source and
        // flags at 0.
        assertTrue(detector.onTouchEvent(MotionEvent.obtain(0, time, action, xs.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0)));
    }

    @Test
    public void factoryGivesTheScalingDetectorWithItsListener() {
        assertTrue(detector instanceof GestureDetector2Impl);
        touch(MotionEvent.ACTION_DOWN, 0, 0, 0);
        // A move of twice the slop is past the threshold, so exactly one callback, a drag, is
        // expected; this also shows the factory passed in the listener.
        touch(MotionEvent.ACTION_MOVE, 10, 0, 2 * slop);
        assertEquals(1, calls.size());
    }

    @Test
    public void movesBelowTheSlopAddUpFromTheDownPoint() {
        touch(MotionEvent.ACTION_DOWN, 0, 0, 100);
        // 0.6 of the slop is below the threshold, so nothing is reported and the detector is not
        // dragging yet.
        touch(MotionEvent.ACTION_MOVE, 10, 0, 100 + slop * 0.6f);
        assertTrue(calls.isEmpty());
        assertFalse(detector.isDragging());
        // 1.2 of the slop crosses the threshold. The first drag covers the whole distance from the
        // down point, 1.2 slop, not just this step's 0.6.
        touch(MotionEvent.ACTION_MOVE, 20, 0, 100 + slop * 1.2f);
        // Once dragging has begun, each move reports only its own change, here 1 pixel.
        touch(MotionEvent.ACTION_MOVE, 30, 0, 100 + slop * 1.2f + 1);
        assertEquals(String.format("drag %.1f 0.0", slop * 1.2f), calls.get(0));
        assertEquals("drag 1.0 0.0", calls.get(1));
    }

    @Test
    public void fastReleaseFlingsFromTheReleasePointAndASlowOneDoesNot() {
        // Moves of 100 pixels every 10 ms make a fast rightward release. The test expects the
        // fling to start from the release point 300, 50, with a negative x velocity and a zero y
        // velocity.
        touch(MotionEvent.ACTION_DOWN, 0, 50, 0);
        touch(MotionEvent.ACTION_MOVE, 10, 50, 100);
        touch(MotionEvent.ACTION_MOVE, 20, 50, 200);
        touch(MotionEvent.ACTION_UP, 30, 50, 300);
        assertEquals("fling 300 50 true true", calls.get(calls.size() - 1));

        calls.clear();
        touch(MotionEvent.ACTION_DOWN, 1000, 50, 0);
        // Moves seconds apart, then a release with no further movement, give too little speed to
        // fling; a drag may still be reported, but no fling may be.
        touch(MotionEvent.ACTION_MOVE, 2000, 50, 2 * slop);
        touch(MotionEvent.ACTION_MOVE, 4000, 50, 2 * slop);
        touch(MotionEvent.ACTION_UP, 6000, 50, 2 * slop);
        assertTrue(calls.stream().noneMatch(call -> call.startsWith("fling")));
    }

    @Test
    public void cancelEndsTheGestureWithoutAFling() {
        touch(MotionEvent.ACTION_DOWN, 0, 50, 0);
        touch(MotionEvent.ACTION_MOVE, 10, 50, 100);
        // Cancel ends the gesture, so the later UP is not a release. Only one call, the drag from
        // the first move, may be recorded.
        touch(MotionEvent.ACTION_CANCEL, 20, 50, 200);
        touch(MotionEvent.ACTION_UP, 30, 50, 300);
        assertEquals(1, calls.size());
    }

    @Test
    public void pinchScalesAroundItsFocus() {
        touch(MotionEvent.ACTION_DOWN, 0, 200, 100);
        // The second finger lands at x 500, and the pointer-down action carries index 1 in its
        // index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 200, 100, 500);
        // The fingers spread from 400 apart to 500 and then 600, staying centred on x 300. So the
        // factor must be above 1 and the focus must be 300, 200.
        touch(MotionEvent.ACTION_MOVE, 20, 200, 50, 550);
        touch(MotionEvent.ACTION_MOVE, 30, 200, 0, 600);
        assertTrue(detector.isScaling());
        assertTrue(calls.contains("scale true 300 200"));
        // Lifting the second finger ends the pinch.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 200, 0, 600);
        assertFalse(detector.isScaling());
    }

    @Test
    public void liftingTheActiveFingerCarriesOnFromTheOtherWithoutAJump() {
        touch(MotionEvent.ACTION_DOWN, 0, 200, 100);
        // The first finger drags past the slop before the second finger lands.
        touch(MotionEvent.ACTION_MOVE, 10, 200, 100 + 2 * slop);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 200,
                100 + 2 * slop, 500);
        // A POINTER_UP with no index bits lifts index 0, the finger that was driving the drag,
        // while the event still lists both fingers.
        touch(MotionEvent.ACTION_POINTER_UP, 30, 200, 100 + 2 * slop, 500);
        calls.clear();
        MotionEvent.PointerProperties remaining = new MotionEvent.PointerProperties();
        remaining.id = 1;
        MotionEvent.PointerCoords at = new MotionEvent.PointerCoords();
        at.x = 510;
        at.y = 200;
        // The next move has only finger id 1, now 10 pixels right of where it landed at 500. The
        // drag must be 10, measured from that finger's own last point rather than from the lifted
        // finger.
        detector.onTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{remaining}, new MotionEvent.PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, 0, 0));
        assertEquals("drag 10.0 0.0", calls.get(calls.size() - 1));
    }
}
