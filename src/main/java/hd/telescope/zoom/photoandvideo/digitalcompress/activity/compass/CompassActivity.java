/*
 * Hosts the compass screen. On create it shows a CompassFragment at once if fine-location
 * permission is already granted. Otherwise it asks for that permission under request code 200 and
 * checks the device location settings through Play services. onRequestPermissionsResult adds the
 * fragment on a grant and closes the activity on a denial. The settings check can launch a system
 * resolution dialog under request code 100, and back navigation always leads to StartActivity.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import hd.telescope.zoom.photoandvideo.Activity.StartActivity;
import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.compassscreen.CompassFragment;
import hd.telescope.zoom.photoandvideo.mvp.Presenter;
import hd.telescope.zoom.photoandvideo.mvp.PresenterActivity;

public class CompassActivity extends PresenterActivity {
    /**
     * Set by showCompassFragment, either to the fragment already in the content container or to a
     * newly added one.
     */
    CompassFragment compassFragment;
    /**
     * The one permission requested with code 200; the parameter of the same name in
     * onRequestPermissionsResult hides this field inside that method.
     */
    String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    public void onBackPressed() {
        // Starts StartActivity instead of returning to whatever screen lies beneath, then finishes
        // so this activity leaves the back stack.
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_compass_layout);
        // Without the grant, the permission dialog and the location-settings check both start
        // here, and the compass waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            checkLocationSettings(this);
        } else {
            showCompassFragment();
        }

    }

    @Override
    protected Presenter createPresenter() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showCompassFragment() {
        // Looking in the container first means a fragment restored after recreation, for example
        // after a rotation, is reused rather than a second one being added over it.
        compassFragment = (CompassFragment) getSupportFragmentManager().findFragmentById(R.id.layout_content);
        if (compassFragment == null) {
            compassFragment = CompassFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.layout_content, compassFragment);
            transaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 200 is handled here; any other code goes to the superclass and returns before
        // the fragment is shown.
        switch (requestCode) {
            case 200:
                // An empty grantResults array is treated as a denial, so the activity closes
                // rather than showing a compass without location access.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
        // Reached only after code 200 came back with the permission granted.
        showCompassFragment();
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, permissions, 200);
    }

    private void checkLocationSettings(Context context) {
        // The context argument is this activity, as passed from onCreate; the client exists only
        // for the single check below.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        // Updates come every 10 s, and never faster than every 5 s.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Asks Play services to show the resolution dialog for this request even if the user
        // declined it before.
        builder.setAlwaysShow(true);
        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build()).setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                // The client serves this one check only.
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    // Resolution required means the user can fix the settings through a dialog,
                    // and change unavailable means they cannot be changed from here. Other codes
                    // are ignored.
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("TAG", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        // Both the try and the catch end in break, so neither path falls through
                        // into the SETTINGS_CHANGE_UNAVAILABLE log.
                        try {
                            // Opens the system dialog; its outcome is returned to this activity
                            // with request code 100.
                            status.startResolutionForResult(CompassActivity.this, 100);
                            break;
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("TAG", "PendingIntent unable to execute request.");
                            break;
                        }
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("TAG", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }
}
