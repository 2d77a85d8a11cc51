/*
 * Application subclass that stores itself in a static field during onCreate, so getAppContext can
 * hand the application Context to code that has none. It implements the activity lifecycle
 * callbacks, but every body is empty and onCreate does not register them.
 */
package hd.telescope.zoom.photoandvideo.telecopeactivity.media;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class TelescopeApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static TelescopeApplication instance;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
