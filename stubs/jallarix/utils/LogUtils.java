// Stand-in for the native video engine's jallarix.utils.LogUtils (the engine library is not available here): logs through android.util.Log
package jallarix.utils;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
