package analytics;

import android.app.Application;

import com.dordeno.mobile.component.utils.AppVersionUtils;

import channel.ChannelCache;

/**
 * Starts the app's own event tracker (AnalysisFacade) with the app's version and channel.
 */
public class SensorTracker {

    public static void init(Application application) {
        AnalysisConfig config = new AnalysisConfig();
        config.versionCode = (int) AppVersionUtils.getVersionCode();
        config.appVersion = AppVersionUtils.getVersionName();
        config.channel = ChannelCache.getChannel(application);
        config.enabled = true;
        AnalysisFacade.init(application, config);
    }
}
