/*
 * Forwards analytics calls from static methods to the AnalysisTracker singleton, so callers never
 * hold the tracker themselves. init records the config's enabled flag in a static field before
 * handing the application and config to the tracker; the tracking methods pass their arguments
 * straight through.
 */
package analytics;

import android.app.Application;

import com.kaka.analysis.mobile.ub.AnalysisTracker;

import java.util.HashMap;

public class AnalysisFacade {
    public static final String TAG = "KakaAnalysis";
    /**
     * Set only by init; no method in this class reads it.
     */
    public static boolean enabled = false;

    public static void init(Application application, AnalysisConfig config) {
        enabled = config.enabled;
        AnalysisTracker.getInstance().init(application, config);
    }

    public static void trackEvent(String eventId, HashMap<String, String> map) {
        AnalysisTracker.getInstance().trackEvent(eventId, map);
    }

    public static void trackEventWithParams(String eventId, HashMap<String, String> map) {
        AnalysisTracker.getInstance().trackEventWithParams(eventId, map);
    }

    public static void setLogEnabled(boolean enable) {
        AnalysisTracker.getInstance().setLogEnabled(enable);
    }

    public static void trackDuration(String eventId, long duration) {
        AnalysisTracker.getInstance().trackDuration(eventId, duration);
    }
}
