package workpath;

import com.dordeno.jallarix.sdk.IEditWorkpathConfigLister;

/**
 * The editor SDK's work paths, as the app sets them at start.
 */
public final class AppConfig {
    public static IEditWorkpathConfigLister workpathConfig;

    private AppConfig() {
    }

    /**
     * The folder exports are written to; null until the app has set the work paths.
     */
    public static String outputPath() {
        return workpathConfig == null ? null : workpathConfig.getExportPath();
    }
}
