/*
 * Checks that each button on the start screen opens its own screen. A click must start an intent
 * naming the expected activity, and that activity must then set up from the intent and show its
 * window. The button ids and screen classes are paired by index.
 */
package hd.telescope.zoom.photoandvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;

import hd.telescope.zoom.photoandvideo.Activity.Category_Activity;
import hd.telescope.zoom.photoandvideo.Activity.GamesActivity;
import hd.telescope.zoom.photoandvideo.Activity.MoreAppActivity;
import hd.telescope.zoom.photoandvideo.Activity.StartActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.about.AboutUsActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass.CompassActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() {
        // Loads Play services' availability once, as TestHost.device does, before any screen asks
        // for it.
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication());
    }

    @Test
    public void eachButtonOpensItsScreen() {
        int[] buttons = {R.id.btnTelescope, R.id.btnCompass, R.id.btnMoreApps, R.id.btnGames, R.id.btnAbout};
        Class<?>[] screens = {Category_Activity.class, CompassActivity.class, MoreAppActivity.class,
                GamesActivity.class, AboutUsActivity.class};
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            // Takes the intent this click started; each click starts exactly one, so the queue
            // stays in step with the loop.
            Intent intent = shadowOf(start).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            ActivityController<? extends Activity> screen =
                    Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
            // Passes only when the new screen's window is attached and visible after setup.
            assertTrue(screen.get().getWindow().getDecorView().isShown());
        }
    }
}
