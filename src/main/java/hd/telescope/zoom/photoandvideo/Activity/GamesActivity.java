/*
 * Shows the games string array in a three-column staggered grid and, on back, runs a loading pause
 * and interstitial flow before finishing. onBackPressed marks a close as pending, and the loading
 * dialog shows for 2000 ms. Then a loaded interstitial is shown, and finish runs when it closes.
 * With no ad id or no loaded ad, the screen finishes right after the pause.
 */
package hd.telescope.zoom.photoandvideo.Activity;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.LoadingDialog;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.adapter.GameAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamesActivity extends AppCompatActivity  {

    RecyclerView gamesRecycler;
    InterstitialAd interstitialAd;
    private PreferenceStore settings;
    private LoadingDialog loadingDialog;
    List<String> games = new ArrayList<>();
    /**
     * Set only by onBackPressed; it lets a load failure after back finish the screen.
     */
    private boolean actionPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamesfrag);
        settings = new PreferenceStore(GamesActivity.this);
        loadingDialog = new LoadingDialog(GamesActivity.this);
        gamesRecycler = findViewById(R.id.gamerec);
        if (!settings.getInterstitialAdsId().equalsIgnoreCase("")) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(settings.getInterstitialAdsId());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                   // Closing the ad finishes the screen without a pending check, because the ad is
                   // shown only after back was pressed.
                   closeActivity();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (actionPending) {
                        closeActivity();
                    }
                }
            });
            loadInterstitial();
        }


        // Arrays.asList gives a fixed-size list backed by the resource array, replacing the empty
        // list from the field initializer.
        games = Arrays.asList(getResources().getStringArray(R.array.games));
        setupRecycler();
    }
    private void setupRecycler() {
        // Three columns scrolling vertically; GameAdapter receives the whole list at once.
        StaggeredGridLayoutManager layoutManager =new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gamesRecycler.setLayoutManager(layoutManager);
        GameAdapter gameAdapter=new GameAdapter(GamesActivity.this,games);
        gamesRecycler.setAdapter(gameAdapter);
    }

    private void closeActivity() {
        finish();
    }
    private void showAdOrClose() {
        if (!settings.getInterstitialAdsId().equalsIgnoreCase("")) {
            // A loaded ad defers finish to onAdClosed; otherwise finish happens now if back was
            // pressed.
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else if (actionPending) {
                closeActivity();
            }
        } else {
            if (actionPending) {
                closeActivity();
            }
        }
    }

    private void showLoadingThenProceed() {
        loadingDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                showAdOrClose();
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish immediately; it waits for the pause and any ad.
        actionPending = true;
        showLoadingThenProceed();
    }



    public void loadInterstitial() {
        if (!settings.getInterstitialAdsId().equalsIgnoreCase("")) {
            // No second request is made while one is loading or an ad is ready.
            if (interstitialAd != null && !interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequestInterstitial);
            }
        }
    }

}
