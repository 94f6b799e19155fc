/*
 * Holds analytics setup values; AnalysisFacade.init copies enabled into a static flag and hands
 * the whole object to the tracker.
 */
package analytics;

public class AnalysisConfig {

    public Integer versionCode;
    public String appVersion;
    public String channel;
    public boolean enabled;
    public String appId;
    public String userId;
    public String deviceId;
    public boolean autoTrackPage = true;
    public boolean autoTrackSession = true;
    public boolean debugMode = false;
    public boolean testMode = false;
    public long timeout;

}
