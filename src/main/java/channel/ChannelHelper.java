package channel;

import android.content.Context;

/**
 * Reads the APK's distribution channel once at start, so later readers of ChannelCache get it
 * without touching the APK again.
 */
public class ChannelHelper {

    public static void init(Context context) {
        ChannelCache.getChannel(context.getApplicationContext());
    }

    public static String getChannel(Context context) {
        return ChannelCache.getChannel(context);
    }
}
