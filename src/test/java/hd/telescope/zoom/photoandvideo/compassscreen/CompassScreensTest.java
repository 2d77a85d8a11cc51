/*
 * Tests the compass's side screens and helpers without the compass itself. It covers
 * CalibrateActivity's level text, colour and sensor listening, the address screen's stored links,
 * the loader before back closes, and the GeoUtils and CompassManager maths. setUp adds a
 * magnetometer because CalibrateActivity registers for it; the other screens read settings stored
 * through TestHost.
 */
package hd.telescope.zoom.photoandvideo.compassscreen;

import static hd.telescope.zoom.photoandvideo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.address.AddressActivityComming;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate.CalibrateActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.maps.MapsActivityComming;
import hd.telescope.zoom.photoandvideo.geo.GeoUtils;
import hd.telescope.zoom.photoandvideo.orientation.CompassManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassScreensTest {

    private SensorManager sensors;

    @Before
    public void setUp() {
        sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor the default magnetometer lookup returns null and CalibrateActivity
        // has nothing to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** CalibrateActivity as the compass's warning button starts it. */
    private ActivityController<CalibrateActivity> calibrate(int level) {
        // The extra carries the accuracy level as an int: the tests expect 1 to show Low, 2 Medium
        // and 0 High, and use 3 only to open the screen.
        Intent intent = new Intent(app(), CalibrateActivity.class).putExtra("CALIBRATE_MAGENTIC", level);
        return Robolectric.buildActivity(CalibrateActivity.class, intent).setup();
    }

    private static TextView level(Activity calibrate) {
        return calibrate.findViewById(R.id.tv_magnetic_value);
    }

    @Test
    public void calibrateShowsTheLevelTheWarningIconAndTheTitle() {
        CalibrateActivity low = calibrate(1).get();
        assertEquals("Low", level(low).getText().toString());
        assertEquals(ContextCompat.getColor(app(), R.color.color_calibrate_low), level(low).getCurrentTextColor());
        assertEquals("Calibrate", low.getSupportActionBar().getTitle().toString());
        // The warning text holds an '@' character, and exactly one ImageSpan must start there, so
        // the icon is drawn where the '@' stands.
        Spanned warning = (Spanned) ((TextView) low.findViewById(R.id.tv_decription_warning)).getText();
        ImageSpan[] icons = warning.getSpans(0, warning.length(), ImageSpan.class);
        assertEquals(1, icons.length);
        assertEquals(warning.toString().indexOf('@'), warning.getSpanStart(icons[0]));

        CalibrateActivity medium = calibrate(2).get();
        assertEquals("Medium", level(medium).getText().toString());
        assertEquals(ContextCompat.getColor(app(), R.color.color_calibrate_medium), level(medium).getCurrentTextColor());
        assertEquals("High", level(calibrate(0).get()).getText().toString());
    }

    @Test
    public void calibrateFollowsTheMagnetometerWhileShown() {
        ActivityController<CalibrateActivity> controller = calibrate(1);
        CalibrateActivity calibrate = controller.get();
        // setup's resume registers the listener, and the pause at the end must remove it.
        assertTrue(shadowOf(sensors).hasListener(calibrate));
        Sensor magnetometer = sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        calibrate.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals("High", level(calibrate).getText().toString());
        assertEquals(ContextCompat.getColor(app(), R.color.color_calibrate_high), level(calibrate).getCurrentTextColor());
        calibrate.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals("Medium", level(calibrate).getText().toString());
        // An unreliable reading leaves the last level in place instead of lowering it, so Medium
        // stays shown.
        calibrate.onAccuracyChanged(magnetometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals("Medium", level(calibrate).getText().toString());
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(calibrate));
    }

    @Test
    public void addressImagesOpenTheStoredLinks() {
        AddressActivityComming none = Robolectric.setupActivity(AddressActivityComming.class);
        // With no stored links, both images and the words beside them are hidden; child 1 of each
        // image's parent is its word.
        assertEquals(View.GONE, none.findViewById(R.id.qq2).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.qq3).getVisibility());
        assertFalse(((ViewGroup) none.findViewById(R.id.qq2).getParent()).getChildAt(1).isShown());
        assertFalse(((ViewGroup) none.findViewById(R.id.qq3).getParent()).getChildAt(1).isShown());

        // Settings are stored before the screen is created because the screen reads them during
        // setup.
        store("quote_link", "https://example.org/quote");
        store("quote_small_image", "https://example.org/small");
        AddressActivityComming address = Robolectric.setupActivity(AddressActivityComming.class);
        address.findViewById(R.id.qq2).performClick();
        // Each click starts a view intent whose data is the stored link.
        assertEquals(Uri.parse("https://example.org/quote"), shadowOf(address).getNextStartedActivity().getData());
        address.findViewById(R.id.qq3).performClick();
        assertEquals(Uri.parse("https://example.org/small"), shadowOf(address).getNextStartedActivity().getData());
    }

    @Test
    public void backFinishesAfterTheLoader() {
        // Level 3 only opens CalibrateActivity. Each screen must stay open for 1900 ms after back
        // and finish by 2000 ms.
        Activity[] screens = {calibrate(3).get(), Robolectric.setupActivity(AddressActivityComming.class),
                Robolectric.setupActivity(MapsActivityComming.class)};
        for (Activity screen : screens) {
            assertBackClosesAfterTheLoader(screen);
        }
    }

    @Test
    public void compassPointsTurnHalfwayBetweenThem() {
        // Each point covers 45 degrees centred on it, so the name changes halfway between points.
        // 22.4 is still N and 22.5 turns NE; 337.4 is NW and 337.5 returns to N; 359.9 wraps to N.
        float[] headings = {0, 22.4f, 22.5f, 90, 157.4f, 225, 292.5f, 337.4f, 337.5f, 359.9f};
        String[] points = {"N", "N", "NE", "E", "SE", "SW", "NW", "NW", "N", "N"};
        for (int i = 0; i < headings.length; i++) {
            assertEquals(points[i], GeoUtils.getCompassDirection(headings[i]));
        }
    }

    @Test
    public void coordinatesShowDegreesMinutesSecondsAndHemisphere() {
        // -33.8567 gives 33 degrees; 0.8567 × 60 = 51.40 minutes, and 0.40 × 60 ≈ 24 seconds. The
        // sign is dropped and left to getHemisphere, and minutes and seconds are padded to two
        // digits, as the zero case shows.
        assertEquals("33°51'24\"", GeoUtils.formatCoordinate(-33.8567));
        assertEquals("0°00'00\"", GeoUtils.formatCoordinate(0));
        assertEquals("S", GeoUtils.getHemisphere(-33.8567, true));
        // Zero latitude reads N; only negative values read S or W.
        assertEquals("N", GeoUtils.getHemisphere(0, true));
        assertEquals("E", GeoUtils.getHemisphere(151.2, false));
        assertEquals("W", GeoUtils.getHemisphere(-0.1, false));
    }

    @Test
    public void lowPassFilterMovesAPartOfTheWay() {
        float[] smoothed = {0, 0, 8};
        // The filter updates the given array in place and returns it. The expected {1, -1, 6} fits
        // smoothed + 0.25 × (input − smoothed), for example 8 + 0.25 × (0 − 8) = 6.
        assertSame(smoothed, GeoUtils.lowPassFilter(new float[]{4, -4, 0}, smoothed));
        assertArrayEquals(new float[]{1, -1, 6}, smoothed, 0.0001f);
    }

    @Test
    public void headingComesFromGravityAndTheMagneticField() {
        CompassManager manager = new CompassManager(app());
        // Gravity straight along the z axis models a phone lying flat, screen up.
        float[] gravity = {0, 0, 9.8f};
        manager.setGravityValues(gravity);
        // The horizontal part of the field turns a quarter each time, so the heading steps through
        // 0, 90, 180 and 270; the −40 z part is the same in all four.
        float[][] fields = {{0, 30, -40}, {-30, 0, -40}, {0, -30, -40}, {30, 0, -40}};
        float[] headings = {0, 90, 180, 270};
        for (int i = 0; i < fields.length; i++) {
            manager.setGeomagneticValues(fields[i]);
            manager.updateAzimuth();
            assertEquals(headings[i], manager.getAzimuth(), 0.01f);
        }
        // A field parallel to gravity has no horizontal direction, so no heading can be derived
        // and the previous 270 is expected to remain.
        manager.setGeomagneticValues(gravity);
        manager.updateAzimuth();
        assertEquals(270, manager.getAzimuth(), 0.01f);
    }
}
