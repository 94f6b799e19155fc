/*
 * Wraps one shared-preferences store named xy_media_source that keeps attribution progress across
 * launches. It holds upload and report flags, cached link and response strings, referrer values, a
 * stored attribution type and a generated fingerprint. The cache and response setters ignore empty
 * input, so they never clear a stored value. The string and boolean getters return an empty string
 * or false when a key is absent. The string-cache, attribution and fingerprint accessors are
 * synchronized on the instance, while the boolean flags and referrer accessors are not.
 */
package app.event;

import android.content.Context;
import android.text.TextUtils;

import com.dordeno.mobile.platform.mediasource.model.Attribution;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import java.util.UUID;

import prefs.SharedPrefFactory;

public class MediaSourcePrefs {
    /**
     * Changing this name or any key below points at a different store or entry, so values written
     * by earlier runs would no longer be read.
     */
    public static final String PREF_NAME = "xy_media_source";

    public static final String KEY_UPLOADED = "uploaded";
    public static final String KEY_S2S_UPLOADED = "s2s_uploaded";
    public static final String KEY_VCM_DEEPLINK = "vcm_deeplink";
    public static final String KEY_FACEBOOK_REF = "facebook_ref";
    public static final String KEY_GOOGLE_REF = "google_ref";
    public static final String KEY_FINGERPRINT = "xyfingerprint";
    public static final String KEY_FB_LINK_CACHE = "fblinkcache";
    public static final String KEY_FIREBASE_LINK_CACHE = "firebaselinkcache";
    public static final String KEY_LME_CACHE = "lmecache";
    public static final String KEY_UACS2S_RESPONSED = "uacs2sresponsed";
    public static final String KEY_THIRD_LINK_RESPONSED = "thirdlinkresponsed";
    public static final String KEY_THIRD_CALLBACK_OVER = "third_callback_over";
    public static final String KEY_MEDIA_SOURCE_TYPE = "media_source_type";
    public static final String KEY_TIKTOK_REPORTED = "is_tiktok_reported";
    public static final String KEY_B_REPORTED = "is_b_reported";

    /**
     * Created once in the constructor. Periodic workers reach it through the MediaSourcePrefs
     * object passed to setSharedPref.
     */
    public IVivaSharedPref sharedPref;

    public MediaSourcePrefs(Context context) {
        sharedPref = SharedPrefFactory.create(context, PREF_NAME);
    }

    public synchronized void setLmeCache(String response) {
        if (!TextUtils.isEmpty(response)) {
            sharedPref.setString(KEY_LME_CACHE, response);
        }
    }

    public synchronized Attribution getAttribution() {
        // A missing key falls back to ORGANIC's media source type. The stored int is mapped back
        // through fromMediaSourceType, matching what saveAttribution writes.
        int type = sharedPref.getInt(KEY_MEDIA_SOURCE_TYPE, Attribution.ORGANIC.getMediaSourceType());
        return Attribution.Companion.fromMediaSourceType(type);
    }

    public synchronized void saveAttribution(Attribution mediaSource) {
        sharedPref.setInt(KEY_MEDIA_SOURCE_TYPE, mediaSource.getMediaSourceType());
    }

    public synchronized void setFbLinkCache(String fbLinkCache) {
        if (!TextUtils.isEmpty(fbLinkCache)) {
            sharedPref.setString(KEY_FB_LINK_CACHE, fbLinkCache);
        }
    }

    public synchronized String getFbLinkCache() {
        return sharedPref.getString(KEY_FB_LINK_CACHE, "");
    }

    /**
     * Written by FirebaseSource after a successful lookup and read back on later launches to
     * replay the link. An empty link leaves the earlier cache in place.
     */
    public synchronized void setFirebaseLinkCache(String fbLinkCache) {
        if (!TextUtils.isEmpty(fbLinkCache)) {
            sharedPref.setString(KEY_FIREBASE_LINK_CACHE, fbLinkCache);
        }
    }

