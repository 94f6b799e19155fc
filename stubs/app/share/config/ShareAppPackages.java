// Stand-in for the share SDK's package table (the maker's share SDK, served by no reachable
// registry): the package names under which an app that SnsAppChecker looks for is installed.
package app.share.config;

import java.util.Arrays;
import java.util.List;

public final class ShareAppPackages {

    public static final List<String> tiktokPackages = Arrays.asList("com.zhiliaoapp.musically", "com.ss.android.ugc.trill");

    private ShareAppPackages() {
    }
}
