/*
 * Static helpers that prepare the Robolectric host and drive screens the way a user would. device
 * and grantAll shape the emulated phone, and store writes settings before a screen reads them.
 * tap, tapItem and idle feed touches and advance the paused main looper, while started and open
 * follow the intent that one screen just started. Tests usually call device and grantAll in setUp,
 * then reach screens through StartActivity.
 */
package hd.telescope.zoom.photoandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Path;
import java.time.Duration;

/**
 * The host's part under Robolectric: the device's OpenGL ES version, cameras and permissions,
 * Play services' caches, and the stored settings that the app reads.
 */
public final class TestHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device with shared storage, OpenGL ES 2.0, a back and a front camera, and Play services loaded. */
    public static void device() {
        // One temporary folder serves as both external storage roots, so files saved to public
        // Pictures land under it and tests can list them.
        Path storage = RuntimeEnvironment.getTempDirectory().createIfNotExists("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        ConfigurationInfo gl = new ConfigurationInfo();
        // The major version sits in the upper 16 bits, so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // facing equals the id, so camera 0 faces back and camera 1 faces front; both are mounted
        // at 90 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app());
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Stores a setting as the app's settings hold it. */
    public static void store(String key, String value) {
        // commit writes synchronously, so a screen set up right afterwards sees the value; the
        // file name and keys must match what the app reads.
        app().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /** A single-finger tap at (x, y) in the view. */
    public static void tap(View view, float x, float y) {
        // Both events share one down time and come 50 ms apart at the same point, so the view sees
        // a short tap rather than a drag or long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps a RecyclerView's item as a finger would. */
    public static void tapItem(ViewGroup list, int index) {
        // index counts laid-out children, not adapter positions. The point 5 px inside the item's
        // top-left corner is given in the list's own coordinates.
        View item = list.getChildAt(index);
        tap(list, item.getLeft() + 5, item.getTop() + 5);
    }

    public static void idle(long millis) {
        // The main looper is paused under Robolectric; this runs every task due within the given
        // time, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Back shows the loader for 2 s, and only then does the screen close. */
    public static void assertBackClosesAfterTheLoader(Activity screen) {
        // Checks both sides of the 2 s boundary: at 1900 ms the screen must still be open, and at
        // 2000 ms it must be finishing.
        screen.onBackPressed();
        idle(1900);
        assertFalse(screen.isFinishing());
        idle(100);
        assertTrue(screen.isFinishing());
    }

    /** The intent that the activity started last, checked to be for the given screen. */
    public static Intent started(Activity from, Class<?> screen) {
        // Consumes the next started intent; if nothing was started, getComponent is called on null
        // and the test errors out.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Follows the intent that the activity started last into the given screen, set up and shown. */
    public static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }
}
