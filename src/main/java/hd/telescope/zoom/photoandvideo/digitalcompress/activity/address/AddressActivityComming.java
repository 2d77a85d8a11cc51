/*
 * Shows two image links whose targets come from the preference store. Each opens in a Chrome
 * custom tab, or is hidden with its parent when its URL is empty. The screen also has top and
 * bottom banners and an interstitial ad. Back shows the loading dialog for two seconds, then shows
 * a loaded interstitial; closing it finishes the activity, and with no ad the activity finishes
 * directly. The preference store is created before everything else, because the link checks and
 * every ad step read it.
 */
package hd.telescope.zoom.photoandvideo.digitalcompress.activity.address;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;

public class AddressActivityComming extends AppCompatActivity {

    ImageView linkImageOne, linkImageTwo;
    AdRequest adRequest;
    LinearLayout topBannerContainer, bottomBannerContainer;

    InterstitialAd interstitialAd;
    private PreferenceStore appConfig;
    private LoadingDialog loadingDialog;


    /**
     * Needs both containers already looked up. An empty banner code skips both banners; otherwise
     * each container gets its own AdView and request with the same unit id.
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
        setContentView(R.layout.activity_address_comming);

        appConfig = new PreferenceStore(this);
        loadingDialog = new LoadingDialog(this);

        topBannerContainer = findViewById(R.id.top_banner_container);
        bottomBannerContainer = findViewById(R.id.bottom_banner_container);
        linkImageOne = findViewById(R.id.qq2);
        linkImageTwo = findViewById(R.id.qq3);

        // The quote link decides whether the first image gets a click handler or is removed from
        // the layout.
        if (!appConfig.getQuoteLink().equalsIgnoreCase("")) {
            linkImageOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    CustomTabsIntent customTabsIntent = builder.build();
                    // Pins the tab to the app with this package name, rather than letting the
                    // system pick a browser.
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(AddressActivityComming.this, Uri.parse(appConfig.getQuoteLink()));
                }
            });
        } else {
            // Hiding the parent as well removes the whole row, so no empty frame is left behind.
            linkImageOne.setVisibility(View.GONE);
            ((View) linkImageOne.getParent()).setVisibility(View.GONE);
        }

        // The second image opens whatever URL getQuoteSmallImage() returns. If it returns an empty
        // value, the image and its parent are hidden, just like the first.
        if (!appConfig.getQuoteSmallImage().equalsIgnoreCase("")) {
            linkImageTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(AddressActivityComming.this, Uri.parse(appConfig.getQuoteSmallImage()));
                }
            });
        } else {
            linkImageTwo.setVisibility(View.GONE);
            ((View) linkImageTwo.getParent()).setVisibility(View.GONE);
        }

        // Runs after the containers are assigned above, since loadBanners adds views to them.
        loadBanners();

        // With an empty id, interstitialAd stays null. loadInterstitial and
        // showInterstitialOrFinish recheck the id before using it.
        if (!appConfig.getInterstitialAdsId().equalsIgnoreCase("")) {

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(appConfig.getInterstitialAdsId());

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad finishes the activity directly, so the delayed back handling
                    // is not entered again.
                    AddressActivityComming.this.finish();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Failures are not retried, so a later back press finds nothing loaded and
                    // finishes.
                    super.onAdFailedToLoad(i);
                }
            });

            loadInterstitial();
        }
    }
    /**
     * Requests an ad only when one is neither loading nor loaded, which avoids duplicate requests.
     * It assumes interstitialAd exists whenever the id is non-empty.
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
        // The Handler runs on the main looper; after 2000 ms it dismisses the dialog, then shows
        // the ad or finishes.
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
