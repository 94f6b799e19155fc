/*
 * Persists analytics identifiers, a first-launch marker and a monitor config string in one named
 * shared-preference store, reached through a lazily created singleton. init must run before the
 * other methods take effect. Until sharedPref is set, writes are dropped and reads return fixed
 * defaults: 0, null or "0".
 */
package app.analytics;

import android.content.Context;

import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import prefs.SharedPrefFactory;

public class AnalysisPrefs {

    public static final String SHARED_PREF_NAME = "KakaAnalysisSP";
    public static final String KEY_DUID = "duid";
    public static final String KEY_AUID = "auid";
    public static final String KEY_FIRST_LAUNCH = "first_launch";
    public static final String KEY_API_MONITOR_CONFIG = "api_monitor_config";

    public static AnalysisPrefs instance;

    public IVivaSharedPref sharedPref;

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each creating an instance.
     */
    public static AnalysisPrefs getInstance() {
        if (instance == null) {
            synchronized (AnalysisPrefs.class) {
                if (instance == null) {
                    instance = new AnalysisPrefs();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        sharedPref = SharedPrefFactory.getSharedPref(context,SHARED_PREF_NAME);
    }

    public void saveDeviceIds(long duid, String auid) {
        if (sharedPref == null) {
            return;
        }
        sharedPref.setLong(KEY_DUID, duid);
        sharedPref.setString(KEY_AUID, auid);
    }

    /**
     * Returns true only on the call that finds no marker and writes it. Every later call, and any
     * call made before init, returns false.
     */
    public boolean checkFirstLaunch() {
        if (sharedPref == null) {
            return false;
        }
        if (!sharedPref.contains(KEY_FIRST_LAUNCH)) {
            sharedPref.setBoolean(KEY_FIRST_LAUNCH, true);
            return true;
        }
        return false;
    }

    public long getDuid() {
        if (sharedPref == null) {
            return 0;
        }
        return sharedPref.getLong(KEY_DUID, 0);
    }

    public String getAuid() {
        if (sharedPref == null) {
            return null;
        }
        return sharedPref.getString(KEY_AUID, null);
    }

    public void setApiMonitorConfig(String config) {
        if (sharedPref == null) {
            return;
        }
        sharedPref.setString(KEY_API_MONITOR_CONFIG, config);
    }

    /**
     * Falls back to "0" both before init and when nothing was stored.
     */
    public String getApiMonitorConfig() {
        if (sharedPref == null) {
            return "0";
        }
        return sharedPref.getString(KEY_API_MONITOR_CONFIG, "0");
    }

}
