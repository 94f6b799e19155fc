package appkey;

import android.content.Context;

import com.jallarix.support.ktx.AppUtilsKt;
import com.valmenix.zoo.base.support.ApkInfoProvider;

import channel.ChannelCache;

/**
 * The app's key towards the backend (its build id) and the install channel that the APK carries.
 */
public class AppKeyHelper {

    public static String getAppKey() {
        return ApkInfoProvider.buildId;
    }

    public static String getChannel(Context context) {
        return ChannelCache.getChannel(context);
    }

    /**
     * The key with the channel, e.g. "319_gp", the way ApkInfoProvider joins the version name and
     * the channel.
     */
    public static String getFullAppKey() {
        return getAppKey() + "_" + getChannel(AppUtilsKt.getApplication());
    }
}
