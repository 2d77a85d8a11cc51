package logging;

import android.util.Log;

/**
 * Only intended to be used with the Android runtime environment
 */
public class AndroidLogger implements Logger {

    @Override
    public int debug(String tag, String msg) {
        // Like android.util.Log, this returns the number of bytes written.
        return Log.d(tag, msg);
    }

    @Override
    public int info(String tag, String msg) {
        return Log.i(tag, msg);
    }

}
