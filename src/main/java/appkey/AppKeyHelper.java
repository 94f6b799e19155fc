package appkey;

import android.content.Context;
import android.text.TextUtils;

import channel.ChannelCache;

/**
 * The app's key at the backend: eight digits, the first six the product and version code
 * (100000–999999, checked at HTTP init), the last two the build.
 */
public class AppKeyHelper {
    public static final String APP_KEY = "10000101";
    /** the channel of installs that carry none */
    public static final String DEFAULT_CHANNEL = "GP";

    public static String getAppKey() {
        return APP_KEY;
    }

    public static String getChannel(Context context) {
        String channel = ChannelCache.getChannel(context);
        return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
    }

    /** The app key with the install channel, e.g. "10000101_GP". */
    public static String getFullAppKey() {
        String channel = ChannelCache.channel;
        return APP_KEY + "_" + (TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel);
    }
}
