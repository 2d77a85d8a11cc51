/*
 * Checks how the screens behave with ads, depending on the stored settings. With no banner id, no
 * screen adds an AdView; with one, every banner container gets one. With no interstitial id, the
 * screens leave their interstitialAd field null. With an interstitial id stored but a failed ad,
 * taps and back presses must still lead on to the next screen or finish it. Device and permission
 * setup runs before each test.
 */
package hd.telescope.zoom.photoandvideo;

import static hd.telescope.zoom.photoandvideo.TestHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import hd.telescope.zoom.photoandvideo.Activity.Category_Activity;
import hd.telescope.zoom.photoandvideo.Activity.GamesActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.about.AboutUsActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.address.AddressActivityComming;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.calibrate.CalibrateActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.compass.CompassActivity;
import hd.telescope.zoom.photoandvideo.digitalcompress.activity.maps.MapsActivityComming;
import hd.telescope.zoom.photoandvideo.telecopeactivity.GalleryActivity;
import hd.telescope.zoom.photoandvideo.telecopeactivity.MainActivity;
import hd.telescope.zoom.photoandvideo.telecopeactivity.PhotoViewActivity;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Screens that keep an interstitialAd field, read here by reflection.
     */
    private static final Class<?>[] INTERSTITIAL_SCREENS = {Category_Activity.class, GamesActivity.class,
            MainActivity.class, GalleryActivity.class, CalibrateActivity.class, AddressActivityComming.class,
            MapsActivityComming.class, AboutUsActivity.class};

    @Before
    public void setUp() {
        device();
        grantAll();
    }

    private static int banners(Activity screen, int... containers) {
        // Counts only AdView children placed directly in each given container; deeper ones are not
        // counted.
        int count = 0;
        for (int container : containers) {
            ViewGroup group = screen.findViewById(container);
            for (int i = 0; i < group.getChildCount(); i++) {
                count += group.getChildAt(i) instanceof AdView ? 1 : 0;
            }
        }
        return count;
    }

    private static int bannersOnEveryScreen() {
        // Each screen is built fresh and its containers are summed. The compass screen is set up
        // and idled first, before the others are built and counted.
        int top = R.id.top_banner_container;
        int bottom = R.id.bottom_banner_container;
        CompassActivity compass = Robolectric.setupActivity(CompassActivity.class);
        idle(0);
        return banners(Robolectric.setupActivity(Category_Activity.class), bottom)
                + banners(Robolectric.setupActivity(GalleryActivity.class), R.id.gallerybottom)
                + banners(Robolectric.setupActivity(PhotoViewActivity.class), R.id.photobottom)
                + banners(compass, top, bottom)
                + banners(Robolectric.setupActivity(CalibrateActivity.class), top, bottom)
                + banners(Robolectric.setupActivity(AddressActivityComming.class), top, bottom)
                + banners(Robolectric.setupActivity(MapsActivityComming.class), top, bottom)
                + banners(Robolectric.setupActivity(AboutUsActivity.class), top, bottom);
    }

    @Test
    public void storedBannerIdPutsBannersInEveryContainer() {
        assertEquals(0, bannersOnEveryScreen());
        store("banner_ads_code", "banner-unit");
        // Thirteen means one banner in every container listed. Category, gallery and photo view
        // each have one container, and the five remaining screens each have a top and a bottom: 3
        // + 5 × 2 = 13.
        assertEquals(13, bannersOnEveryScreen());
    }

    @Test
    public void noStoredIdsMakeNoInterstitial() {
        for (Class<?> screen : INTERSTITIAL_SCREENS) {
            Activity activity = Robolectric.setupActivity(screen.asSubclass(Activity.class));
            // With nothing stored, the field must stay null on every screen.
            assertNull(ReflectionHelpers.getField(activity, "interstitialAd"));
        }
    }

    @Test
    public void failedInterstitialStillLeadsOn() throws IOException {
        store("interstitial_ads_id", "interstitial-unit");
        Category_Activity category = Robolectric.setupActivity(Category_Activity.class);
        // Once an id is stored, the category screen creates the ad object.
        assertNotNull(ReflectionHelpers.getField(category, "interstitialAd"));
        category.findViewById(R.id.imgobse).performClick();
        // Two seconds after the imgobse tap, MainActivity must have been started even though the
        // ad did not show.
        idle(2000);
        started(category, MainActivity.class);

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "HD Telescope : Zoom Photo and Camera");
        // An image file in the app's pictures folder gives the gallery exactly one item to tap.
        folder.mkdirs();
        new File(folder, "20260101_100000.jpg").createNewFile();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.imgGallery).performClick();
        idle(2000);
        GalleryActivity gallery = open(main, GalleryActivity.class);
        // Tapping that first gallery item must open the photo viewer.
        tapItem(gallery.findViewById(R.id.recView), 0);
        started(gallery, PhotoViewActivity.class);

        Activity[] backFlows = {Robolectric.setupActivity(GamesActivity.class),
                Robolectric.setupActivity(CalibrateActivity.class), Robolectric.setupActivity(AddressActivityComming.class),
                Robolectric.setupActivity(MapsActivityComming.class), Robolectric.setupActivity(AboutUsActivity.class)};
        // Each of these screens must be finishing two seconds after back, whatever the ad did; the
        // class name labels a failing screen.
        for (Activity screen : backFlows) {
            screen.onBackPressed();
            idle(2000);
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }
}
