/*
 * Identifies the handset vendor from its brand and builds push channel objects through reflection.
 * detectVendor tests brand lists in a fixed order: huaweiBrands (only when
 * DeviceTags.isEmuiAboveFive), vivoBrands, oppoBrands, then xiaomiBrands. It returns 7, 9, 8 or 4
 * for the first match, or -1 when none matches. The two create methods instantiate a class through
 * its public no-argument constructor and apply an optional custom layout. They return the channel
 * only if it accepts the given context or activity.
 */
package com.dordeno.mobile.component.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dordeno.mobile.component.push.mi.XMPushClient;
import com.dordeno.mobile.component.push.oppo.OppoPushCallbackClient;
import com.dordeno.mobile.component.push.vivo.VivoPushClient;
import com.dordeno.mobile.platform.push.huawei.HuaweiPushClient;

import app.push.log.PushLog;
import push.control.BasePushChannel;
import push.control.DeviceTags;

public class VendorDetector {
    /**
     * 华为机型品牌名（含荣耀）
     */
    public static final String[] huaweiBrands = {"huawei", "hw", "honor"};
    /**
     * Vivo机型品牌名
     */
    public static final String[] vivoBrands = {"vivo"};
    /**
     * Oppo机型品牌名
     */
    public static final String[] oppoBrands = {"oppo"};
    /**
     * 小米机型品牌名(小米、红米)
     */
    public static final String[] xiaomiBrands = {"xiaomi", "hongmi", "xm", "mi", "hm"};

    @Deprecated
    public static BasePushChannel createClientWithActivity(Activity activity, Class className, PushConfig.CustomNotification customNotification) {
        if (className == null) {
            return null;
        }

        try {
            // Any failure, such as a missing no-argument constructor or a class that is not a
            // BasePushChannel, is swallowed and yields null.
            BasePushChannel channel = (BasePushChannel)className.getConstructor().newInstance();

            if (customNotification != null) {
                channel.setNotificationLayout(customNotification.launchIcon, customNotification.layoutId,
                    customNotification.iconId, customNotification.titleId, customNotification.contentId);
            }

            // Here acceptance is decided by onActivityCheck on the activity, where createClient
            // uses isSupported on a context.
            if (channel.onActivityCheck(activity)) {
                return channel;
            }
        } catch (Throwable e) {

        }
        return null;
    }

    public static BasePushChannel createClient(Context ctx, Class className, PushConfig.CustomNotification customNotification) {
        if (className == null) {
            return null;
        }

        try {
            BasePushChannel channel = (BasePushChannel)className.getConstructor().newInstance();

            if (customNotification != null) {
                channel.setNotificationLayout(customNotification.launchIcon, customNotification.layoutId,
                    customNotification.iconId, customNotification.titleId, customNotification.contentId);
            }

            // A channel that reports itself unsupported is dropped, so the caller gets null and
            // registers nothing.
            if (channel.isSupported(ctx)) {
                return channel;
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 检测是否是厂商机型，返回对应推送类型，都不是则返回-1
     */
    public static int detectVendor() {
        // The first matching check returns, so earlier brand lists take precedence over later
        // ones.
        if (DeviceTags.containsBrand(huaweiBrands) && DeviceTags.isEmuiAboveFive()) {
            try {
                // Referencing the client class checks that it can be loaded; if loading throws,
                // the Throwable is caught and detection goes on to the next brand.
                String clientName = HuaweiPushClient.class.getSimpleName();
                if (!TextUtils.isEmpty(clientName)) {
                    PushLog.verbose("是华为厂商");
                    return 7;
                }
            } catch (Throwable t) {
                //not support
            }
        }

        if (DeviceTags.containsBrand(vivoBrands)) {
            try {
                String clientName = VivoPushClient.class.getSimpleName();
                if (!TextUtils.isEmpty(clientName)) {
                    PushLog.verbose("是VIVO厂商");
                    return 9;
                }
            } catch (Throwable t) {
                //not support
            }
        }

        if (DeviceTags.containsBrand(oppoBrands)) {
            try {
                String clientName = OppoPushCallbackClient.class.getSimpleName();
                if (!TextUtils.isEmpty(clientName)) {
                    PushLog.verbose("是OPPO厂商");
                    return 8;
                }
            } catch (Throwable t) {
                //not support
            }
        }

        if (DeviceTags.containsBrand(xiaomiBrands)) {
            try {
                String clientName = XMPushClient.class.getSimpleName();
                if (!TextUtils.isEmpty(clientName)) {
                    PushLog.verbose("是小米厂商");
                    return 4;
                }
            } catch (Throwable t) {
                //not support
            }
        }

        // -1 tells callers to add no vendor-specific client and no vendor BRAND tag.
        PushLog.verbose("啥厂商也不是");
        return -1;
    }
}
