/*
 * Static pass-throughs to android.util.Log at debug, info or error level, with several names
 * mapping to the same level. String.valueOf turns a null message into the text "null" before it
 * reaches Log.
 */
package app.media3;

import android.util.Log;

/**
 * The app's log: tag and message to android.util.Log.
 */
public final class AppLogger {
    /**
     * The private constructor leaves only static use.
     */
    private AppLogger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
