package weblog;

import android.content.Context;
import android.util.Log;

/**
 * The debug log that the test settings turn on: marks the start of the app's log with its version.
 */
public class WebLogger {
    public static final String TAG = "WebLogger";

    public static volatile boolean enabled;

    public static void init(Context context, String versionName, int versionCode) {
        enabled = true;
        Log.i(TAG, context.getPackageName() + " " + versionName + " (" + versionCode + ") log started");
    }
}
