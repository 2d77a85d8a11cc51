/*
 * Drives the compass screen end to end. The screen is opened from StartActivity's button and fed
 * sensor events and location results, and its buttons are checked for the screens and dialogs they
 * start. setUp prepares the device, clears GeocoderBackend and adds the three sensors the fragment
 * listens to. Most tests grant permissions before opening so that CompassFragment is attached.
 * openCompass sets the compass and fragment fields that the helpers then read.
 */
package hd.telescope.zoom.photoandvideo.compassscreen;

import static hd.telescope.zoom.photoandvideo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationResult;

import hd.telescope.zoom.photoandvideo.Activity.StartActivity;
import hd.telescope.zoom.photoandvideo.GeocoderBackend;
import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.address.AddressActivityComming;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate.CalibrateActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass.CompassActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.location.CompassLocationService;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.maps.MapsActivityComming;
import hd.telescope.zoom.photoandvideo.digitalcompress.views.DirectionImage;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderBackend.class)
public class CompassTest {

    private CompassActivity compass;
    /**
     * Null when location was not granted before opening, since the fragment appears only once the
     * permission is held.
     */
    private CompassFragment fragment;
    private SensorManager sensors;

    @Before
    public void setUp() {
        device();
        GeocoderBackend.reset();
        sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    private CompassActivity openCompass() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btnCompass).performClick();
        compass = open(start, CompassActivity.class);
        // Runs queued main-thread work so the fragment transaction commits before findFragmentById
        // looks it up.
        idle(0);
        fragment = (CompassFragment) compass.getSupportFragmentManager().findFragmentById(R.id.layout_content);
        return compass;
    }

    private String text(int id) {
        return ((TextView) compass.findViewById(id)).getText().toString();
    }

    private void sense(int type, float... values) {
        // Sends the event to every listener registered with the shadow manager, from the default
        // sensor of that type added in setUp.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).build());
    }

    private void locate(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Calls the fragment's location callback directly, as the fused provider would when
        // delivering a single fix.
        fragment.locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
    }

    @Test
    public void compassAsksForLocationAndClosesWhenDenied() {
        openCompass();
        // Without grantAll the screen asks for fine location with request code 200, and a result
        // of -1 (denied) finishes it.
        assertEquals(200, shadowOf(compass).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(compass).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(fragment);
        compass.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        assertTrue(compass.isFinishing());
    }

    @Test
    public void grantShowsOneCompassAndBackGoesHome() {
        openCompass();
        grantAll();
        // 0 means granted. The count after idle checks that the grant adds exactly one
        // CompassFragment, not a second one.
        compass.onRequestPermissionsResult(200, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        idle(0);
        assertEquals(1, compass.getSupportFragmentManager().getFragments().stream()
                .filter(shown -> shown instanceof CompassFragment).count());
        assertTrue(compass.getSupportFragmentManager().findFragmentById(R.id.layout_content) instanceof CompassFragment);
        // Back starts StartActivity and finishes the compass, rather than only closing it.
        compass.onBackPressed();
        started(compass, StartActivity.class);
        assertTrue(compass.isFinishing());
    }

    @Test
    public void sensorsTurnIntoHeadingTextAndDial() {
        grantAll();
        openCompass();
        assertTrue(shadowOf(sensors).hasListener(fragment));
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // A flat phone with a field along −x gives heading 90, shown as "90° E". The dial's
        // degrees field holds the negation, −90, so the dial turns against the heading.
        sense(Sensor.TYPE_MAGNETIC_FIELD, -30, 0, -40);
        assertEquals("90° E", text(R.id.tv_degrees_direction));
        DirectionImage dial = compass.findViewById(R.id.iv_compass);
        assertEquals(-90f, (float) ReflectionHelpers.getField(dial, "degrees"), 0.01f);
    }

    @Test
    public void locationShowsCoordinatesAndTheCityOpensTheAddress() {
        grantAll();
        openCompass();
        View address = compass.findViewById(R.id.iv_address);
        assertEquals(View.GONE, address.getVisibility());
        // Child 1 of the address icon's parent is its label; both stay hidden until an address is
        // known.
        View word = ((ViewGroup) address.getParent()).getChildAt(1);
        assertFalse(word.isShown());
        // 48.8584 gives 48°51'30" (0.8584 × 60 = 51.50 minutes, 0.50 × 60 ≈ 30 seconds). −2.2945
        // gives 2°17'40", with W for the negative sign.
        locate(48.8584, -2.2945);
        assertEquals("48°51'30\"N", text(R.id.tv_latitude));
        assertEquals("2°17'40\"W", text(R.id.tv_longitude));

        // The location fix starts CompassLocationService for a reverse lookup, and the test runs
        // that intent itself.
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(CompassLocationService.class.getName(), service.getComponent().getClassName());
        GeocoderBackend.addresses.add(GeocoderBackend.address("5", "Avenue Anatole", "Paris", "Paris"));
        // onHandleIntent is called by reflection because this test sits outside the service's
        // package. The idle that follows delivers the result to the main thread, where the
        // thoroughfare becomes the city text and the address icon and label appear.
        ReflectionHelpers.callInstanceMethod(
                Robolectric.buildIntentService(CompassLocationService.class, service).create().get(),
                "onHandleIntent", ClassParameter.from(Intent.class, service));
        idle(0);
        assertEquals("Avenue Anatole", text(R.id.tv_location_city));
        assertEquals(View.VISIBLE, address.getVisibility());
        assertTrue(word.isShown());
        address.performClick();
        started(compass, AddressActivityComming.class);
    }

    @Test
    public void warningSendsTheMagnetometerAccuracyToCalibrate() {
        grantAll();
        openCompass();
        // Only the magnetometer's accuracy counts: the later accelerometer LOW report must not
        // change it, so the warning sends 2 (MEDIUM).
        fragment.onAccuracyChanged(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        fragment.onAccuracyChanged(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        compass.findViewById(R.id.iv_warning).performClick();
        assertEquals(2, started(compass, CalibrateActivity.class).getIntExtra("CALIBRATE_MAGENTIC", -1));
    }

    @Test
    public void mapOpensWithGpsOnAndAsksWithGpsOff() {
        grantAll();
        openCompass();
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider on, the map button opens MapsActivityComming. With it off, nothing
        // starts and an alert asks for GPS to be enabled.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        compass.findViewById(R.id.iv_map).performClick();
        started(compass, MapsActivityComming.class);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        compass.findViewById(R.id.iv_map).performClick();
        assertNull(shadowOf(compass).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("GPS Enabled first", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void rateOpensTheStoreOrTheWebPage() {
        grantAll();
        openCompass();
        // The first click targets the store's market link, which Robolectric starts without
        // checking for a handler.
        compass.findViewById(R.id.iv_star_rate).performClick();
        assertEquals(Uri.parse("market://details?id=hd.telescope.zoom.photoandvideo"),
                shadowOf(compass).getNextStartedActivity().getData());

        // With activity checks on, an intent that no activity resolves throws
        // ActivityNotFoundException. The market link has no handler, so the screen is expected to
        // fall back to the web page, which resolves to the browser entry registered below.
        shadowOf(app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=hd.telescope.zoom.photoandvideo"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, browser);
        compass.findViewById(R.id.iv_star_rate).performClick();
        assertEquals(web.getData(), shadowOf(compass).getNextStartedActivity().getData());
    }
}
