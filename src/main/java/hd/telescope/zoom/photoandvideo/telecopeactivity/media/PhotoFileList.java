/*
 * Keeps one process-wide list of photo file paths, with the newest first, shared through
 * getInstance. loadPhotos rebuilds the list from the app's folder under the public Pictures
 * directory. addPath and addFile then prepend new captures, so index 0 stays the latest. getUri
 * turns a stored path into a file URI, and removeAt sets the public removed flag.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.media;

import android.os.Environment;

import hd.telescope.zoom.photoandvideo.common.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoFileList {

    private static PhotoFileList instance;

    public static String encodedData = RecyclerTouchListener.encodedData;

    private ArrayList<String> paths = new ArrayList<>();
    public boolean removed = false;

    /**
     * Lazy creation with no synchronization.
     */
    public static PhotoFileList getInstance() {
        if (instance == null) {
            instance = new PhotoFileList();
        }
        return instance;
    }

    public void addPath(String path) {
        // Inserting at 0 means getLatestUri returns the most recent addition.
        paths.add(0, path.toString());
    }

    public void addFile(File file) {
        paths.add(0, file.getAbsolutePath());
    }

    public void removeAt(int i) {
        removed = true;
        paths.remove(i);
    }

    public int size() {
        return paths.size();
    }

    public String getLatestUri() {
        return getUri(0);
    }

    public String getPath(int i) {
        if (paths.isEmpty()) {
            return null;
        } else {
            // Only the empty case is guarded; an out-of-range index on a non-empty list still
            // throws IndexOutOfBoundsException.
            return paths.get(i);
        }
    }

    public String getUri(int i) {
        if (paths.isEmpty()) {
            return null;
        } else {
            return "file:///" + paths.get(i);
        }
    }



    public void loadPhotos() {

        paths.clear();
        String imagesPath = Environment.getExternalStoragePublicDirectory(Environment.
                DIRECTORY_PICTURES) + "/HD Telescope : Zoom Photo and Camera/";
        File dir = new File(imagesPath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    paths.add(file.getAbsolutePath());
                }
            }
            // Sorts full paths in reverse lexical order, which puts the newest first only when
            // file names sort by time.
            Collections.sort(paths, Collections.reverseOrder());
            return;
        }
        // When the folder is missing, it is created and the list is left empty.
        dir.mkdirs();
    }

}
