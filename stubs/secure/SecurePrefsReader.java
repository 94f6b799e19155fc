// Stand-in for the app's protected value store (native secrets shipped with the release build).
// This build ships none: every read answers null.
package secure;

import android.content.Context;

public class SecurePrefsReader {
    public static String read(Context context, String key) {
        return null;
    }
}