    public synchronized void setUacS2sResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            sharedPref.setString(KEY_UACS2S_RESPONSED, response);
        }
    }

    public synchronized void setThirdLinkResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            sharedPref.setString(KEY_THIRD_LINK_RESPONSED, response);
        }
    }

    public synchronized String getFirebaseLinkCache() {
        return sharedPref.getString(KEY_FIREBASE_LINK_CACHE, "");
    }

    public synchronized String getLmeCache() {
        return sharedPref.getString(KEY_LME_CACHE, "");
    }

    public synchronized String getUacS2sResponse() {
        return sharedPref.getString(KEY_UACS2S_RESPONSED, "");
    }

    public synchronized String getThirdLinkResponse() {
        return sharedPref.getString(KEY_THIRD_LINK_RESPONSED, "");
    }

    /**
     * Created on first call as a random UUID, an underscore and the current time in milliseconds,
     * then stored. Later calls return the same value until the store is cleared. synchronized
     * stops two concurrent first calls from writing different values.
     */
    public synchronized String getFingerprint() {
        String fingerPrint = sharedPref.getString(KEY_FINGERPRINT, "");
        if (TextUtils.isEmpty(fingerPrint)) {
            long currentTs = System.currentTimeMillis();
            fingerPrint = UUID.randomUUID().toString() + "_" + currentTs;
            sharedPref.setString(KEY_FINGERPRINT, fingerPrint);
        }
        return fingerPrint;
    }

    /**
     * Set by MediaSourceManager once a source report response arrives. doInit reads it to choose
     * Sleep over inited.
     */
    public void markUploaded() {
        sharedPref.setBoolean(KEY_UPLOADED, true);
    }

    public boolean isUploaded() {
        return sharedPref.getBoolean(KEY_UPLOADED, false);
    }

    public void markS2sUploaded() {
        sharedPref.setBoolean(KEY_S2S_UPLOADED, true);
    }

    public boolean isS2sUploaded() {
        return sharedPref.getBoolean(KEY_S2S_UPLOADED, false);
    }

    public void markThirdCallbackOver() {
        sharedPref.setBoolean(KEY_THIRD_CALLBACK_OVER, true);
    }

    public boolean isThirdCallbackOver() {
        return sharedPref.getBoolean(KEY_THIRD_CALLBACK_OVER, false);
    }

    public void markVcmDeeplink() {
        sharedPref.setBoolean(KEY_VCM_DEEPLINK, true);
    }

    public boolean isVcmDeeplink() {
        return sharedPref.getBoolean(KEY_VCM_DEEPLINK, false);
    }

    public void setTiktokReported(boolean reported) {
        sharedPref.setBoolean(KEY_TIKTOK_REPORTED, reported);
    }

    public boolean isTiktokReported() {
        return sharedPref.getBoolean(KEY_TIKTOK_REPORTED, false);
    }

    /**
     * Checks whether the key exists rather than its value, so doInit can tell a stored false apart
     * from a key that was never written.
     */
    public boolean hasTiktokRecord() {
        return sharedPref.contains(KEY_TIKTOK_REPORTED);
    }

    /**
     * Unlike the cache setters, the referrer setters store empty strings as well.
     */
    public void setFacebookRef(String installReferrer) {
        sharedPref.setString(KEY_FACEBOOK_REF, installReferrer);
    }

    public String getFacebookRef() {
        return sharedPref.getString(KEY_FACEBOOK_REF, "");
    }

    public void setGoogleRefValue(String googleRef) {
        sharedPref.setString(KEY_GOOGLE_REF, googleRef);
    }

    public String getGoogleRef() {
        return sharedPref.getString(KEY_GOOGLE_REF, "");
    }

    /**
     * Persisted like the other flags, so isBReported keeps its value across launches. It reads
     * false until a value is written.
     */
    public void setBReported(boolean reported) {
        sharedPref.setBoolean(KEY_B_REPORTED, reported);

    }

    public boolean isBReported() {
        return sharedPref.getBoolean(KEY_B_REPORTED, false);
    }
}
