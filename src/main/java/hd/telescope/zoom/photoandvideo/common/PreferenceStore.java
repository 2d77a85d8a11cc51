/*
 * Every getter reads one fixed key from the private preferences file named app_settings, through a
 * single helper that supplies the empty default. Adding a setting means adding a getter that calls
 * read with its key.
 */
package hd.telescope.zoom.photoandvideo.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the app's stored settings: ad unit ids, links and the JSON list of more apps. A value that
 * is not stored reads as "", which the screens treat as off.
 */
public class PreferenceStore {

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getBannerAdsCode() {
        return read("banner_ads_code");
    }

    public String getInterstitialAdsId() {
        return read("interstitial_ads_id");
    }

    public String getAfsSlot() {
        return read("afs_slot");
    }

    public String getQuoteLink() {
        return read("quote_link");
    }

    public String getQuoteSmallImage() {
        return read("quote_small_image");
    }

    /**
     * The JSON array of apps that MoreAppActivity lists.
     */
    public String getMoreAppsJson() {
        // The JSON is stored under the key my_result, whose name does not match the getter's, so
        // whatever writes the list has to use that key.
        return read("my_result");
    }

    private String read(String key) {
        // A key stored with a type other than String makes getString throw instead of returning
        // the default.
        return preferences.getString(key, "");
    }
}
