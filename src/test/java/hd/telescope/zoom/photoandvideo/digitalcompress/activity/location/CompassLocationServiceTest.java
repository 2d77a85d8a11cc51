/*
 * Runs CompassLocationService's lookup directly with a location and a ResultReceiver. It checks
 * the result code and the short and full addresses the service sends back. GeocoderBackend
 * supplies the addresses or failures and is cleared before each test.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.location;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import hd.telescope.zoom.photoandvideo.GeocoderBackend;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderBackend.class)
public class CompassLocationServiceTest {

    private int code;
    private Bundle data;

    @Before
    public void setUp() {
        GeocoderBackend.reset();
    }

    private void lookUp(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        Intent intent = new Intent()
                .putExtra("smart.digital.compass.RECEIVER", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        code = resultCode;
                        data = resultData;
                    }
                })
                .putExtra("smart.digital.compass.LOCATION_DATA_EXTRA", location);
        Robolectric.buildIntentService(CompassLocationService.class, intent).create().get().onHandleIntent(intent);
    }

    private void assertResult(int expectedCode, String shortAddress, String fullAddress) {
        assertEquals(expectedCode, code);
        assertEquals(shortAddress, data.getString("smart.digital.compass.RESULT_DATA_KEY"));
        assertEquals(fullAddress, data.getString("smart.digital.compass.RESULT_DATA_KEY_FULL"));
    }

    @Test
    public void sendsTheShortAndFullAddress() {
        GeocoderBackend.addresses.add(GeocoderBackend.address("12", "Main St", "Town", "County"));
        lookUp(48.85, 2.29);
        // Code 0 means success. The short address is the thoroughfare, and the full one joins
        // every non-null part, each after a space, which explains the leading space.
        assertResult(0, "Main St", " 12 Main St Town County State Land");
    }

    @Test
    public void shortAddressFallsBackToLocalityThenSubAdminArea() {
        GeocoderBackend.addresses.add(GeocoderBackend.address(null, null, "Town", "County"));
        lookUp(48.85, 2.29);
        // With no thoroughfare the short address falls back to the locality, and with neither it
        // falls back to the sub-admin area; null parts are left out of the full address.
        assertResult(0, "Town", " Town County State Land");
        GeocoderBackend.addresses.set(0, GeocoderBackend.address(null, null, null, "County"));
        lookUp(48.85, 2.29);
        assertResult(0, "County", " County State Land");
    }

    @Test
    public void failuresSendTheirMessages() {
        // Each failure sends code 1: an empty list, a latitude of 123 that GeocoderBackend rejects
        // as out of range, and an IOException. Each has its own message, repeated under both keys.
        lookUp(48.85, 2.29);
        assertResult(1, "No address found", "No address found");
        lookUp(123, 2.29);
        assertResult(1, "Invalid latitude or longitude used", "Invalid latitude or longitude used");
        GeocoderBackend.failure = new IOException("offline");
        lookUp(48.85, 2.29);
        assertResult(1, "Service not available", "Service not available");
    }
}
