// Stand-in for the share SDK's configuration (the maker's share SDK, served by no reachable
// registry): the app ids that the app registers with the platforms; this app registers none.
package app.share.config;

import android.content.Context;

public final class ShareSdkConfig {

    private static final ShareSdkConfig INSTANCE = new ShareSdkConfig();

    public static ShareSdkConfig getInstance() {
        return INSTANCE;
    }

    /** The WeChat app id the app registered: none. */
    public String getWechatAppId(Context context) {
        return null;
    }
}
