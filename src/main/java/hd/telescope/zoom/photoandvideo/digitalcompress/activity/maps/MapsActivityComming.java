/*
 * Shows a screen framed by top and bottom banner ads and shows an interstitial ad on the way out.
 * Ad unit IDs come from PreferenceStore, and an empty ID turns that kind of ad off. On back press
 * a loading dialog stays up for 2 s. After that, a loaded interstitial is shown and closing it
 * runs the default back handling; otherwise the activity finishes directly.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.maps;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;

public class MapsActivityComming extends AppCompatActivity {

    LinearLayout topBannerContainer, bottomBannerContainer;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    private LoadingDialog loadingDialog;
    private PreferenceStore adConfig;


    private void loadBannerAds() {
        // Both banners use the same unit ID, each with its own AdView and request; an empty ID
        // leaves both containers empty.
        if (!adConfig.getBannerAdsCode().equalsIgnoreCase("")) {
            AdView adViewTop = new AdView(this);
            adViewTop.setAdSize(AdSize.BANNER);
            adViewTop.setAdUnitId(adConfig.getBannerAdsCode());
            topBannerContainer.addView(adViewTop);
            AdRequest adRequest = new AdRequest.Builder().build();
            adViewTop.loadAd(adRequest);

            AdView adViewBottom = new AdView(this);
            adViewBottom.setAdSize(AdSize.BANNER);
            adViewBottom.setAdUnitId(adConfig.getBannerAdsCode());
            bottomBannerContainer.addView(adViewBottom);
            AdRequest adRequestBottom = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequestBottom);
        }

    }

    @Override
    public void onBackPressed() {
        // Each back press posts its own delayed run, shown behind the loading dialog for 2000 ms.
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showInterstitialOrFinish();

            }
        }, 2000);

    }

    private void showInterstitialOrFinish() {
        if (!adConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
            // interstitialAd is null when no ID was set at create time, and an ad that has not
            // loaded yet also leads to finish rather than a wait.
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
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("digital", "onCreate");
        setContentView(R.layout.activity_maps_comming);
        loadingDialog = new LoadingDialog(this);
        adConfig = new PreferenceStore(this);
        topBannerContainer = findViewById(R.id.top_banner_container);
        bottomBannerContainer = findViewById(R.id.bottom_banner_container);
        loadBannerAds();

        // The interstitial exists only when an ID is set; loadInterstitial depends on this, since
        // it uses interstitialAd whenever the ID is non-empty.
        if (!adConfig.getInterstitialAdsId().equalsIgnoreCase("")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(adConfig.getInterstitialAdsId());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Calls the superclass back handling directly, skipping this class's override,
                    // so closing the ad does not start another delay and ad.
                    MapsActivityComming.super.onBackPressed();
                }
            });
            loadInterstitial();
        }

    }

    public void loadInterstitial() {
        if (!adConfig.getInterstitialAdsId().equalsIgnoreCase("")) {

            // Skips the request when a load is already running or an ad is ready, so no duplicate
            // requests are sent.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }

        }

    }


}
