/*
 * Static entry point of the push module, with state kept in three static flags and the
 * PushClientManager singleton. init runs once: it stores the app context, tries to create and
 * register clients for types 1, 6, 2 and 8 plus the detected vendor type, copies the PushConfig
 * options into the manager, installs a token re-report listener and finally marks the manager
 * initialized. reportToken turns a PushTokenReportConfig into locale, device and vendor tags,
 * applies an alias and remote tags through the manager, then sends the report via
 * PushTokenReporter. Most other methods delegate straight to the manager.
 */
package com.dordeno.mobile.component.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.push.fcm.FcmPushClient;
import app.push.log.PushLog;
import push.control.BasePushChannel;
import push.control.PushPrefs;

import com.dordeno.mobile.component.push.meizu.MeizuPushClient;
import com.dordeno.mobile.component.push.mi.XMPushClient;
import com.dordeno.mobile.component.push.oppo.OppoPushCallbackClient;
import com.dordeno.mobile.component.push.vivo.VivoPushClient;
import com.dordeno.mobile.platform.push.getui.GeTuiClient;
import com.dordeno.mobile.platform.push.huawei.HuaweiPushClient;
import com.dordeno.mobile.platform.push.jiguang.JPushClient;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class PushFacade {
    /**
     * Copied from PushConfig in init; when true, reportToken leaves out the BRAND tag.
     */
    public static boolean skipBrandTag = false;
    /**
     * Guards init only; isInitialized reads PushClientManager.initialized instead, which init sets
     * at its end.
     */
    public static boolean initialized = false;
    /**
     * Separate once-only guard for initActivity, independent of init.
     */
    public static boolean activityInitialized = false;

    /**
     * Adds locale, country, platform, app key and id tags to localTags, creating the set when it
     * is null; as a LinkedHashSet it keeps insertion order and ignores repeats.
     */
    public static void addLocaleTags(PushTokenReportConfig reportTokenConfig) {

        if (reportTokenConfig.localTags == null) {
            reportTokenConfig.localTags = new LinkedHashSet<>();
        }

        Locale locale = Locale.getDefault();
        String localeStr = locale.toString();
        String[] tempStrs = localeStr.split("_");

        // Locales with a variant or script yield more than two parts, e.g. zh_CN_#Hans becomes
        // zh_CN; a bare language such as en is kept whole.
        if (tempStrs.length > 2) {
            localeStr = tempStrs[0] + "_" + tempStrs[1];
        }
        reportTokenConfig.localTags.add(localeStr);

        String countryCodeStr = reportTokenConfig.country;
        String languageStr = locale.getLanguage();
        // Country comes from the config and is paired with the device language, e.g. language en
        // and country US add US and en_US; an empty country adds neither.
        if (!TextUtils.isEmpty(countryCodeStr)) {
            reportTokenConfig.localTags.add(countryCodeStr);
            reportTokenConfig.localTags.add(languageStr + "_" + countryCodeStr);
        }

        reportTokenConfig.localTags.add("Android");
        // Only an eight-character key is split, e.g. 12345678 adds 12345678, PLT1, 123456 and
        // CHANNEL_78; a key of any other length adds no key tags.
        if (!TextUtils.isEmpty(reportTokenConfig.appKey) && reportTokenConfig.appKey.length() == 8) {
            reportTokenConfig.localTags.add("" + reportTokenConfig.appKey);
            reportTokenConfig.localTags.add("PLT" + reportTokenConfig.appKey.substring(0, 1));
            reportTokenConfig.localTags.add(reportTokenConfig.appKey.substring(0, 6));
            reportTokenConfig.localTags.add("CHANNEL_" + reportTokenConfig.appKey.substring(6));
        }

        if (!TextUtils.isEmpty(reportTokenConfig.duid)) {
            reportTokenConfig.localTags.add("DUID" + reportTokenConfig.duid);
        }

        if (!TextUtils.isEmpty(reportTokenConfig.extra)) {
            reportTokenConfig.localTags.add("AUID" + reportTokenConfig.extra);
        }
    }

    /**
     * Adds each id to remoteTags both bare and with the trimmed locale, e.g. duid abc under en_US
     * gives DUIDabc and DUIDabc_en_US; the AUID pair is added only for a non-empty extra.
     */
    public static void addDeviceTags(PushTokenReportConfig reportTokenConfig) {
        if (reportTokenConfig.remoteTags == null) {
            reportTokenConfig.remoteTags = new LinkedHashSet<>();
        }

        Locale locale = Locale.getDefault();
        String localeStr = locale.toString();
        String[] tempStrs = localeStr.split("_");
        if (tempStrs.length > 2) {
            localeStr = tempStrs[0] + "_" + tempStrs[1];
        }

        // duid is not checked here; reportToken returns before calling this when duid is empty.
        String deviceTag = "DUID" + reportTokenConfig.duid;
        reportTokenConfig.remoteTags.add(deviceTag);
        reportTokenConfig.remoteTags.add(deviceTag + "_" + localeStr);
        if (!TextUtils.isEmpty(reportTokenConfig.extra)) {
            deviceTag = "AUID" + reportTokenConfig.extra;
            reportTokenConfig.remoteTags.add(deviceTag);
            reportTokenConfig.remoteTags.add(deviceTag + "_" + localeStr);
        }
    }

    /**
     * 初始化指定Activity。
     *
     * @param activity 当前Activity
     */
    @Deprecated
    public static synchronized void initActivity(Activity activity) {
        // Runs at most once; for any vendor other than 7 it returns after storing the context,
        // without the token listener and without marking the manager initialized.
        if (activityInitialized) {
            return;
        }

        activityInitialized = true;

        PushPrefs.setAppContext(activity);

        //目前只适用于华为
        ArrayList<Integer> allowedClients = new ArrayList<>();
        int vendorType = VendorDetector.detectVendor();
        if (vendorType != 7) {
            return;
        }

        allowedClients.add(vendorType);

        for (Integer aClient : allowedClients) {
            // A creation failure is logged and leaves the manager without that client; no custom
            // layout is passed here.
            try {
                BasePushChannel pushClient = PushClientManager.getInstance().getPushClient(aClient);
                if (pushClient == null) {
                    Class<?> clazz = getClientClass(aClient);
                    BasePushChannel client = VendorDetector.createClientWithActivity(activity, clazz, null);
                    if (client != null) {
                        PushClientManager.getInstance().registerPushClient(aClient, client);
                    }
                }
            } catch (Throwable e) {
                PushLog.error(e.getMessage());
            }
        }

        registerTokenListener(activity);

        PushClientManager.initialized = true;
    }

    // 初始化
    public static synchronized void init(Context ctx, PushConfig pushInitConfig) {
        // A null config returns before the guard is set, so a later call with a real config still
        // runs.
        if (pushInitConfig == null) {
            return;
        }

        if (initialized) {
            return;
        }

        // The guard is set before clients are created, so a second call after a failed creation
        // does not try again.
        initialized = true;

        PushPrefs.setAppContext(ctx);

        // 1: JPush, 6: FCM, 2: GeTui, 8: OPPO
        ArrayList<Integer> allowedClients = new ArrayList<>();
        allowedClients.add(1);
        allowedClients.add(6);
        allowedClients.add(2);
        allowedClients.add(8);

        // The loop checks getPushClient first, so a type that is already registered, e.g. 8 when
        // the detected vendor is also 8, is not created twice.
        int vendorType = VendorDetector.detectVendor();
        if (vendorType != -1) {
            allowedClients.add(vendorType);
        }

        for (Integer aClient : allowedClients) {
            try {
                BasePushChannel pushClient = PushClientManager.getInstance().getPushClient(aClient);
                if (pushClient == null) {
                    // An unknown type maps to a null class, for which createClient returns null,
                    // so nothing is registered.
                    Class<?> clazz = getClientClass(aClient);
                    BasePushChannel client = VendorDetector.createClient(ctx, clazz, pushInitConfig.customNotification);
                    if (client != null) {
                        PushClientManager.getInstance().registerPushClient(aClient, client);
                    }
                }
            } catch (Throwable e) {
                PushLog.error(e.getMessage());
            }
        }


        // enableNotification goes unchanged into setRejectPush.
        PushClientManager.getInstance().setRejectPush(pushInitConfig.enableNotification);
        skipBrandTag = pushInitConfig.skipBrandTag;

        // Quiet hours and each listener are applied only when non-null, so a missing option leaves
        // the manager's current value in place.
        if (pushInitConfig.quietHours != null) {
            PushClientManager.getInstance().setNoDisturbTime(
                ctx,
                pushInitConfig.quietHours.startHour, pushInitConfig.quietHours.startMinute,
                pushInitConfig.quietHours.endHour, pushInitConfig.quietHours.endMinute);
        }

        if (pushInitConfig.clientListener != null) {
            PushClientManager.getInstance().setClientListener(pushInitConfig.clientListener);
        }

        if (pushInitConfig.msgInterceptor != null) {
            PushClientManager.getInstance().setMessageInterceptor(pushInitConfig.msgInterceptor);
        }

        if (pushInitConfig.tokenRefreshListener != null) {
            PushClientManager.getInstance().setTokenRefreshListener(pushInitConfig.tokenRefreshListener);
        }

        if (pushInitConfig.eventListener != null) {
            PushClientManager.getInstance().setEventListener(pushInitConfig.eventListener);
        }


        registerTokenListener(ctx);

        // NotifyOpenActivity polls this flag through isInitialized before it handles a
        // notification tap.
        PushClientManager.initialized = true;
    }

    /**
     * Stays false while init is running and only turns true at its end, because it reads the
     * manager's flag and not PushFacade.initialized.
     */
    public static boolean isInitialized() {
        return PushClientManager.initialized;
    }

    public static void onActivityResume(Activity activty) {
        PushClientManager.getInstance().onActivityStart(activty);
    }

    public static void onActivityPause(Activity activty) {
        PushClientManager.getInstance().onActivityStop(activty);
    }

    /**
     * 获取推送设备Tag
     *
     * @return Observable<List<PushTokenInfo>>
     */
    public static Observable<List<PushTokenInfo>> getPushTags(Context ctx) {
        return PushClientManager.getInstance().getPushTokens(ctx);
    }

    public static Observable<List<PushTokenInfo>> getPushTagsCompat(Context ctx) {
        return PushClientManager.getInstance().getPushTokens(ctx);
    }


    /**
     * Installs the listener only once; it keeps the application context, so a passed activity is
     * not held by it.
     */
    public static void registerTokenListener(Context context) {
        if (PushClientManager.getInstance().getReReportTokenListener() == null) {
            final Context globalContext = context.getApplicationContext();
            PushClientManager.getInstance().setReReportTokenListener(new ReReportTokenListener() {
                @Override
                public void onReReport(int pushType) {
                    //重新上报token
                    BasePushChannel pushClient = PushClientManager.getInstance().getPushClient(pushType);
                    // A re-report needs a pending config in PushTokenReporter and a client for
                    // that type whose registration id is now non-empty; it then resends
                    // PushTokenReporter.pendingConfig.
                    if (PushTokenReporter.pendingConfig != null && pushClient != null) {
                        //判断当前是否有token
                        if (!TextUtils.isEmpty(pushClient.getRegisterId(globalContext))) {
                            PushTokenReporter.reportPushTokens(globalContext, PushTokenReporter.pendingConfig);

                        }
                    }
                }
            });
        }
    }

    public static void reportTokenIfNeeded(Context context) {
        // Does nothing when the manager already rejects push or init has not run.
        if (PushClientManager.getInstance().isRejectPush()) {
            return;
        }

        if (!initialized) {
            return;
        }

        PushClientManager.getInstance().setRejectPush(true);
        PushTokenReportConfig reportTokenConfig = new PushTokenReportConfig.PushConfigBuilder("0", "10000000", "", "", null).build();
        String localDeviceTag = "DUID";
        // With reject on, the alias becomes NONE_DUID and both tag sets hold only NONE_TAGS; the
        // config itself is built from fixed values.
        if (PushClientManager.getInstance().isRejectPush()) {
            localDeviceTag = "NONE_DUID";
            reportTokenConfig.remoteTags = new LinkedHashSet<>();
            reportTokenConfig.remoteTags.add("NONE_TAGS");

            reportTokenConfig.localTags = new LinkedHashSet<>();
            reportTokenConfig.localTags.add("NONE_TAGS");
        }
        PushClientManager.getInstance().applyAliasAndTags(context, localDeviceTag, reportTokenConfig.remoteTags);
        PushTokenReporter.reportPushTokens(context, reportTokenConfig);
    }

    /**
     * 上报token相关信息
     *
     * @param reportTokenConfig 配置信息
     */
    public static void reportToken(Context context, PushTokenReportConfig reportTokenConfig) {

        // An empty duid stops the whole report: no tags are applied and nothing is sent.
        if (TextUtils.isEmpty(reportTokenConfig.duid)) {
            return;
        }

        addLocaleTags(reportTokenConfig);

        addDeviceTags(reportTokenConfig);

        // Remote tags become the device tags followed by all local tags; the package name is added
        // later and so stays out of them.
        reportTokenConfig.remoteTags.addAll(reportTokenConfig.localTags);

        //先加入厂商
        int vendorType = VendorDetector.detectVendor();
        if (vendorType != -1) {
            BasePushChannel pushClient = PushClientManager.getInstance().getPushClient(vendorType);

            if (pushClient != null) {
                //判断当前是否有token
                String token = pushClient.getRegisterId(context);

                // True for a null or non-empty token and false only for an empty string, so BRAND
                // is left out only when the client returned an empty registration id.
                if (token == null || !TextUtils.isEmpty(token)) {
                    if (!skipBrandTag) {
                        reportTokenConfig.remoteTags.add("BRAND");
                    }
                }
            } else if (vendorType == 7) {
                if (!skipBrandTag) {
                    reportTokenConfig.remoteTags.add("BRAND");
                }
            }
        }

        // An AUID alias from extra replaces the DUID alias, e.g. duid d1 and extra u1 give AUIDu1.
        String localDeviceTag = "DUID" + reportTokenConfig.duid;
        String remoteDeviceTag = "";
        if (!TextUtils.isEmpty(reportTokenConfig.extra)) {
            remoteDeviceTag = "AUID" + reportTokenConfig.extra;
        }

        if (!TextUtils.isEmpty(remoteDeviceTag)) {
            localDeviceTag = remoteDeviceTag;
        }

        // Reject mode throws away every tag built above: the alias gets a NONE_ prefix and both
        // sets are reset to NONE_TAGS.
        if (PushClientManager.getInstance().isRejectPush()) {
            localDeviceTag = "NONE_" + localDeviceTag;
            reportTokenConfig.remoteTags = new LinkedHashSet<>();
            reportTokenConfig.remoteTags.add("NONE_TAGS");

            reportTokenConfig.localTags = new LinkedHashSet<>();
            reportTokenConfig.localTags.add("NONE_TAGS");
        }

        // Added after the reset, so the package name reaches localTags even in reject mode.
        reportTokenConfig.localTags.add(context.getPackageName());

        //先上报tag
        PushClientManager.getInstance().applyAliasAndTags(context, localDeviceTag, reportTokenConfig.remoteTags);
        PushTokenReporter.reportPushTokens(context, reportTokenConfig);
    }

    public static void reportClick(Context context, String pushMsgID) {
        PushClientManager.getInstance().handlePushMessage(context, pushMsgID);
    }

    public static void reportEvent(int eventType, String messaageId, int pushType) {
        PushClientManager.getInstance().reportPushEvent(eventType, messaageId, pushType);
    }

    /**
     * Maps push types to client classes: 1 JPushClient, 6 FcmPushClient, 4 XMPushClient, 2
     * GeTuiClient, 7 HuaweiPushClient, 8 OppoPushCallbackClient, 9 VivoPushClient, 10
     * MeizuPushClient; any other value returns null.
     */
    public static Class getClientClass(int pushType) {
        Class<?> clazz = null;
        if (1 == pushType) {
            clazz = JPushClient.class;
        } else if (6 == pushType) {
            clazz = FcmPushClient.class;
        } else if (4 == pushType) {
            clazz = XMPushClient.class;
        } else if (2 == pushType) {
            clazz = GeTuiClient.class;
        } else if (7 == pushType) {
            clazz = HuaweiPushClient.class;
        } else if (8 == pushType) {
            clazz = OppoPushCallbackClient.class;
        } else if (9 == pushType) {
            clazz = VivoPushClient.class;
        } else if (10 == pushType) {
            clazz = MeizuPushClient.class;
        }
        return clazz;
    }

    public static void clearBadge(Context ctx) {
        PushClientManager.getInstance().initClients(ctx);
    }

    public static void resetPushState(Context ctx) {
        PushClientManager.getInstance().release(ctx);
    }

}
