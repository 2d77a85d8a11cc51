/*
 * Shows the shared PhotoFileList entries as a grid of square thumbnails, with 3 columns in
 * portrait and 5 at 90 or 270 degree rotation; video entries get a play icon and a duration read
 * with MediaMetadataRetriever. A tap stores the position, sets openPending and goes through
 * showAdOrOpen. If an interstitial is configured and loaded, it is shown and PhotoViewActivity
 * opens when the ad closes; otherwise the viewer opens right away with the position as the "pos"
 * extra. onResume refreshes the grid when the viewer has set the removed flag, and saved state and
 * onActivityReenter restore the scroll position.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.NetworkChecker;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.common.RecyclerTouchListener;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.GridSpacingDecoration;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.PhotoFileList;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.TelescopeApplication;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GalleryActivity extends AppCompatActivity {
    /**
     * Bundle key under which onSaveInstanceState stores the first visible grid position for
     * onCreate to read back.
     */
    private static String LAST_POSITION_KEY = "lastPos";
    private GalleryAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Stays -1 unless a saved position was restored; it is also the fallback in onActivityReenter.
     */
    private int lastPosition = -1;
    /**
     * Position reported back by PhotoViewActivity; ReenterCallback sets it back to -1 once shared
     * elements are mapped.
     */
    private int newPosition = -1;
    /**
     * One retriever is shared by every video bind and released in onDestroy, so binds reuse it by
     * resetting its data source each time.
     */
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * Width in pixels, divided by spanCount in GalleryViewHolder to size each square tile.
     */
    private int screenWidth;
    private int spanCount = 3;
    /**
     * Set by a tap and cleared in openPhotoView; the ad-failure path opens the viewer only while
     * it is set, so a failed preload with no tap waiting does nothing.
     */
    private boolean openPending = false;
    private View clickedView;
    private int clickedPosition;
    private LinearLayout bottomAdContainer;
    private PreferenceStore adConfig;

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);

        // Uses lastPosition when the result carries no "newPosition" extra; PhotoViewActivity's
        // back button supplies that extra.
        newPosition = data.getIntExtra("newPosition", lastPosition);
        layoutManager.scrollToPosition(newPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        // Must run before the adapter creates view holders, because they read screenWidth.
        measureScreenWidth();

        if (savedInstanceState != null) {
            lastPosition = savedInstanceState.getInt(LAST_POSITION_KEY, -1);
        }

        int deviceRotation;

        spanCount = 3;
        deviceRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // For example, a 1080 px wide portrait screen gives 3 columns of 360 px tiles; landscape
        // switches to 5 columns.
        if (deviceRotation == android.view.Surface.ROTATION_90 ||
                deviceRotation == android.view.Surface.ROTATION_270)
            spanCount = 5;

        RecyclerView recyclerView = findViewById(R.id.recView);
        recyclerView.setHasFixedSize(true);

        layoutManager = new GridLayoutManager(this, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GalleryAdapter();
        recyclerView.setAdapter(adapter);
        // The decoration gets the same spanCount as the layout manager so that its spacing matches
        // the columns.
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, 10, false));
        layoutManager.scrollToPosition(lastPosition);

        setExitSharedElementCallback(new ReenterCallback());

        // adConfig must exist before the interstitial setup below and loadBannerAd, which both
        // read ad ids from it.
        adConfig=new PreferenceStore(this);
        networkChecker=new NetworkChecker(this);
        // The interstitial is only created when an id is set; otherwise interstitialAd stays null
        // and showAdOrOpen opens the viewer directly.
        if(!adConfig.getInterstitialAdsId().equalsIgnoreCase(""))
        {
            interstitialAd=new InterstitialAd(this);

            interstitialAd.setAdUnitId(adConfig.getInterstitialAdsId());
            interstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Carries out the tap that caused the ad to show, whether or not openPending
                    // is still set.
                    openPhotoView();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (openPending)
                        openPhotoView();
                }

            });
            loadInterstitialAd();
        }

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                clickedView = view;
                clickedPosition = position;
                openPending = true;
                showAdOrOpen();

            }
        }));

        bottomAdContainer=findViewById(R.id.gallerybottom);
        loadBannerAd();
    }
    /**
     * An empty banner code adds nothing; otherwise a new BANNER AdView is put in the bottom
     * container and a request is sent.
     */
    private void loadBannerAd(){
        if(adConfig.getBannerAdsCode().equalsIgnoreCase(""))
        {
            return;
        }
        else {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adConfig.getBannerAdsCode());
            bottomAdContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }
    /**
     * openCount alternates between 0 and 1: the first open goes from 0 to 1, and the second resets
     * it to 0 and requests a new interstitial. So a fresh ad is asked for on every second open.
     */
    private void openPhotoView(){
        openPending = false;
        if (openCount ==1){
            openCount =0;
            loadInterstitialAd();
        }else {
            openCount++;
        }
        Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);

        intent.putExtra("pos", clickedPosition);
        startActivity(intent);
    }
    int openCount = 0;
    /**
     * The first and last branches both open at once. Only a configured and already loaded ad
     * delays opening until onAdClosed.
     */
    private void showAdOrOpen() {
        if(adConfig.getInterstitialAdsId().equalsIgnoreCase("")){
            if (openPending) openPhotoView();
        }
        else if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            if (openPending) openPhotoView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // PhotoViewActivity sets this flag. It is cleared before the refresh so that later resumes
        // do not refresh again.
        if (PhotoFileList.getInstance().removed) {
            PhotoFileList.getInstance().removed = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the first visible grid position so that onCreate can restore it after recreation.
        lastPosition = layoutManager.findFirstVisibleItemPosition();
        outState.putInt(LAST_POSITION_KEY, lastPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // A failure during release is only logged, so onDestroy always finishes.
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void measureScreenWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
    }
    private NetworkChecker networkChecker;
    InterstitialAd interstitialAd;
    AdRequest adRequest;
    /**
     * Sends a request only when the network is up, an id is set, and the ad is neither loading nor
     * loaded, so repeated calls do not stack requests. With an id set, interstitialAd has already
     * been created in onCreate.
     */
    public void loadInterstitialAd(){
        if(networkChecker.isNetworkAvailable()){
            if(adConfig.getInterstitialAdsId().equalsIgnoreCase("")){
                return;
            }else {
                if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                    adRequest = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequest);
                }
            }
        }
    }

    private class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_gallery, parent, false);

            return new GalleryViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            GalleryViewHolder galleryViewHolder = (GalleryViewHolder) holder;
            String uri = PhotoFileList.getInstance().getUri(position);
            ImageLoader.getInstance().displayImage(uri, galleryViewHolder.thumbnail);



            // Names ending in jpg or png are photos; any other name is treated as a video.
            if (uri.endsWith("jpg") || uri.endsWith("png")) {
                // this is photo
                galleryViewHolder.playIcon.setVisibility(View.GONE);
                galleryViewHolder.durationText.setVisibility(View.GONE);

            } else {
                // this is video
                galleryViewHolder.playIcon.setVisibility(View.VISIBLE);
                galleryViewHolder.durationText.setVisibility(View.VISIBLE);
                // This placeholder stays in place if reading the metadata or parsing the duration
                // throws.
                galleryViewHolder.durationText.setText("00:00");
                try {
                    Uri videoFile = Uri.parse(uri);
                    metadataRetriever.setDataSource(TelescopeApplication.getAppContext(), videoFile);
                    String time = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Example: 3725500 ms gives 3725 s, so 1 hour, (3725-3600)/60 = 2 minutes and
                    // 5 seconds, shown as "1:02:05". 65000 ms gives "01:05".
                    long seconds = Long.parseLong(time) / 1000;
                    long hours = seconds / 3600;
                    long minutes = (seconds - (hours * 3600)) / 60;
                    long remainSeconds = seconds - ((hours * 3600) + (minutes * 60));
                    String minuteText;
                    String secondText;

                    if (minutes < 10)
                        minuteText = String.format(Locale.US, "0%d", minutes);
                    else
                        minuteText = String.valueOf(minutes);

                    if (remainSeconds < 10)
                        secondText = String.format(Locale.US, "0%d", remainSeconds);
                    else
                        secondText = String.valueOf(remainSeconds);

                    if (hours == 0)
                        galleryViewHolder.durationText.setText(minuteText + ":" + secondText);
                    else
                        galleryViewHolder.durationText.setText(hours + ":" + minuteText + ":" + secondText);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Tags the thumbnail with its adapter position.
            galleryViewHolder.thumbnail.setTag(position);

        }

        @Override
        public int getItemCount() {
            // The count comes from the singleton, so the grid follows removals once it is
            // notified.
            return PhotoFileList.getInstance().size();
        }

        private class GalleryViewHolder extends RecyclerView.ViewHolder {
            ImageView thumbnail;
            ImageView playIcon;
            TextView durationText;

            GalleryViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.img);
                playIcon = itemView.findViewById(R.id.iconVideo);
                durationText = itemView.findViewById(R.id.txtLength);
                // The tile is square: its width is screenWidth / spanCount and its height copies
                // that width.
                thumbnail.getLayoutParams().width = screenWidth / spanCount;
                thumbnail.getLayoutParams().height = thumbnail.getLayoutParams().width;
            }
        }
    }

    class ReenterCallback extends SharedElementCallback {
        @Override
        public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {

            // Only resets newPosition; the names and sharedElements maps are left as they are.
            if (newPosition > -1) {
                newPosition = -1;
            }
        }
    }
}
