/*
 * Replaces Geocoder's lookups in tests that install it as a Robolectric shadow. Tests fill the
 * static address list or set a failure, every Geocoder the app makes reads them, and reset clears
 * both between tests. address builds entries with a fixed admin area and country, so full-address
 * strings come out predictable.
 */
package hd.telescope.zoom.photoandvideo;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's geocoding backend for any Geocoder the app makes: it answers with the addresses a
 * test gives, or fails as a test asks, and refuses coordinates out of range as Geocoder does.
 */
@Implements(Geocoder.class)
public class GeocoderBackend {

    /**
     * Static, so every Geocoder shares it and it carries over between tests until reset is called.
     */
    public static List<Address> addresses = new ArrayList<>();
    public static IOException failure;

    @Implementation
    protected static boolean isPresent() {
        // Reports a geocoder as present, so the app goes on to look up addresses.
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // The range check comes before the failure check, so bad coordinates raise
        // IllegalArgumentException even while a failure is set.
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("latitude or longitude out of range");
        }
        if (failure != null) {
            throw failure;
        }
        // Returns at most maxResults entries as a view of the shared list: with three stored and
        // maxResults 1, only the first comes back.
        return addresses.subList(0, Math.min(maxResults, addresses.size()));
    }

    public static void reset() {
        addresses = new ArrayList<>();
        failure = null;
    }

    public static Address address(String feature, String thoroughfare, String locality, String subAdminArea) {
        Address address = new Address(Locale.US);
        address.setFeatureName(feature);
        address.setThoroughfare(thoroughfare);
        address.setLocality(locality);
        address.setSubAdminArea(subAdminArea);
        address.setAdminArea("State");
        address.setCountryName("Land");
        return address;
    }
}
