/*
 * Reads and writes three values in the shared PreferenceStore under fixed keys. A missing key
 * falls back to 0 for the sample rate and to false for the template flag. The encode flag has only
 * a setter here.
 */
package app.media;

import app.prefs.PreferenceStore;

public class TemplatePrefs {

    public static final String TEMPLATE_INFO_MISS_FLAG_KEY = "template_info_miss_in_db_flag";
    public static final String PREF_RECORD_SAMPLERATE_KEY = "pref_record_samplerate";
    public static final String PREF_ENCODE_KEY = "pref_encode";

    /**
     * A result of 0 cannot tell an unset rate apart from a stored 0.
     */
    public static int getRecordSampleRate() {
        return PreferenceStore.getInstance().getInt(PREF_RECORD_SAMPLERATE_KEY, 0);
    }

    /**
     * This always returns true and does not depend on any stored preference.
     */
    public static boolean isSupported() {
        return true;
    }

    public static boolean isTemplateInfoMissInDb() {
        return PreferenceStore.getInstance().getBoolean(TEMPLATE_INFO_MISS_FLAG_KEY, false);
    }

    public static void setPrefEncode(boolean enabled) {
        PreferenceStore.getInstance().putBoolean(PREF_ENCODE_KEY, enabled);
    }

    public static void setRecordSampleRate(int sampleRate) {
        PreferenceStore.getInstance().putInt(PREF_RECORD_SAMPLERATE_KEY, sampleRate);
    }

    public static void setTemplateInfoMissInDb(boolean missing) {
        PreferenceStore.getInstance().putBoolean(TEMPLATE_INFO_MISS_FLAG_KEY, missing);
    }
}
