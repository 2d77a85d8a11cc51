/*
 * Shows how well the magnetometer is calibrated. The screen starts from a level passed in the
 * launching intent, then follows the sensor's accuracy reports while it is in the foreground. A
 * warning string goes through the presenter and comes back to displayWarning, which draws an icon
 * in place of its "@" marker. There are top and bottom banners and an interstitial ad. Back waits
 * two seconds behind a loading dialog, then shows a loaded interstitial or finishes; closing the
 * ad runs the superclass back handling.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.mvp.PresenterActivity;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.orientation.CompassManager;

/**
 * Is both the sensor listener that CompassManager registers and the CalibrateView that the
 * presenter calls back into.
 */
public class CalibrateActivity extends PresenterActivity<CalibratePresenter> implements SensorEventListener, CalibrateView {

    Toolbar toolbar;
    TextView magneticValueText;
    TextView warningText;

    /**
     * Holds only the starting level from the intent; accuracy updates redraw the text without
     * changing this field.
     */
    int calibrationLevel;
    LinearLayout topBannerContainer, bottomBannerContainer;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    PreferenceStore appConfig;
    private LoadingDialog loadingDialog;
    private CompassManager compassManager;

    @Override
    protected CalibratePresenter createPresenter() {
        // Binds the presenter to this activity as its view, so showWarning ends up in
        // displayWarning.
        return new CalibratePresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibrate_activity);

        appConfig = new PreferenceStore(this);
        loadingDialog = new LoadingDialog(this);

        topBannerContainer = findViewById(R.id.top_banner_container);
        bottomBannerContainer = findViewById(R.id.bottom_banner_container);

        // Created in onCreate so it exists before onResume registers the magnetometer.
        compassManager = new CompassManager(this);
        initViews();
        loadBanners();

        if (!appConfig.getInterstitialAdsId().equalsIgnoreCase("")) {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(appConfig.getInterstitialAdsId());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Uses the superclass back handling instead of this class's override, so
                    // closing the ad leaves the screen without starting another delay.
                    CalibrateActivity.super.onBackPressed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }
            });

            loadInterstitial();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, without which getSupportActionBar() would have no bar to
        // title.
        getSupportActionBar().setTitle(R.string.calibrate_title);

        magneticValueText = findViewById(R.id.tv_magnetic_value);
        warningText = findViewById(R.id.tv_decription_warning);

        String warning = getString(R.string.text_decription_notifi_warning_1);
        presenter.showWarning(warning);
        Intent intent = getIntent();
        // A missing extra gives 0, which lands in showCalibrationLevel's else branch and shows
        // high. For example, an extra of 2 shows the medium text and colour.
        calibrationLevel = intent.getIntExtra("CALIBRATE_MAGENTIC", 0);
        showCalibrationLevel(calibrationLevel);
    }

    /**
     * 1 shows low, 2 shows medium, and any other value shows high, each in its own colour.
     */
    private void showCalibrationLevel(int level) {

        if (level == 1) {
            magneticValueText.setText(R.string.calibrate_magnetic);
            magneticValueText.setTextColor(ContextCompat.getColor(this, R.color.color_calibrate_low));
        } else if (level == 2) {
            magneticValueText.setText(R.string.calibrate_medium);
            magneticValueText.setTextColor(ContextCompat.getColor(this, R.color.color_calibrate_medium));
        } else {
            magneticValueText.setText(R.string.calibrate_hight);
            magneticValueText.setTextColor(ContextCompat.getColor(this, R.color.color_calibrate_high));
        }
    }

    @Override
    public void displayWarning(String warning) {
        SpannableString spannable = new SpannableString(warning);

        int index = warning.indexOf("@");

        // the "@" marker in the text is replaced by a warning icon
        Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_warning_yellow);
        // ImageSpan draws the drawable within its bounds, so the bounds are set to the icon's
        // intrinsic size instead of the empty default.
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        spannable.setSpan(new ImageSpan(icon), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        warningText.setText(spannable);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The magnetometer's accuracy changes update the level while the screen shows.
        compassManager.registerMagnetometer(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so accuracy updates stop while the screen is
        // not in the foreground.
        compassManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only the magnetic field sensor counts. Any status other than low, medium or high, such
        // as SENSOR_STATUS_UNRELIABLE, matches no case and leaves the shown level as it is.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            switch (accuracy) {
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    showCalibrationLevel(1);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    showCalibrationLevel(2);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                    // The value 3 reaches showCalibrationLevel's else branch, the same branch the
                    // default of 0 reaches.
                    showCalibrationLevel(3);
                    break;
            }
        }
    }

    /**
     * Needs the containers found in onCreate. An empty banner code adds nothing; otherwise each
     * container gets its own AdView and request with the same unit id.
     */
    private void loadBanners() {
        if (!appConfig.getBannerAdsCode().equalsIgnoreCase("")) {
            AdView adView_top = new AdView(this);
            adView_top.setAdSize(AdSize.BANNER);
            adView_top.setAdUnitId(appConfig.getBannerAdsCode());
            topBannerContainer.addView(adView_top);
            AdRequest adRequest_top = new AdRequest.Builder().build();
            adView_top.loadAd(adRequest_top);
            AdView adView_below = new AdView(this);
            adView_below.setAdSize(AdSize.BANNER);
            adView_below.setAdUnitId(appConfig.getBannerAdsCode());
            bottomBannerContainer.addView(adView_below);
            AdRequest adRequest_below = new AdRequest.Builder().build();
            adView_below.loadAd(adRequest_below);
        }
    }

    /**
     * Requests only when the ad is neither loading nor loaded, which avoids duplicate requests. It
     * relies on interstitialAd being created whenever the id is non-empty.
     */
    public void loadInterstitial() {

        if (!appConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);

            }
        }

    }

    @Override
    public void onBackPressed() {
        loadingDialog.show();
        // After 2000 ms on the main thread, the dialog closes and the ad decision runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showInterstitialOrFinish();
            }
        }, 2000);
    }

    private void showInterstitialOrFinish() {

        if (!appConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
