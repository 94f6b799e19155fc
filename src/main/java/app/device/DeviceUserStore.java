/*
 * Caches device identity data in its own preference file: a fingerprint request and device user
 * info, each stored as a Gson JSON string, plus a collect flag and a timestamp that limits
 * requests to one per 24 hours. Save methods serialize and skip null input. Getters parse the
 * stored text back and return null when the key is missing, empty or unparsable. Fingerprint parse
 * failures go to DeviceEventReporter, while device-info failures are dropped. clearAll removes
 * every key, including the timestamp, so the next shouldRequestToday call returns true.
 */
package app.device;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dordeno.mobile.platform.device.model.DeviceRequest;
import com.dordeno.mobile.platform.device.model.DeviceUserInfo;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.vivavideo.mobile.component.sharedpref.IVivaSharedPref;

import tracking.DeviceEventReporter;
import prefs.SharedPrefFactory;

public class DeviceUserStore {

    public final static String PREF_NAME = "DordeNoDeviceUser";
    public final static String KEY_FINGER_PRINT = "finger_print";
    public final static String KEY_DEVICE_INFO = "device";
    public final static String KEY_COLLECT = "collect";
    public final static String KEY_DAILY_REQUEST_TIME = "DDUI_R_T";

    public boolean collectFlag = false;

    public IVivaSharedPref prefs;

    public DeviceUserStore() {
        prefs = SharedPrefFactory.create(DordeNoHttpCore.getHttpContext(), PREF_NAME);
    }

    /**
     * Catches Throwable, so even errors raised by Gson end up reported and yield null.
     */
    public DeviceRequest getFingerPrint() {
        String fingerPrintCache = prefs.getString(KEY_FINGER_PRINT, null);
        if (TextUtils.isEmpty(fingerPrintCache)) {
            return null;
        }
        DeviceRequest deviceRequest = null;
        try {
            deviceRequest = new Gson().fromJson(fingerPrintCache, DeviceRequest.class);
        } catch (Throwable e) {
            DeviceEventReporter.reportError(e);
        }
        return deviceRequest;
    }

    public DeviceUserInfo getDeviceInfo() {
        String deviceInfoCache = prefs.getString(KEY_DEVICE_INFO, null);
        if (TextUtils.isEmpty(deviceInfoCache)) {
            return null;
        }
        DeviceUserInfo info = null;
        try {
            info = new Gson().fromJson(deviceInfoCache, DeviceUserInfo.class);
        } catch (Exception e) {
            // ignore
        }
        return info;
    }
    /**
     * Checks and records in one call: if at least 86,400,000 ms have passed since the stored time,
     * it stores now and returns true, so an immediate second call returns false. With no stored
     * time the default 0 makes the first call true. If the clock is earlier than the stored time,
     * the difference is negative and the result stays false.
     */
    public boolean shouldRequestToday() {
        long dailyRequestTime = prefs.getLong(KEY_DAILY_REQUEST_TIME, 0);
        long currentTime = System.currentTimeMillis();
        long timeInterval = 1000L /*ms*/ * 60 /*s*/ * 60 /*min*/ * 24 /* hour*/; //相隔24小时 request
        if (currentTime - dailyRequestTime >= timeInterval) {
            prefs.setLong(KEY_DAILY_REQUEST_TIME, currentTime);
            return true;
        }
        return false;
    }

    public void clearAll() {
        prefs.clear();
    }

    /**
     * Separates a flag never written from one written as false, which isCollected cannot do
     * because its default is false.
     */
    public boolean hasCollectFlag() {
        return prefs.contains(KEY_COLLECT);
    }

    public boolean isCollected() {
        return prefs.getBoolean(KEY_COLLECT, false);
    }

    public void saveFingerPrint(DeviceRequest fingerPrint) {
        if (fingerPrint == null) {
            return;
        }
        String fingerPrintCache = new Gson().toJson(fingerPrint);
        prefs.setString(KEY_FINGER_PRINT, fingerPrintCache);
    }

    public void saveDeviceInfo(DeviceUserInfo info) {
        if (info == null) {
            return;
        }
        String deviceInfoCache = new Gson().toJson(info);
        prefs.setString(KEY_DEVICE_INFO, deviceInfoCache);
    }

    public void setCollected(boolean collected) {
        prefs.setBoolean(KEY_COLLECT, collected);
    }

}
