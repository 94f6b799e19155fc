package app.effect4;

import android.text.TextUtils;

import app.media3.FileUtils;

/**
 * Checks a clip's source file before it goes to the engine, and compares speed values.
 */
public class FileChecker {

    /**
     * 0 when the file exists; 2 (the insert's "bad file" code) when the path is empty or the file
     * is missing.
     */
    public static int check(String path) {
        if (TextUtils.isEmpty(path) || !FileUtils.fileExists(path)) {
            return 2;
        }
        return 0;
    }

    public static boolean isApproximately(float a, float b) {
        return ClipUtilsKt.isNearlyEqual(a, b, 0.0001f);
    }
}
