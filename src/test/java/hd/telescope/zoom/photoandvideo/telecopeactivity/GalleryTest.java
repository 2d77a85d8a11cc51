/*
 * Robolectric tests that reach the gallery the way a user does, through StartActivity,
 * Category_Activity and MainActivity, then check GalleryActivity's grid, the PhotoFileList
 * singleton and PhotoViewActivity. setUp fills a folder in the public Pictures directory with two
 * photos and a video, and registers a duration for the video. Every test depends on newest-first
 * order, in which index 0 is newPhoto, 1 is the video and 2 is oldPhoto. The gallery and the
 * viewer read the same PhotoFileList instance that the tests inspect through getInstance.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity;

import static hd.telescope.zoom.photoandvideo.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import hd.telescope.zoom.photoandvideo.Activity.Category_Activity;
import hd.telescope.zoom.photoandvideo.Activity.StartActivity;
import hd.telescope.zoom.photoandvideo.R;
import hd.telescope.zoom.photoandvideo.telecopeactivity.media.PhotoFileList;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private File folder;
    private File oldPhoto;
    private File video;
    private File newPhoto;

    @Before
    public void setUp() throws IOException {
        device();
        grantAll();
        // The gallery lists this exact folder, so this name must match the one the app uses, or
        // the test files will not be listed.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "HD Telescope : Zoom Photo and Camera");
        folder.mkdirs();
        // The dates in the names and the order in which the files are created agree, so both give
        // newPhoto, video, oldPhoto when read newest first.
        oldPhoto = file("20260101_100000.jpg");
        video = file("20260102_100000.mp4");
        newPhoto = file("20260103_100000.jpg");
        // The key must equal the data source the app builds for the video, string for string, or
        // the shadow finds no duration; 125000 ms is 125 s, which is 2 min 5 s and appears as
        // 02:05.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app(), Uri.parse("file:///" + video)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
    }

    /**
     * Creates an empty file, which is enough for the listing; because the result of createNewFile
     * is ignored, an existing file is simply kept.
     */
    private File file(String name) throws IOException {
        File file = new File(folder, name);
        file.createNewFile();
        return file;
    }

    /** The gallery as a user reaches it: start, telescope, an image, the gallery button. */
    private GalleryActivity gallery() {
        return galleryController().get();
    }

    /**
     * Returns the controller rather than the activity so a test can stop and restart the gallery
     * later. The gallery is built from the intent MainActivity actually started, so any extras it
     * sent reach the gallery.
     */
    private ActivityController<GalleryActivity> galleryController() {
        StartActivity start = Robolectric.setupActivity(StartActivity.class);
        start.findViewById(R.id.btnTelescope).performClick();
        Category_Activity category = open(start, Category_Activity.class);
        category.findViewById(R.id.imgrel).performClick();
        idle(2000);
        MainActivity main = open(category, MainActivity.class);
        main.findViewById(R.id.imgGallery).performClick();
        idle(2000);
        return Robolectric.buildActivity(GalleryActivity.class, started(main, GalleryActivity.class)).setup();
    }

    /**
     * Opens the viewer by tapping the grid item at this position, so the viewer receives whatever
     * position the gallery puts in its intent.
     */
    private PhotoViewActivity viewer(int position) {
        GalleryActivity gallery = gallery();
        tapItem(gallery.findViewById(R.id.recView), position);
        return open(gallery, PhotoViewActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * In portrait the grid has 3 columns and 3 items. Item 1 is the video, so it shows the video
     * icon and its length, while the photo at item 0 hides the icon.
     */
    @Test
    public void galleryShowsNewestFirstWithVideoDurationsAndOpensTheViewer() {
        GalleryActivity gallery = gallery();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getChildCount());
        View videoItem = grid.getChildAt(1);
        assertEquals(View.VISIBLE, videoItem.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("02:05", ((TextView) videoItem.findViewById(R.id.txtLength)).getText().toString());
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.iconVideo).getVisibility());

        // Tapping item 2 must send that position to the viewer under the extra "pos".
        tapItem(grid, 2);
        assertEquals(2, started(gallery, PhotoViewActivity.class).getIntExtra("pos", -1));
    }

    @Test
    public void rotatedDisplayGivesFiveColumns() {
        WindowManager windows = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        // The rotation must be set before gallery() is called, because the column count is read
        // when the gallery is created.
        shadowOf(windows.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RecyclerView grid = gallery().findViewById(R.id.recView);
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void spacingLeavesTheOuterEdgesAndTheFirstRowFree() throws IOException {
        file("20260104_100000.jpg");
        RecyclerView grid = gallery().findViewById(R.id.recView);
        int[][] expected = {{0, 0, 7}, {0, 3, 4}, {0, 6, 0}, {10, 0, 7}};
        for (int i = 0; i < expected.length; i++) {
            Rect offsets = new Rect();
            grid.getItemDecorationAt(0).getItemOffsets(offsets, grid.getChildAt(i), grid, new RecyclerView.State());
            assertEquals(expected[i][0], offsets.top);
            assertEquals(expected[i][1], offsets.left);
            assertEquals(expected[i][2], offsets.right);
        }
    }

    @Test
    public void photoListIsNewestFirstAndTracksRemoval() {
        PhotoFileList list = PhotoFileList.getInstance();
        list.loadPhotos();
        assertEquals(newPhoto.getAbsolutePath(), list.getPath(0));
        assertEquals(oldPhoto.getAbsolutePath(), list.getPath(2));
        assertEquals("file:///" + newPhoto.getAbsolutePath(), list.getLatestUri());
        // The flag is cleared first so the assertion proves that removeAt itself sets it.
        list.removed = false;
        list.removeAt(1);
        assertTrue(list.removed);
        assertEquals(oldPhoto.getAbsolutePath(), list.getPath(1));
        list.addFile(video);
        assertEquals(video.getAbsolutePath(), list.getPath(0));
        folder.delete();
        // With the files gone, a reload finds an empty list and getLatestUri gives null.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        list.loadPhotos();
        assertNull(list.getLatestUri());
    }

    @Test
    public void viewerCountsPagesAndReturnsThePosition() {
        PhotoViewActivity viewer = viewer(0);
        assertEquals("1/3", text(viewer, R.id.txtTitle));
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // Passing false moves the page without animation, so the title updates at once. Back must
        // return the current page, here 1, as "newPosition" with RESULT_OK.
        pager.setCurrentItem(1, false);
        assertEquals("2/3", text(viewer, R.id.txtTitle));
        viewer.findViewById(R.id.btnBack).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(1, shadowOf(viewer).getResultIntent().getIntExtra("newPosition", -1));
    }

    @Test
    public void viewerSharesAndPlaysThroughTheFileProvider() {
        PhotoViewActivity viewer = viewer(0);
        viewer.findViewById(R.id.btnShare).performClick();
        // Sharing starts a chooser, and the real share intent is nested under EXTRA_INTENT; its
        // type follows the current page, image for a photo and video for the video.
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hd.telescope.zoom.photoandvideo.provider", stream.getAuthority());

        ViewPager pager = viewer.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        viewer.findViewById(R.id.btnShare).performClick();
        share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());

        // Uses the last child of the pager that is a ViewGroup as the page; clicking that page's
        // second child must open the video through the file provider with read permission granted.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ViewGroup) {
                page = pager.getChildAt(i);
            }
        }
        ((ViewGroup) page).getChildAt(1).performClick();
        Intent play = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("hd.telescope.zoom.photoandvideo.provider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /**
     * Confirms a delete through the dialog's positive button, then runs idle(0) so work posted by
     * the delete runs before the test checks the result.
     */
    private static void confirmDelete(PhotoViewActivity viewer) {
        viewer.findViewById(R.id.btnDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void deleteMovesToTheNeighbourAndTheGalleryRebinds() {
        // The gallery is paused and stopped while the viewer is open, then restarted, so the test
        // can check what the gallery does when it comes back.
        ActivityController<GalleryActivity> galleryController = galleryController();
        GalleryActivity gallery = galleryController.get();
        RecyclerView grid = gallery.findViewById(R.id.recView);
        tapItem(grid, 0);
        galleryController.pause().stop();
        ActivityController<PhotoViewActivity> controller =
                Robolectric.buildActivity(PhotoViewActivity.class, started(gallery, PhotoViewActivity.class)).setup();
        PhotoViewActivity viewer = controller.get();
        confirmDelete(viewer);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // The host draws no frames: each one scrolls the pager as drawing would.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            pager.computeScroll();
        }
        assertFalse(newPhoto.exists());
        assertTrue(video.exists());
        assertEquals(2, PhotoFileList.getInstance().size());
        assertEquals("1/2", text(viewer, R.id.txtTitle));
        assertEquals(video.getAbsolutePath(), PhotoFileList.getInstance().getPath(pager.getCurrentItem()));
        assertFalse(viewer.isFinishing());

        // On restart the gallery must rebind to the 2 remaining items and clear the removed flag.
        galleryController.restart().resume();
        idle(100);
        assertEquals(2, grid.getChildCount());
        assertFalse(PhotoFileList.getInstance().removed);
    }

    @Test
    public void deletingTheLastEntryClosesTheViewer() {
        oldPhoto.delete();
        video.delete();
        PhotoViewActivity viewer = viewer(0);
        confirmDelete(viewer);
        assertFalse(newPhoto.exists());
        assertEquals(0, PhotoFileList.getInstance().size());
        assertTrue(viewer.isFinishing());
    }
}
