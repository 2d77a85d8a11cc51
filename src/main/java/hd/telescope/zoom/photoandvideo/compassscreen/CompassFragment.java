/*
 * Shows a live compass heading, the device's coordinates and city name, side buttons for map,
 * address, calibration and store rating, and two banner ads. Every sensor reading goes to a
 * CompassPresenter created with this fragment as its CompassView, and the CompassView methods here
 * redraw the dial, degree label and coordinate labels. Fused location updates run only between
 * onResume and onPause. Each fix goes to the presenter, becomes lastLocation, and is sent with a
 * CompassReceiver to CompassLocationService; results arriving at that receiver fill in the city
 * label. The view fields bound in onCreateView must exist before onResume registers sensors and
 * location updates.
 */
package hd.telescope.zoom.photoandvideo.compassscreen;

import android.Manifest.permission;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnSuccessListener;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.address.AddressActivityComming;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate.CalibrateActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass.CompassPresenter;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass.CompassView;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.location.CompassLocationService;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.maps.MapsActivityComming;
import hd.telescope.zoom.photoandvideo.digitalcompress.views.DirectionImage;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.geo.GeoUtils;
import hd.telescope.zoom.photoandvideo.mvp.PresenterFragment;
import hd.telescope.zoom.photoandvideo.orientation.CompassManager;

/**
 * Acts as its own sensor listener and click listener, so the compassSensor registrations and all
 * four button listeners call back into this instance.
 */
