/*
 * Shows PhotoFileList entries full screen in a ViewPager, starting at the "pos" extra, with an
 * "n/total" counter, share, delete and back buttons, and a banner ad. jpg and png entries page as
 * zoomable PhotoViews. Other entries show a thumbnail with a centred play icon that opens an
 * external player through a FileProvider URI. A confirmed delete sets pendingDelete and
 * pendingPosition and scrolls to a neighbouring page. When scrolling goes idle, the file and its
 * list entry are removed, the adapter is refreshed and the pager is placed at pendingPosition
 * without animation. Back returns the current page as "newPosition" with RESULT_OK.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.common.PreferenceStore;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.PhotoFileList;

import java.io.File;
import java.util.Locale;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private TextView titleCounter;
    /**
     * Index of the page waiting to be deleted after the pager settles; it is read only while
     * pendingDelete is set.
     */
    private int pendingPosition = 0;
    private boolean pendingDelete = false;
    private View topBar;
    private View bottomBar;
    private LinearLayout bottomAdContainer;
    private PreferenceStore adConfig;

    /**
     * As in the gallery, an empty banner code adds no ad view.
     */
    private void loadBannerAd() {
        if (adConfig.getBannerAdsCode().equalsIgnoreCase("")) {
            return;
        } else {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(adConfig.getBannerAdsCode());
            bottomAdContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void confirmDelete() {
        // Path of the page on screen; "Yes" runs DeleteConfirmListener and "No" only dismisses the
        // dialog.
        String uri = PhotoFileList.getInstance().getPath(viewPager.getCurrentItem());

        if (uri.endsWith("jpg") || uri.endsWith("png") || uri.endsWith("mp4")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete this ?");
            builder.setPositiveButton("Yes", new DeleteConfirmListener());
            builder.setNegativeButton("No", null);
            builder.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to delete this ?");
            builder.setPositiveButton("Yes", new DeleteConfirmListener());
            builder.setNegativeButton("No", null);
            builder.show();
        }
    }

    /**
     * The list entry is removed whatever File.delete returns, so the pager no longer shows the
     * item either way.
     */
    private void deleteImageAt(int pos) {
        File file = new File(PhotoFileList.getInstance().getPath(pos));
        file.delete();
        PhotoFileList.getInstance().removeAt(pos);
    }

    private void shareCurrentMedia() {
        String uri = PhotoFileList.getInstance().getPath(viewPager.getCurrentItem());
        // getUriForFile throws IllegalArgumentException when the file lies outside the provider's
        // configured paths.
        Uri photoURI = FileProvider.getUriForFile(this,
                "hd.telescope.zoom.photoandvideo.provider",
                new File(uri));

        if (uri.endsWith("jpg") || (uri.endsWith("png"))) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivity(Intent.createChooser(intent, "Share Image"));
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("video/*");
            intent.putExtra(Intent.EXTRA_STREAM, photoURI);
            startActivity(Intent.createChooser(intent, "Share Video"));

        }
    }

    private void updateCounter(int position) {

        String uri = PhotoFileList.getInstance().getPath(position);
        // The counter is 1-based: position 2 in a list of 10 shows "3/10".
        titleCounter.setText(String.format(Locale.US, "%d/%d", position + 1, PhotoFileList.getInstance().size()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The removed flag makes GalleryActivity refresh in onResume; the pager is rebuilt and
        // reset to its first page.
        if (resultCode == RESULT_OK) {
            PhotoFileList.getInstance().removed = true;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_photo_view);

        titleCounter = findViewById(R.id.txtTitle);
        topBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        findViewById(R.id.btnBack).setOnClickListener(new BackClickListener());
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        int startPosition = 0;

        Intent intent = getIntent();


        // Falls back to page 0 when the intent has no extras.
        if (intent != null && intent.getExtras() != null)
            startPosition = intent.getIntExtra("pos", 0);

        // Called directly because moving to page 0, which is already current, is not a change and
        // reports no selection.
        updateCounter(startPosition);

        viewPager.setCurrentItem(startPosition);

        findViewById(R.id.btnShare).setOnClickListener(new ShareClickListener());
        findViewById(R.id.btnDelete).setOnClickListener(new DeleteClickListener());

        // Created here, before loadBannerAd reads the banner code.
        adConfig = new PreferenceStore(this);

        bottomAdContainer = findViewById(R.id.photobottom);

        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all pages, so
            // pages after a removed entry bind to their new list items.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            String uri = PhotoFileList.getInstance().getUri(position);

            // Anything not ending in jpg or png is treated as a video.
            if (!uri.endsWith("jpg") && !uri.endsWith("png")) {
                // video

                FrameLayout frameLayout = new FrameLayout(container.getContext());
                ImageView imageView = new ImageView(container.getContext());
                ImageView playIcon = new ImageView(container.getContext());
                playIcon.setImageResource(R.drawable.ic_play);

                frameLayout.addView(imageView,
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                ImageLoader.getInstance().displayImage(uri, imageView);
                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                iconParams.gravity = Gravity.CENTER;
                playIcon.setLayoutParams(iconParams);
                frameLayout.addView(playIcon);
                // The tag holds the file path that VideoPlayClickListener reads when the icon is
                // tapped.
                playIcon.setTag(PhotoFileList.getInstance().getPath(position));
                playIcon.setOnClickListener(new VideoPlayClickListener());

                container.addView(frameLayout, FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);

                return frameLayout;
            } else {
                PhotoView photoView = new PhotoView(container.getContext());
                ImageLoader.getInstance().displayImage(uri, photoView);
                container.addView(photoView);
                return photoView;
            }

        }

        @Override
        public int getCount() {
            return PhotoFileList.getInstance().size();
        }

        class VideoPlayClickListener implements View.OnClickListener {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View v) {
                try {
                    File file = new File((String) v.getTag());
                    Uri playUri = FileProvider.getUriForFile(PhotoViewActivity.this,
                            "hd.telescope.zoom.photoandvideo.provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW, playUri);
                    intent.setDataAndType(playUri, "video/*");
                    // Lets the player read the content URI; without this flag it cannot open the
                    // file.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Deletion waits until the neighbour scroll ends. Example: with 5 items and
                    // pos 2, the pager moves to 3. Entry 2 is then removed, the former item 3
                    // becomes index 2, and the jump to 2 leaves the same item on screen.
                    if (pendingDelete) {
                        pendingDelete = false;
                        deleteImageAt(pendingPosition);
                        pagerAdapter.notifyDataSetChanged();
                        // If the deleted page was the last one, pendingPosition now equals the
                        // size, and ViewPager clamps it to the new last index.
                        viewPager.setCurrentItem(pendingPosition, false);
                        updateCounter(viewPager.getCurrentItem());
                    }
                    break;
            }
        }
        @Override
        public void onPageSelected(int position) {
            updateCounter(position);
        }
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            int pos = viewPager.getCurrentItem();

            // A single remaining item has no neighbour to scroll to, so it is deleted at once and
            // the viewer closes.
            if (PhotoFileList.getInstance().size() == 1) {
                deleteImageAt(pos);
                pagerAdapter.notifyDataSetChanged();
                finish();
                return;
            }

            pendingDelete = true;
            pendingPosition = pos;

            // The last page steps back one; any other page steps forward. The actual delete
            // happens in onPageScrollStateChanged.
            if (pos == PhotoFileList.getInstance().size() - 1)
                viewPager.setCurrentItem(pos - 1);
            else
                viewPager.setCurrentItem(pos + 1);
        }
    }

    class DeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            confirmDelete();
        }
    }

    class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            shareCurrentMedia();
        }
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // GalleryActivity.onActivityReenter reads this extra to scroll the grid to the page
            // last viewed.
            intent.putExtra("newPosition", viewPager.getCurrentItem());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
