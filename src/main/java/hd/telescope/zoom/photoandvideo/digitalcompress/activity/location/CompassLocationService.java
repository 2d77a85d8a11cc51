/*
 * Reverse-geocodes one Location per intent on the IntentService worker thread and replies through
 * the ResultReceiver carried in that intent. It asks Geocoder for at most one address. It builds a
 * short form from the first present of thoroughfare, locality or sub-admin area, and a full form
 * that joins every non-null part. Result code 0 carries both forms; code 1 carries the same error
 * or no-address message in both slots.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import hd.telescope.zoom.photoandvideo.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class CompassLocationService extends IntentService {
    private static final String TAG = CompassLocationService.class.getSimpleName();
    private Location mLastLocation;
    /**
     * Replaced by each intent in onHandleIntent; deliverResult reads it from here.
     */
    private ResultReceiver mResultReceiver;

    public CompassLocationService() {
        super(TAG);
    }

    /**
     * The receiver reads RESULT_DATA_KEY for the short form and RESULT_DATA_KEY_FULL for the long
     * one.
     */
    private void deliverResult(int resultCode, String address, String fullAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("smart.digital.compass.RESULT_DATA_KEY", address);
        bundle.putString("smart.digital.compass.RESULT_DATA_KEY_FULL", fullAddress);
        this.mResultReceiver.send(resultCode, bundle);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage;
        String message;
        if (intent == null) {
            return;
        }
        this.mResultReceiver = intent.getParcelableExtra("smart.digital.compass.RECEIVER");
        // With no receiver there is nowhere to send a result, so the intent is dropped.
        if (this.mResultReceiver == null) {
            Log.d("digital", "null");
            return;
        }
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        String shortAddress = "";
        List<Address> addresses = null;
        this.mLastLocation = intent.getParcelableExtra("smart.digital.compass.LOCATION_DATA_EXTRA");
        try {
            addresses = geocoder.getFromLocation(this.mLastLocation.getLatitude(), this.mLastLocation.getLongitude(), 1);
            // An empty errorMessage records that the lookup ran without throwing, which selects
            // the message sent below.
            errorMessage = "";
        } catch (IOException e) {
            errorMessage = getString(R.string.service_not_available);
            Log.e(TAG, errorMessage, e);
        } catch (IllegalArgumentException e) {
            errorMessage = getString(R.string.invalid_lat_long_used);
            Log.e(TAG, errorMessage + ". Latitude = " + this.mLastLocation.getLatitude() + ", Longitude = " + this.mLastLocation.getLongitude(), e);
        }
        // A null list means the lookup threw; an empty list means it ran and found nothing, and
        // only that case uses the no_address_found text.
        if (addresses == null || addresses.size() == 0) {
            if (errorMessage.isEmpty()) {
                String noAddressMessage = getString(R.string.no_address_found);
                Log.e(TAG, noAddressMessage);
                message = noAddressMessage;
            } else {
                message = errorMessage;
            }
            deliverResult(1, message, message);
            return;
        }
        Address address = addresses.get(0);
        String locality = address.getLocality();
        String adminArea = address.getAdminArea();
        String countryName = address.getCountryName();
        String featureName = address.getFeatureName();
        String thoroughfare = address.getThoroughfare();
        String subAdminArea = address.getSubAdminArea();
        String subLocality = address.getSubLocality();
        Log.i(TAG, getString(R.string.address_found));
        // Example: feature "12", thoroughfare "Main St", locality "Springfield", admin area "IL",
        // country "USA" and no sub-admin area give the full form " 12 Main St Springfield IL USA",
        // with its leading space, and the short form "Main St".
        String fullAddress = featureName != null ? " " + featureName : "";
        if (thoroughfare != null) {
            fullAddress = fullAddress + " " + thoroughfare;
            shortAddress = thoroughfare;
        }
        if (locality != null) {
            // Locality is always added to the full form, but it becomes the short form only when
            // no thoroughfare has filled it.
            if (!shortAddress.isEmpty()) {
                fullAddress = fullAddress + " " + locality;
            } else {
                shortAddress = locality;
                fullAddress = fullAddress + " " + locality;
            }
        }
        if (subAdminArea != null) {
            // Checked after locality, so the sub-admin area is the last fallback; if all three are
            // null, code 0 is still sent with an empty short form.
            if (!shortAddress.isEmpty()) {
                fullAddress = fullAddress + " " + subAdminArea;
            } else {
                shortAddress = subAdminArea;
                fullAddress = fullAddress + " " + subAdminArea;
            }
        }
        if (adminArea != null) {
            fullAddress = fullAddress + " " + adminArea;
        }
        if (countryName != null) {
            fullAddress = fullAddress + " " + countryName;
        }
        Log.d("digital", fullAddress + " a " + address.getSubThoroughfare() + " b " + subLocality + " c " + address.getPremises());
        deliverResult(0, shortAddress, fullAddress);
    }
}
