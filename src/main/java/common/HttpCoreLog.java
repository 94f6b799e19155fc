package common;

import android.util.Log;

import com.dordeno.mobile.platform.httpcore._QuHttpCoreSingleton;

public class HttpCoreLog {

    public static final String TAG = "QVHttpCore";
	/**
	 * Copied from the DEBUG flag once when the class loads; being public and mutable, it can be
	 * switched at runtime.
	 */
	public static boolean enabled = _QuHttpCoreSingleton.DEBUG;
	
	public static void logVerbose(String subTag, String msg) {
		if (!enabled) return;
		Log.v(TAG, "\u3010" + subTag + "\u3011" + msg);
	}
	
	public static void logDebug(String subTag, String msg) {
		if (!enabled) return;
		Log.d(TAG, "\u3010" + subTag + "\u3011" + msg);
	}

    public static void logDebugWithThrowable(String subTag, String msg, Throwable t) {
        if (!enabled) return;
        Log.d(TAG, "\u3010" + subTag + "\u3011" + msg, t);
    }
	
	public static void logError(String subTag, String msg) {
		if (!enabled) return;
		Log.e(TAG, "\u3010" + subTag + "\u3011" + msg);
	}

    public static void logErrorWithThrowable(String subTag, String msg, Throwable t) {
        if (!enabled) return;
        Log.e(TAG, "\u3010" + subTag + "\u3011" + msg, t);
    }
}
