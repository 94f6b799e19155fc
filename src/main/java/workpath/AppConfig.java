package workpath;

import com.dordeno.jallarix.sdk.IEditWorkpathConfigLister;

/**
 * The editor SDK's work paths, as the app sets them at start.
 */
public final class AppConfig {
    public static IEditWorkpathConfigLister workpathConfig;

    private AppConfig() {
    }
}
