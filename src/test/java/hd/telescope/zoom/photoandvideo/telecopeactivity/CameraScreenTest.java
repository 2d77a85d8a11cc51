/*
 * Drives the telescope camera from StartActivity through Category_Activity into MainActivity. It
 * checks preview filters, zoom, exposure, flash, focus, camera switching, photo capture, video
 * recording, the gallery and back. Two shadows supply what the host lacks: ShadowGPUImageView
 * returns a blank frame for captures, and ShadowMediaScanner, used by one test, answers a scan
 * with a media row. Files land in the app folder under the temporary public Pictures directory
 * that TestHost.device sets up. openCamera keeps the screen in the main field, which the helpers
 * read.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity;

import static hd.telescope.zoom.photoandvideo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import hd.telescope.zoom.photoandvideo.Activity.Category_Activity;
import hd.telescope.zoom.photoandvideo.Activity.StartActivity;
import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.CameraController;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.PhotoFileList;

import java.io.File;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTransformFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * instrumentedPackages makes Robolectric instrument GPUImage's classes, which is what lets the
 * shadow below apply to GPUImageView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraScreenTest.ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class CameraScreenTest {

    /** The host's GL renderer: the frame that GPUImageView would read back from it. */
    @Implements(GPUImageView.class)
    public static class ShadowGPUImageView extends org.robolectric.shadows.ShadowViewGroup {
        @Implementation
        protected Bitmap capture(int width, int height) {
            // Returns a blank ARGB_8888 bitmap of the requested size, so saving a photo has pixels
            // to write without a GL context.
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * The host's media scanner and store: the scanned photo becomes media row 1, whose link comes
     * back, and the store takes every insert.
     */
    @Implements(MediaScannerConnection.class)
    public static class ShadowMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            // The scanned file always gets media row 1, whatever its path.
            Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
            ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
            // The cursor reports column 0 for any name and has a first row, and every string it
            // returns is the scanned path, so any lookup of the row yields the file path.
            shadowOf(app().getContentResolver()).setCursor(row, new BaseCursor() {
                @Override
                public int getColumnIndexOrThrow(String column) {
                    return 0;
                }

                @Override
                public boolean moveToFirst() {
                    return true;
                }

                @Override
                public String getString(int column) {
                    return paths[0];
                }

                @Override
                public void close() {
                }
            });
            // The callback runs synchronously with the path and row, before scanFile returns.
            callback.onScanCompleted(paths[0], row);
        }
    }

    private MainActivity main;

    @Before
    public void setUp() {
        device();
        grantAll();
    }

    /**
     * Opens the category screen through the start screen's telescope button.
     */
    private Category_Activity category() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btnTelescope).performClick();
        return open(start, Category_Activity.class);
    }

    private MainActivity openCamera() {
        Category_Activity category = category();
        // A finger on the image's word: the word takes no tap, so the image gets it.
        View word = ((ViewGroup) category.findViewById(R.id.imgrel).getParent()).getChildAt(1);
        int[] at = new int[2];
        word.getLocationInWindow(at);
        // getLocationInWindow gives the word's top-left corner in window pixels. Adding half its
        // size taps its centre on the decor view, so the touch goes through real hit testing.
        tap(category.getWindow().getDecorView(), at[0] + word.getWidth() / 2f, at[1] + word.getHeight() / 2f);
        // idle(0) handles the tap, and idle(2000) waits out the 2 s loader after which the camera
        // screen is started.
        idle(0);
        idle(2000);
        main = open(category, MainActivity.class);
        return main;
    }

    private Camera camera() {
        // Reads the private cameraController field; getCamera returns null when no camera was
        // opened, as in the permission test.
        return ((CameraController) ReflectionHelpers.getField(main, "cameraController")).getCamera();
    }

    private List<GPUImageFilter> filters() {
        // The preview is the first child of layRoot. Its filter is a group whose order the tests
        // rely on: transform first, exposure second, movie writer last.
        GPUImageView preview = (GPUImageView) ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        return ((GPUImageFilterGroup) preview.getFilter()).getFilters();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** The counter runs on a real timer: waits for the tick that changes the shown time. */
    private String nextTick(String shown) throws InterruptedException {
        // Polls up to 60 times at 50 ms, about 3 s of real time, running the looper each time so
        // the timer's update reaches the view. If nothing changes, it returns whatever is shown.
        for (int wait = 0; wait < 60 && text(R.id.txtDuration).equals(shown); wait++) {
            Thread.sleep(50);
            idle(0);
        }
        return text(R.id.txtDuration);
    }

    private static File folder() {
        // The app folder inside public Pictures, which TestHost.device points at a temporary
        // folder.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "HD Telescope : Zoom Photo and Camera");
    }

    @Test
    public void categoryImagesOpenTheCameraAfterTheLoader() {
        for (int image : new int[]{R.id.imgrel, R.id.imgnewt, R.id.imgobse}) {
            Category_Activity category = category();
            category.findViewById(image).performClick();
            // Each category image waits for the 2 s loader: nothing has started at 1900 ms,
            // MainActivity has started by 2000 ms, and the category screen finishes.
            idle(1900);
            assertNull(shadowOf(category).getNextStartedActivity());
            idle(100);
            started(category, MainActivity.class);
            assertTrue(category.isFinishing());
        }
    }

    @Test
    public void quoteImageAndAdCardOpenTheirStoredLinks() {
        Category_Activity category = category();
        // The ad card stays hidden while no slot link is stored.
        assertEquals(View.GONE, category.findViewById(R.id.llAdContainer).getVisibility());
        category.findViewById(R.id.imghubb).performClick();
        idle(2000);
        // Without a stored quote link, the quote image starts nothing even after the loader.
        assertNull(shadowOf(category).getNextStartedActivity());

        store("quote_link", "https://example.org/quote");
        store("afs_slot", "https://example.org/afs");
        category = category();
        category.findViewById(R.id.imghubb).performClick();
        idle(2000);
        Intent tab = shadowOf(category).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/quote"), tab.getData());
        // The link opens as a custom tab, which carries a toolbar colour extra, and the category
        // screen stays open.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.TOOLBAR_COLOR"));
        assertFalse(category.isFinishing());
        category.findViewById(R.id.llAdContainer).performClick();
        assertEquals(Uri.parse("https://example.org/afs"), shadowOf(category).getNextStartedActivity().getData());

        category.onBackPressed();
        started(category, StartActivity.class);
        assertTrue(category.isFinishing());
    }

    @Test
    public void cameraWaitsForItsPermission() {
        // With the camera denied, the screen asks with request code 100 and never opens a camera.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        openCamera();
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(camera());
    }

    @Test
    public void previewZoomAndExposure() {
        openCamera();
        assertNotNull(camera());
        List<GPUImageFilter> filters = filters();
        assertTrue(filters.get(0) instanceof GPUImageTransformFilter);
        assertTrue(filters.get(1) instanceof GPUImageExposureFilter);
        assertTrue(filters.get(filters.size() - 1) instanceof GPUImageMovieWriter);
        // At start the zoom shows 1.0x and the exposure shows 28.6%.
        assertEquals("1.0x", text(R.id.txtZoom));
        assertEquals("28.6%", text(R.id.txtExpPercent));

        View zoomPlus = main.findViewById(R.id.btnZoomPlus);
        // Holding zoom+ steps by 0.1 at once and keeps stepping while held: 1.1x on down, 1.3x
        // after 100 ms. After release nothing changes, and the bar holds (1.3 − 1) × 10 = 3.
        touch(zoomPlus, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals("1.1x", text(R.id.txtZoom));
        idle(100);
        assertEquals("1.3x", text(R.id.txtZoom));
        touch(zoomPlus, MotionEvent.ACTION_UP, 0, 0);
        idle(1000);
        assertEquals("1.3x", text(R.id.txtZoom));
        assertEquals(3, ((ProgressBar) main.findViewById(R.id.zoomBar)).getProgress());

        View expPlus = main.findViewById(R.id.btnAmpPlus);
        touch(expPlus, MotionEvent.ACTION_DOWN, 0, 0);
        // Held for 3 s, exposure reaches its top and stays there, showing 100% with bar progress
        // 70.
        idle(3000);
        touch(expPlus, MotionEvent.ACTION_UP, 0, 0);
        idle(200);
        assertEquals("100%", text(R.id.txtExpPercent));
        assertEquals(70, ((ProgressBar) main.findViewById(R.id.ampBar)).getProgress());
    }

    @Test
    public void zoomTakesTheCameraRatioBelowItAndScalesPastTheLast() {
        openCamera();
        // zoom-ratios are in hundredths, so the camera offers 1×, 2× and 4× at indices 0 to 2.
        Camera.Parameters parameters = camera().getParameters();
        parameters.set("zoom-supported", "true");
        parameters.set("zoom-ratios", "100,200,400");
        parameters.set("max-zoom", "2");
        camera().setParameters(parameters);

        // Zoom 3 takes index 1 (2×, the highest ratio not above 3) and leaves the digital scale at
        // 1. Zoom 6 is past the last ratio of 4×, so index 2 is used and the transform scales by 6
        // / 4 = 1.5.
        main.setZoom(3);
        assertEquals(1, camera().getParameters().getZoom());
        assertEquals(1f, ((GPUImageTransformFilter) filters().get(0)).getTransform3D()[0], 0.001f);
        main.setZoom(6);
        assertEquals(2, camera().getParameters().getZoom());
        assertEquals(1.5f, ((GPUImageTransformFilter) filters().get(0)).getTransform3D()[0], 0.001f);
        // Zoom is clamped to 1 to 30×. 45 shows 30.0x with a bar of (30 − 1) × 10 = 290, and 0
        // shows 1.0x.
        main.setZoom(45);
        assertEquals("30.0x", text(R.id.txtZoom));
        assertEquals(290, ((ProgressBar) main.findViewById(R.id.zoomBar)).getProgress());
        main.setZoom(0);
        assertEquals("1.0x", text(R.id.txtZoom));
    }

    @Test
    public void exposureIsClampedAndShownAsPercent() {
        openCamera();
        // Exposure is clamped at both ends. 1.5 is halfway and shows 50.0%, while the top shows
        // 100% without a decimal.
        main.setExposure(-5);
        assertEquals("0.0%", text(R.id.txtExpPercent));
        main.setExposure(1.5f);
        assertEquals("50.0%", text(R.id.txtExpPercent));
        main.setExposure(9);
        assertEquals("100%", text(R.id.txtExpPercent));
    }

    @Test
    public void blackAndWhiteKeepsZoomAndExposure() {
        openCamera();
        main.setZoom(2.5f);
        main.setExposure(1.5f);
        // Black-and-white puts a saturation filter at index 2, after exposure, and keeps zoom and
        // exposure. Colour removes it again, leaving three filters.
        main.findViewById(R.id.btnBW).performClick();
        assertTrue(main.findViewById(R.id.btnBW).isSelected());
        assertFalse(main.findViewById(R.id.btnColorCamera).isSelected());
        List<GPUImageFilter> filters = filters();
        assertTrue(filters.get(2) instanceof GPUImageSaturationFilter);
        assertEquals("2.5x", text(R.id.txtZoom));
        assertEquals("50.0%", text(R.id.txtExpPercent));
        main.findViewById(R.id.btnColorCamera).performClick();
        assertTrue(main.findViewById(R.id.btnColorCamera).isSelected());
        assertEquals(3, filters().size());
    }

    @Test
    public void flashSwitchesTheTorch() {
        openCamera();
        ImageView flash = main.findViewById(R.id.flash);
        // Each click toggles between torch and off and swaps the icon to match.
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.flash_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera().getParameters().getFlashMode());
        assertEquals(R.drawable.flash_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapFocusesOnceAndHidesTheIndicator() {
        openCamera();
        View preview = ((ViewGroup) main.findViewById(R.id.layRoot)).getChildAt(0);
        ImageView indicator = main.findViewById(R.id.imgFocus);
        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        // A press and release 50 px apart still count as a tap: the focus indicator shows and
        // autofocus is requested. Success swaps in focus_succeed, and the indicator hides within 1
        // s. A 300 px move shows nothing.
        touch(preview, MotionEvent.ACTION_UP, 150, 120);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertEquals(R.drawable.focus_succeed, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        idle(1000);
        assertEquals(View.GONE, indicator.getVisibility());

        touch(preview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(preview, MotionEvent.ACTION_UP, 400, 100);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    @Test
    public void switchCyclesTheCameras() {
        openCamera();
        // The two cameras from TestHost.device alternate: 0, then 1, then 0 again.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        main.findViewById(R.id.swithcamera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        main.findViewById(R.id.swithcamera).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void captureAsksForStorageThenSavesToTheAppFolder() {
        // AsyncTasks run inline, so a saved file exists as soon as the focus callback returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        openCamera();
        main.findViewById(R.id.btnCapture).performClick();
        // With storage denied, capture asks with code 100 and writes nothing.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(folder().exists() && folder().list().length > 0);

        grantAll();
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{0});
        // After the grant, the photo is written once the autofocus callback reports success, and
        // its path goes to the media scanner.
        idle(1000);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));

        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // Advances the host clock 2 ms before each shot. Both volume keys are consumed, and
            // each takes a photo, making three files in all.
            SystemClock.sleep(2);
            assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
            shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        }
        assertEquals(3, folder().listFiles().length);
    }

    @Test
    @Config(shadows = ShadowMediaScanner.class)
    public void savedPhotoIsFiledInTheMediaStoreAsItsFileInItsFolder() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openCamera();
        main.findViewById(R.id.btnCapture).performClick();
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        idle(0);
        File photo = folder().listFiles()[0];
        // The saved photo comes first in PhotoFileList. Its media-store insert holds the absolute
        // path, a bucket id equal to the hash of the lower-cased folder path, and the lower-cased
        // folder name.
        assertEquals(photo.getPath(), PhotoFileList.getInstance().getPath(0));
        ContentValues filed = shadowOf(main.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(photo.getAbsolutePath(), filed.getAsString(MediaStore.Images.Media.DATA));
        assertEquals(folder().toString().toLowerCase(Locale.US).hashCode(),
                (int) filed.getAsInteger(MediaStore.Images.Media.BUCKET_ID));
        assertEquals(folder().getName().toLowerCase(Locale.US), filed.getAsString(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
    }

    @Test
    public void recordAsksForMicrophoneAndStorage() {
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        openCamera();
        main.findViewById(R.id.btnRecord).performClick();
        // With the microphone denied, recording asks with code 200 for two permissions, and the
        // duration counter stays hidden.
        assertEquals(200, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(View.GONE, main.findViewById(R.id.txtDuration).getVisibility());
    }

    @Test
    public void recordCountsAndAddsTheVideo() throws InterruptedException {
        openCamera();
        main.findViewById(R.id.btnRecord).performClick();
        // Starting a recording creates one .mp4 at once, shows the counter, and disables the
        // gallery and filter buttons until it stops.
        File[] files = folder().listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtDuration).getVisibility());
        assertFalse(main.findViewById(R.id.imgGallery).isEnabled());
        assertFalse(main.findViewById(R.id.btnBW).isEnabled());
        assertEquals("0:00:01", nextTick(""));
        // Setting the private counter to 3724 makes the next tick show 3725 s, which is 1 h 2 min
        // 5 s, as 1:02:05.
        ReflectionHelpers.setField(main, "elapsedSeconds", 3724L);
        assertEquals("1:02:05", nextTick("0:00:01"));

        main.findViewById(R.id.btnRecord).performClick();
        // Stopping puts the video first in PhotoFileList, re-enables the buttons and hides the
        // counter.
        assertEquals(files[0].getAbsolutePath(), PhotoFileList.getInstance().getPath(0));
        assertTrue(main.findViewById(R.id.imgGallery).isEnabled());
        assertTrue(main.findViewById(R.id.btnColorCamera).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.txtDuration).getVisibility());
    }

    @Test
    public void galleryOpensAfterTheLoaderOnlyWithANetwork() {
        openCamera();
        // The gallery opens after the 2 s loader only while a network is active; with none,
        // nothing starts and a toast says so.
        main.findViewById(R.id.imgGallery).performClick();
        idle(2000);
        started(main, GalleryActivity.class);

        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.imgGallery).performClick();
        idle(2000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Network is not available..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backGoesToTheCategoryScreen() {
        openCamera();
        // Back starts the category screen and finishes the camera screen.
        main.onBackPressed();
        started(main, Category_Activity.class);
        assertTrue(main.isFinishing());
    }
}
