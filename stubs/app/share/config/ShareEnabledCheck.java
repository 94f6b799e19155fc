// Stand-in for the share SDK's platform switch (the maker's share SDK, served by no reachable
// registry): every platform whose module the app carries is enabled.
package app.share.config;

public final class ShareEnabledCheck {

    private ShareEnabledCheck() {
    }

    public static boolean isPlatformEnabled(int platform) {
        return true;
    }
}
