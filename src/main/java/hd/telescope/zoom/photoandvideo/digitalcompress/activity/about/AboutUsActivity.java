/*
 * Runs the about screen, where tapping the share row sends a text share and tapping the rate row
 * opens a store-style link, with banner ads at the top and bottom and an interstitial ad on exit.
 * onCreate sets up the toolbar, loading dialog and preference store, then the views, banners and
 * interstitial. The preference store has to exist first because every ad step reads its unit ids
 * from it, and an empty id turns that ad off. Back waits two seconds behind the loading dialog,
 * then shows a loaded interstitial or finishes.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;

public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout shareLayout, rateLayout;
    Intent intent;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    private LoadingDialog loadingDialog;
    Toolbar toolbar;
    PreferenceStore appConfig;
    LinearLayout topBannerContainer, bottomBannerContainer;

    /**
     * Needs both banner containers already found. An empty banner code adds nothing; otherwise
     * each container gets its own AdView and its own request, using the same unit id.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        toolbar = findViewById(R.id.toolbar);

        // Must come before getSupportActionBar(), which has no action bar to return until the
        // toolbar is installed.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About Us");

        loadingDialog = new LoadingDialog(this);
        // Created before initViews, loadBanners and the interstitial check, all of which read ad
        // ids from it.
        appConfig = new PreferenceStore(this);

        topBannerContainer = findViewById(R.id.top_banner_container);
        bottomBannerContainer = findViewById(R.id.bottom_banner_container);

        initViews();
        loadBanners();

        // When the id is empty, interstitialAd stays null. The later ad methods check the same id,
        // or null, before touching it.
        if (!appConfig.getInterstitialAdsId().equalsIgnoreCase("")) {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(appConfig.getInterstitialAdsId());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Calls the superclass back handling, not this class's override, so closing
                    // the ad leaves the screen without another delayed dialog and ad attempt.
                    AboutUsActivity.super.onBackPressed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // A failed load is not retried, so isLoaded() stays false and a later back
                    // press just finishes.
                    super.onAdFailedToLoad(i);
                }
            });

            loadInterstitial();
        }

    }

    public void initViews() {
        shareLayout = findViewById(R.id.shareLayout);
        rateLayout = findViewById(R.id.rateLayout);
        shareLayout.setOnClickListener(this);
        rateLayout.setOnClickListener(this);

    }

    /**
     * A request goes out only when the ad is neither loading nor loaded, so calling this again
     * does not stack requests. It relies on interstitialAd having been created under the same
     * non-empty id check.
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
        // The Handler is tied to the main thread's looper, so the dismiss and the ad decision run
        // on the UI thread after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showInterstitialOrFinish();
            }
        }, 2000);
    }

    /**
     * The up arrow leaves at once for the start screen, which opened this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * An ad id that is set and an ad that is loaded shows the ad, and its close listener then
     * leaves. Otherwise the screen finishes at once.
     */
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareLayout:
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The shared text is share_text, then app_url_link, then this app's package name,
                // joined with no separator.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_text) + getResources().getString(R.string.app_url_link) + getPackageName());
                startActivity(Intent.createChooser(intent, "Choose One"));
                break;

            case R.id.rateLayout:
                intent = new Intent(Intent.ACTION_VIEW);
                // The rate link is the same app_url_link with the package name appended, opened
                // through ACTION_VIEW. This case then falls into default, which only breaks.
                intent.setData(Uri.parse(getResources().getString(R.string.app_url_link) + getPackageName()));
                startActivity(intent);
            default:
                break;
        }
    }
}
