/*
 * Loads fonts from the assets fonts folder and keeps each one in a static table keyed by file
 * name. Views asking for the same name therefore share one Typeface, and null or empty names
 * return null at once.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.widgetApss;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class TypefaceCache {
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface getTypeface(Context context, String typefaceFileName) {
        if (typefaceFileName == null || typefaceFileName.length() == 0) {
            return null;
        }
        // The check and the load run under one lock, so two threads cannot both load the same
        // font.
        synchronized (cache) {
            if (!cache.containsKey(typefaceFileName)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceFileName);
                    cache.put(typefaceFileName, typeface);
                } catch (Exception e) {
                    Log.e("Info", "Could not get typeface '" + typefaceFileName
                            + "' because " + e.getMessage());
                    // Failures are not cached, so a bad name is retried and logged on every call.
                    return null;
                }
            }
            return cache.get(typefaceFileName);
        }
    }
}
