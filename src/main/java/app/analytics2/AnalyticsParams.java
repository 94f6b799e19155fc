/*
 * Holds process-wide attribution state in static volatile fields: a referrer URI, channel,
 * campaign, medium, and the from and origin tags, plus an enabled flag. reset clears them, and
 * putReferrerInfo copies from and origin into a caller's parameter map.
 */
package app.analytics2;

import android.net.Uri;

import java.util.HashMap;

import app.event.MediaSource;

public class AnalyticsParams {
    public static void reset() {
        channel = null;
        campaign = null;
        medium = null;
        referrerUri = null;
        // from and origin go back to an empty string rather than null, so putReferrerInfo keeps
        // putting non-null values.
        from = "";
        origin = "";
    }

    public static void putReferrerInfo(HashMap<String, String> params) {
        params.put("from", from);
        params.put("origin", origin);
    }


    public static volatile Uri referrerUri = null;

    public static volatile String channel, campaign, medium = null;


    /**
     * Both getters look up the current attribution from MediaSource on each call rather than
     * caching it here.
     */
    public static synchronized String getMediaSourceName() {
        return MediaSource.getAttribution().getMediaSourceName();
    }

    public static synchronized boolean isAudienceBuyUser() {
        return MediaSource.getAttribution().isAudienceBuyUser();
    }


    public static volatile String from = "";
    public static volatile String origin = "";


    public static volatile boolean enabled = true;

}