public class CompassFragment extends PresenterFragment<CompassPresenter> implements SensorEventListener, CompassView,
        View.OnClickListener {
    /**
     * Reused for each of the four button slide animations in onCreateView; afterwards it holds
     * only the last one loaded.
     */
    Animation animation;
    /**
     * Built in onCreate with a no-argument Handler, which binds to the main thread running
     * onCreate, so address results are delivered on the main thread.
     */
    CompassReceiver receiver;
    LocationRequest locationRequest;
    /**
     * Assigned only in onCreateView, so requestLocationUpdates in onResume depends on onCreateView
     * having run first.
     */
    LocationCallback locationCallback;
    FusedLocationProviderClient locationClient;
    TextView latitudeText;
    TextView longitudeText;
    TextView cityText;
    TextView degreesText;
    ImageView mapButton;
    ImageView rateButton;
    ImageView warningButton;
    ImageView addressButton;
    /**
     * Last azimuth drawn; showHeading compares new values against it to skip redraws, and it
     * starts at 0.
     */
    float azimuth;
    Typeface typeface;
    CompassManager compassSensor;
    LocationManager locationManager;
    /**
     * Pending result of the most recent settings check, replaced on each checkLocationSettings
     * call.
     */
    PendingResult<LocationSettingsResult> settingsResult;
    LinearLayout topBannerContainer;
    LinearLayout bottomBannerContainer;
    /**
     * Supplies the banner ad unit id; it is created in onCreateView just before loadAds reads it.
     */
    PreferenceStore adConfig;
    /**
     * Latest fix from either getLastLocation or the update callback; it is the location handed to
     * the address service.
     */
    Location lastLocation;
    /**
     * Set by CompassReceiver, where a missing value becomes an empty string rather than null.
     */
    String cityName;
    String cityFullName;
    /**
     * Magnetometer accuracy from onAccuracyChanged: 1 low, 2 medium, 3 high, and 0 until a level
     * has been mapped. It is passed on to CalibrateActivity.
     */
    int calibrateMode = 0;
    /**
     * Seed for the accelerometer low-pass filter in showHeading: 9.8 on the z axis is the gravity
     * a flat, face-up device reads. Each filtered result replaces it.
     */
    float[] gravity = {0, 0, 9.8f};
    /**
     * Seed for the magnetometer low-pass filter; each filtered result replaces it.
     */
    float[] geomagnetic = {0.5f, 0, 0};

    /**
     * Does nothing unless fine or coarse location is granted, and either one is enough. A null
     * looper makes the client call back on the calling thread's looper, here the main thread in
     * onResume.
     */
    private void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(getActivity(), permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    /**
     * Pairs with requestLocationUpdates: onPause calls it so locationCallback stops receiving
     * fixes while the fragment is paused.
     */
    private void removeLocationUpdates() {
        locationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * An empty banner code turns off both ads. Otherwise the same unit id fills a top and a bottom
     * banner, each with its own AdView and request.
     */
    private void loadAds() {
        if (!adConfig.getBannerAdsCode().equalsIgnoreCase("")) {
            AdView adViewTop = new AdView(getActivity());
            adViewTop.setAdSize(AdSize.BANNER);
            adViewTop.setAdUnitId(adConfig.getBannerAdsCode());
            topBannerContainer.addView(adViewTop);
            AdRequest adRequestTop = new AdRequest.Builder().build();
            adViewTop.loadAd(adRequestTop);
            AdView adViewBottom = new AdView(getActivity());
            adViewBottom.setAdSize(AdSize.BANNER);
            adViewBottom.setAdUnitId(adConfig.getBannerAdsCode());
            bottomBannerContainer.addView(adViewBottom);
            AdRequest adRequestBottom = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequestBottom);
        }
    }

    private void createLocationRequest() {
        // initialize location request
        locationRequest = LocationRequest.create();
        // Asks for a fix about every 10 s and accepts them as often as every 5 s, both in
        // milliseconds.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void showCityName(String cityName) {
        cityText.setText(cityName);
    }

    /**
     * Checks whether device location settings meet a high-accuracy request and, if they can be
     * fixed, starts the system dialog to change them. Each call builds and connects its own
     * GoogleApiClient. The request here is a local copy of createLocationRequest's settings and
     * leaves the field untouched. Nothing waits on the result; it only logs or starts the
     * resolution.
     */
    private void checkLocationSettings(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        settingsResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        settingsResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The client serves this one check only.
                googleApiClient.disconnect();
                // Any status code other than the three handled below is ignored.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i("TAG", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i("TAG", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        // The dialog's outcome is returned to the host activity under request code
                        // 200.
                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult(getActivity(), 200);
                        } catch (android.content.IntentSender.SendIntentException e) {
                            Log.i("TAG", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i("TAG", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Without a Geocoder backend no service starts and only a toast appears. Callers set
     * lastLocation first, because that is the location the service receives.
     */
    private void fetchAddress() {
        if (Geocoder.isPresent()) {// if geocoder present we start the address service
            startLocationService();
        } else {// Geocoder service not found
            Toast.makeText(getActivity(), "Can't find current address, ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the same permission gate as requestLocationUpdates. The listener is registered with the
     * activity, so it is scoped to that activity's lifecycle.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(getActivity(), permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationClient.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                // The cached last fix can be null, for example when no fix has been obtained yet;
                // then it is only logged.
                if (location != null) {
                    // Must be assigned before fetchAddress, since startLocationService puts
                    // lastLocation into the service intent.
                    lastLocation = location;
                    presenter.updateLocation(location.getLatitude(), location.getLongitude());
                    fetchAddress();
                } else {
                    Log.d("digital", "null");
                }
            }
        });
    }


    public static CompassFragment newInstance() {
        return new CompassFragment();
    }

    /**
     * PresenterFragment calls this in onViewCreated; it passes this fragment to the presenter as
     * its CompassView.
     */
    @Override
    protected CompassPresenter createPresenter() {
        return new CompassPresenter(this);
    }

    /**
     * Sets up the objects that need no view: the font, the sensor wrapper, the address receiver,
     * and the location client and request.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = ResourcesCompat.getFont(getActivity(), R.font.roboto_bold);
        compassSensor = new CompassManager(getActivity());
        receiver = new CompassReceiver(new Handler());
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        createLocationRequest();
    }


    /**
     * presenter is still null here, because PresenterFragment creates it in onViewCreated after
     * this method returns. Only the asynchronous callbacks built or started here use it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content_compass, container, false);
        adConfig = new PreferenceStore(getActivity());
        mapButton = view.findViewById(R.id.iv_map);
        rateButton = view.findViewById(R.id.iv_star_rate);
        warningButton = view.findViewById(R.id.iv_warning);
        addressButton = view.findViewById(R.id.iv_address);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        topBannerContainer = view.findViewById(R.id.top_banner_container);
        bottomBannerContainer = view.findViewById(R.id.bottom_banner_container);
        mapButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        warningButton.setOnClickListener(this);
        addressButton.setOnClickListener(this);
        loadAds();
        // Must be bound before showHeading can run, that is, before onResume registers the
        // sensors.
        directionImage = view.findViewById(R.id.iv_compass);
        latitudeText = view.findViewById(R.id.tv_latitude);
        longitudeText = view.findViewById(R.id.tv_longitude);
        cityText = view.findViewById(R.id.tv_location_city);
        degreesText = view.findViewById(R.id.tv_degrees_direction);
        cityText.setTypeface(typeface);
        degreesText.setTypeface(typeface);
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_map);
        mapButton.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_loc);
        addressButton.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_info);
        warningButton.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_rate);
        rateButton.startAnimation(animation);
        fetchLastLocation();
        setupBackgroundAnimation(view);
        // Each delivered fix, in the order the result lists it, goes to the presenter, becomes
        // lastLocation and starts an address lookup. A batch of three fixes therefore starts three
        // lookups.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                for (Location location : locationResult.getLocations()) {
                    presenter.updateLocation(location.getLatitude(), location.getLongitude());
                    lastLocation = location;
                    fetchAddress();
                }
            }
        };
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Undoes every registration made in onResume, both sensors and location.
        compassSensor.unregisterListener(this);
        removeLocationUpdates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three registrations route events to onSensorChanged on this fragment.
        compassSensor.registerAccelerometer(this);
        compassSensor.registerMagnetometer(this);
        compassSensor.registerOrientation(this);
        requestLocationUpdates();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // No filtering happens here; smoothing is done in showHeading.
        presenter.onSensorChanged(event);
    }


    /**
     * The cast holds only if R.drawable.animation inflates to an AnimationDrawable. Frames fade in
     * over 5 s and out over 6 s.
     */
    public void setupBackgroundAnimation(View view) {
        RelativeLayout relativeLayout = view.findViewById(R.id.main_layout);
        relativeLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.animation));
        AnimationDrawable animationDrawable = (AnimationDrawable) relativeLayout.getBackground();
        animationDrawable.setEnterFadeDuration(5000);
        animationDrawable.setExitFadeDuration(6000);
        animationDrawable.start();
    }

    /**
     * This CompassView callback does nothing; magnetometer accuracy is tracked through
     * calibrateMode in onAccuracyChanged.
     */
    @Override
    public void showAccuracy(int accuracy) {

    }

    @Override
    public void showHeading(SensorEvent event) {
        // get accelerometer data
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // we need to use a low pass filter to make data smoothed
            gravity = GeoUtils.lowPassFilter(event.values, gravity);
            compassSensor.setGravityValues(gravity);
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = GeoUtils.lowPassFilter(event.values, geomagnetic);
            compassSensor.setGeomagneticValues(geomagnetic);
        }
        // Recomputed from both stored vectors on every event, even one from a sensor that matches
        // neither branch above.
        compassSensor.updateAzimuth();
        float azimuth = compassSensor.getAzimuth();
        // Redraws only when the azimuth changes. The dial turns by the negative azimuth, so it
        // rotates against the device: an azimuth of 47.6 turns the image by -47.6, and the label
        // shows 48 after Math.round.
        if (this.azimuth != azimuth) {
            this.azimuth = azimuth;
            directionImage.setDegrees(-this.azimuth);
            directionImage.invalidate();
            int azimuthDegrees = Math.round(this.azimuth);
            // get the compass direction from azimuth value
            String bearingStr = GeoUtils.getCompassDirection(this.azimuth);

            degreesText.setText(getString(R.string.text_degrees_direction, azimuthDegrees, bearingStr));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only magnetometer accuracy is tracked. LOW, MEDIUM and HIGH map to 1, 2 and 3 for both
        // the presenter and calibrateMode; SENSOR_STATUS_UNRELIABLE or any other value leaves both
        // unchanged.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    presenter.updateAccuracy(1);
                    calibrateMode = 1;
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    presenter.updateAccuracy(2);
                    calibrateMode = 2;
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    presenter.updateAccuracy(3);
                    calibrateMode = 3;
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_map:
                // The map opens directly only when the GPS provider is on; otherwise the GPS
                // dialog decides.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDialog();
                } else {
                    presenter.openMap();
                }
                break;
            case R.id.iv_star_rate:
                final String RATE = "market://details?id=";
                // Tries the market URI first. If no app handles it, ActivityNotFoundException
                // switches to the Google Play web page for the same package id.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RATE + getActivity().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }
                break;
            case R.id.iv_warning:
                presenter.openCalibrate();
                break;
            case R.id.iv_address:
                presenter.openAddress();
                break;
            default:
                break;
        }
    }

    @Override
    public void openMap() {
        // Starts the map screen with no extras.
        Intent intent = new Intent(getActivity(), MapsActivityComming.class);
        startActivity(intent);
    }

    @Override
    public void openAddress() {
        // Starts the address screen with no extras.
        Intent intent = new Intent(getActivity(), AddressActivityComming.class);
        startActivity(intent);
    }

    /**
     * YES starts the settings check and, 3 s later, calls presenter.openMap whether or not GPS
     * was turned on. The delayed call only logs the GPS state.
     */
    public void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("GPS Not Found");
        builder.setMessage("GPS Enabled first");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                checkLocationSettings(getActivity());

                // The no-argument Handler binds to the main thread running this click, so the
                // delayed task also runs there.
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("TAG", "onClick:3Sec  " + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                        presenter.openMap();
                    }
                }, 3000);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing to do, the button closes the dialog
            }
        });
        builder.show();
    }


    /**
     * Result sink passed to CompassLocationService by startLocationService. The result code is
     * ignored; only the bundle is read.
     */
    class CompassReceiver extends ResultReceiver {


        public CompassReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // A null bundle keeps the previous city fields and label as they were.
            if (resultData == null) {
                return;
            }

            // These keys must match the ones the sending service uses. A missing key reads as null
            // and is turned into an empty string below.
            cityName = resultData.getString("smart.digital.compass.RESULT_DATA_KEY");
            cityFullName = resultData.getString("smart.digital.compass.RESULT_DATA_KEY_FULL");
            // display address
            if (cityName == null) {
                cityName = "";
            }
            if (cityFullName == null) {
                cityFullName = "";
            }
            showCityName(cityName);

            // Only a non-empty city name triggers presenter.showAddressButton.
            if (!cityName.isEmpty()) {
                presenter.showAddressButton();
            }
        }
    }

    /**
     * Bound in onCreateView and redrawn from showHeading.
     */
    DirectionImage directionImage;

    /**
     * Each call sends a new start request, carrying the shared receiver and the current
     * lastLocation.
     */
    protected void startLocationService() {
        Intent intent = new Intent(getActivity(), CompassLocationService.class);
        intent.putExtra("smart.digital.compass.RECEIVER", receiver);
        intent.putExtra("smart.digital.compass.LOCATION_DATA_EXTRA", lastLocation);
        getActivity().startService(intent);
    }

    @Override
    public void showLocation(double latitude, double longitude) {

        // Each label is the formatted value followed by a hemisphere suffix. The boolean tells
        // GeoUtils whether the value is a latitude (true) or a longitude (false).
        String latitudeStr = GeoUtils.formatCoordinate(latitude) + GeoUtils.getHemisphere(latitude, true);
        String longitudeStr = GeoUtils.formatCoordinate(longitude) + GeoUtils.getHemisphere(longitude, false);
        latitudeText.setText(latitudeStr);
        longitudeText.setText(longitudeStr);
    }

    @Override
    public void openCalibrate() {
        Intent intent = new Intent(getActivity(), CalibrateActivity.class);
        // Sends calibrateMode, 0 to 3, under this exact key, which the receiving activity must
        // read verbatim.
        intent.putExtra("CALIBRATE_MAGENTIC", calibrateMode);
        startActivity(intent);
    }

    @Override
    public void showAddressButton() {

        // The parent is shown as well, so a hidden container cannot keep the button out of view.
        addressButton.setVisibility(View.VISIBLE);
        ((View) addressButton.getParent()).setVisibility(View.VISIBLE);

    }
}
