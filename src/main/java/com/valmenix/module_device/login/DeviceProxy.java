/*
 * Registers the device with the user session and reacts to the login result. register builds
 * DeviceSettings from privacy consent, SIM country and the current route zone, attaches a
 * DeviceLoginCallback, then calls UserSession.login. When the callback fires, it may re-check the
 * globe zone, updates the behaviour-log account with the device user id, reports the media source,
 * notifies the shared DeviceLoginNotifier by login type and finally calls the caller's listener.
 * Default tags come from getDefaultTags, reached through getTags and newTagSet.
 */
package com.valmenix.module_device.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valmenix.zoo.base.support.AppStateModel;
import com.dordeno.mobile.platform.device.DeviceLoginCallback;
import com.dordeno.mobile.platform.route.country.Zone;
import com.dordeno.jallarix.common.LogUtils;
import com.dordeno.jallarix.common.UserBehaviorLog;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import route.RouteManagerApi;

import session.UserSession;

import app.device2.SimCountryProvider;

import config.DeviceSettings;

import app.devicelogin.DeviceLoginNotifier;

import app.global.AppEnv;

import app.event.MediaSource;

public class DeviceProxy {

    public static final String TAG = DeviceProxy.class.getSimpleName();

    /**
     * The single shared notifier through which login results are announced; getHelper returns this
     * same instance.
     */
    public static DeviceLoginNotifier helper = new DeviceLoginNotifier();

    /**
     * Builds a new insertion-ordered set on every call, alluser first and then nonsubscriber, so
     * changing one result leaves later calls unaffected.
     */
    public static Set<String> getDefaultTags() {
        Set<String> tags = new LinkedHashSet<>(2);
        tags.add("alluser");
        tags.add("nonsubscriber");
        LogUtils.d(TAG, "tags=" + tags);
        return tags;
    }

    /**
     * listener may be null. When set, it is called only after the login callback has finished its
     * zone, logging and notification steps.
     */
    public static void register(onDeviceProxyListener listener) {
        DeviceSettings deviceSettings = new DeviceSettings();
        deviceSettings.privacyAgreed = AppStateModel.hasAgreePrivacy();

        String simCountryCode = SimCountryProvider.getSimCountryIso(
                AppEnv.INSTANCE.getRequiredApplication());
        // countryCode is set only when the SIM reports a non-empty ISO code; otherwise it is left
        // untouched.
        if (!TextUtils.isEmpty(simCountryCode)) {
            deviceSettings.countryCode = simCountryCode;
            Log.d(TAG, "simCountryCode = " + simCountryCode);
        }
        // Passes the route manager's current zone as its string value.
        deviceSettings.zoneCode = RouteManagerApi.getCurrentZone().value();
        // The listener is attached before UserSession.login, so the settings already carry it when
        // login starts.
        deviceSettings.deviceListener = new DeviceLoginCallback() {

            @Override
            public void onDeviceEvent(int deviceLoginType) {

                // When the session asks for a zone reset, its zone code is mapped to a Zone: hz to
                // BIG_CHINA, us to AMERICAN, asia1 to EAST_ASIA, meast to MIDDLE_EAST. That Zone
                // is passed to checkGlobeZone with the route manager's current zone code. Any
                // other code triggers no check.
                if (UserSession.getDeviceUserInfo().needResetZone) {
                    if (UserSession.getDeviceUserInfo().zoneCode.equals("hz")) {
                        RouteManagerApi.checkGlobeZone(RouteManagerApi.getZoneCode(), Zone.ZONE_BIG_CHINA);
                    } else if (UserSession.getDeviceUserInfo().zoneCode.equals("us")) {
                        RouteManagerApi.checkGlobeZone(RouteManagerApi.getZoneCode(), Zone.ZONE_AMERICAN);
                    } else if (UserSession.getDeviceUserInfo().zoneCode.equals("asia1")) {
                        RouteManagerApi.checkGlobeZone(RouteManagerApi.getZoneCode(), Zone.ZONE_EAST_ASIA);
                    } else if (UserSession.getDeviceUserInfo().zoneCode.equals("meast")) {
                        RouteManagerApi.checkGlobeZone(RouteManagerApi.getZoneCode(), Zone.ZONE_MIDDLE_EAST);
                    }
                }

                // The device user id is read once and reused for both the account update and
                // updateDuid.
                long mDuid = UserSession.getDeviceUserInfo().duid;

                UserBehaviorLog.updateAccount(null, mDuid);

                Log.e("DordeNoHttpCore", "Device deviceRegister onResult deviceLoginType="
                        + deviceLoginType + ",duid=" + UserSession.getDeviceUserInfo().deviceId);

                MediaSource.report();

                // Only types 1 and 2 notify observers. Any other value skips notification but
                // still reaches updateDuid and the listener.
                switch (deviceLoginType) {
                    case DeviceLoginObserver.TYPE_NEW_DEVICE:
                        DeviceProxy.getHelper().notifyLogin(DeviceLoginObserver.TYPE_NEW_DEVICE);
                        break;
                    case DeviceLoginObserver.TYPE_EXISTING_DEVICE:
                        DeviceProxy.getHelper().notifyLogin(DeviceLoginObserver.TYPE_EXISTING_DEVICE);
                        break;
                }

                DeviceProxy.updateDuid(AppEnv.INSTANCE.getRequiredApplication(), mDuid);
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onReport(String event, HashMap<String, String> map) {
                // Logs each map entry, then forwards the event unchanged to UserBehaviorLog.
                Log.e(RouteManagerApi.TAG, "onReport event =" + event);
                for (String key : map.keySet()) {
                    Log.d(RouteManagerApi.TAG, "onReport event =" + key + "=" + map.get(key));
                }
                UserBehaviorLog.onKVEvent(event, map);
            }
        };
        UserSession.login(deviceSettings);
        UserSession.setLoginEnabled(true);
    }

    public static void updateDuid(Context context, long mDuid) {
    }

    public static LinkedHashSet<String> newTagSet(Context context) {
        // Double-brace initialisation creates an anonymous LinkedHashSet subclass holding a copy
        // of the tags, giving a fresh set on each call.
        LinkedHashSet<String> set = new LinkedHashSet<String>() {{
            addAll(getTags());
        }};

        return set;
    }

    /**
     * Returns the two default tags as a raw Set.
     */
    public static Set getTags() {
        return getDefaultTags();
    }


    public interface onDeviceProxyListener {
        void onSuccess();
    }

    public static DeviceLoginNotifier getHelper() {
        return helper;
    }
}
