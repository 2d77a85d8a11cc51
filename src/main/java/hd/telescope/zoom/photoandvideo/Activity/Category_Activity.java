/*
 * Shows four image tiles and routes each tap through a loading pause and an optional interstitial
 * ad before opening its target. A tap records actionPending and a targetAction, then shows the
 * loading dialog for 2000 ms. After the pause it shows the interstitial if one is loaded, or else
 * opens the target at once. Closing the ad, or a load failure while a tap is pending, also opens
 * the target. The banner, the click-through card and the interstitial are each enabled only when
 * their PreferenceStore value is not an empty string.
 */
package hd.telescope.zoom.photoandvideo.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.telecopeactivity.MainActivity;

public class Category_Activity extends AppCompatActivity {
    ImageView newImage, observeImage, hubbleImage, relImage;
    LinearLayout bottomBannerContainer;
    private Context context;
    private LoadingDialog loadingDialog;
    private CardView adContainer;
    PreferenceStore settings;

    InterstitialAd interstitialAd;
    /**
     * Set by a tile tap and cleared in openTarget; it decides whether a failed or missing ad leads
     * straight to the target.
     */
    private boolean actionPending = false;
    /**
     * "ff" opens MainActivity and "qq" opens the quote link; the initial empty value opens
     * nothing.
     */
    private String targetAction = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);
        context = this;
        settings = new PreferenceStore(Category_Activity.this);
        loadingDialog = new LoadingDialog(context);
        relImage = findViewById(R.id.imgrel);
        newImage = findViewById(R.id.imgnewt);
        observeImage = findViewById(R.id.imgobse);
        hubbleImage = findViewById(R.id.imghubb);
        adContainer = findViewById(R.id.llAdContainer);
        bottomBannerContainer = findViewById(R.id.bottom_banner_container);
        // An empty banner id skips the banner entirely. Otherwise an AdView is built in code,
        // added to the bottom container and loaded.
        if (!settings.getBannerAdsCode().equalsIgnoreCase("")) {
            AdView adBannerView = new AdView(Category_Activity.this);
            adBannerView.setAdSize(AdSize.BANNER);
            adBannerView.setAdUnitId(settings.getBannerAdsCode());
            bottomBannerContainer.addView(adBannerView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adBannerView.loadAd(adRequest);
        }
        // A non-empty AFS slot value is parsed as a URI and opened in a custom tab pinned to one
        // browser package; an empty value hides the card instead.
        if (!settings.getAfsSlot().equalsIgnoreCase("")) {

            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                    CustomTabsIntent customTabsIntent = builder.build();
                    customTabsIntent.intent.setPackage("com.android.chrome");
                    customTabsIntent.launchUrl(context, Uri.parse(settings.getAfsSlot()));
                }
            });

        } else {
            adContainer.setVisibility(View.GONE);
        }

        if (!settings.getInterstitialAdsId().equalsIgnoreCase("")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(settings.getInterstitialAdsId());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Opens the target on close without checking actionPending. show() is called
                    // only from showAdOrOpen, which runs only after a tile tap.
                    openTarget();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failure before any tap does nothing here. The target then opens from
                    // showAdOrOpen when the ad turns out not to be loaded.
                    if (actionPending) {
                        openTarget();
                    }
                }
            });
            // Starts loading early so the ad may be ready by the time a tap's 2000 ms pause ends.
            loadInterstitial();
        }

        // Three tiles share target "ff"; only hubbleImage uses "qq".
        relImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionPending = true;
                targetAction = "ff";
                showLoadingThenProceed();
            }
        });

        newImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionPending = true;
                targetAction = "ff";
                showLoadingThenProceed();
            }
        });
        observeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionPending = true;
                targetAction = "ff";
                showLoadingThenProceed();
            }
        });
        hubbleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionPending = true;
                targetAction = "qq";
                showLoadingThenProceed();
            }
        });
    }

    private void openTarget() {
        // Cleared first, so a later load failure cannot open the target a second time.
        actionPending = false;
        if (targetAction.equalsIgnoreCase("qq")) {
            // An empty quote link means a "qq" tap does nothing after the pause.
            if (!settings.getQuoteLink().equalsIgnoreCase("")) {

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(context, Uri.parse(settings.getQuoteLink()));

            }
        } else if (targetAction.equalsIgnoreCase("ff")) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            // finish removes this screen from the back stack, so going back from MainActivity does
            // not return here.
            finish();
        }
    }

    private void showAdOrOpen() {
        if (!settings.getInterstitialAdsId().equalsIgnoreCase("")) {
            // A loaded ad is shown, and the target waits for onAdClosed. With no loaded ad, or no
            // ad id at all, the pending target opens now.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (actionPending) {
                openTarget();
            }
        } else {
            if (actionPending) {
                openTarget();
            }
        }
    }

    private void showLoadingThenProceed() {
        loadingDialog.show();
        // The runnable runs on this activity's thread after 2000 ms. It dismisses the dialog
        // before deciding between ad and target.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showAdOrOpen();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back opens StartActivity and finishes this screen.
        Intent i = new Intent(this, StartActivity.class);
        startActivity(i);
        finish();
    }

    public void loadInterstitial() {
        if (!settings.getInterstitialAdsId().equalsIgnoreCase("")) {
            // Skips the request while one is in flight or an ad is already loaded, so repeated
            // calls do not stack loads.
            if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequestInterstitial);
            }
        }
    }
}
