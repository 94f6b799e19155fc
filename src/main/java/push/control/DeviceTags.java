/*
 * Builds cached device descriptors for push targeting. getDeviceInfos collects lower-cased build
 * strings that containsBrand matches by substring. getDeviceTags turns brand, model, product and
 * API level into upper-case prefixed tags. Both lists are built once under the class lock, and
 * every later call returns the same list. isEmuiAboveFive reads a system property by reflection
 * and reports its raw value once, using PushPrefs to remember that it did.
 */
package push.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.push.log.PushLog;

import com.dordeno.mobile.component.push.PushClientManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceTags {

    /**
     * Null until first built; callers get the list itself, so any change they make is seen by
     * every later caller.
     */
    public static ArrayList<String> deviceInfos;
    public static ArrayList<String> deviceTags;

    /**
     * 判断设备是否包含指定名称
     * @param defines 预定义的机型名称
     * @return 当前机型是否包含指定名称
     */
    public static boolean containsBrand(String[] defines) {

        boolean isIt = false;
        for (String info : getDeviceInfos()) {
            for (String key : defines) {
                // Every info string is lower-case, so a key that contains an upper-case letter
                // never matches.
                if (info.contains(key)) {
                    isIt = true;
                    break;
                }
            }
            if (isIt) {
                break;
            }
        }
        return isIt;
    }

    public final static String KEY_EMUI_REPORTED = "key_hw_emui_version_reported";
    public final static String EVENT_EMUI_VERSION = "Dev_Event_HW_EMUI_Version";
    // 判断EMUI主版本号是否大于5，并只上报一次EMUI版本
    public static boolean isEmuiAboveFive() {
        boolean res = true;
        String ver = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            // Reflection reaches android.os.SystemProperties.get(String), which is not part of the
            // public SDK.
            Method get = c.getDeclaredMethod("get", String.class);
            ver = (String) get.invoke(c, "ro.build.version.emui");
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(ver);
            // A null property, a value with no digits or any reflection error lands in the catch
            // and gives false; only the first run of digits counts, so "10.1.0" gives 10 and true.
            m.find();
            res = (Integer.parseInt(m.group()) > 5)?true:false;
        } catch (Throwable e) {
            res = false;
        }
        // PushPrefs needs an app context set first, or getPrefs returns null here; the report runs
        // even when parsing failed, so the map may hold a null version.
        if(!PushPrefs.getPrefs().getBoolean(KEY_EMUI_REPORTED, false)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("emui", ver);
            // The flag is stored before the event is sent, so a reportEvent that throws still
            // counts as reported.
            PushPrefs.getPrefs().putBoolean(KEY_EMUI_REPORTED, true);
            PushClientManager.getInstance().reportEvent(EVENT_EMUI_VERSION, map);
        }
        return res;
    }

    /**
     * 获取设备机型信息
     * @return 机型信息
     */
    public static synchronized ArrayList<String> getDeviceInfos() {

        // Null build fields are skipped, so the list can hold fewer than six entries.
        if (deviceInfos == null) {
            deviceInfos = new ArrayList<>();
            if (Build.BRAND != null) {
                deviceInfos.add(Build.BRAND.toLowerCase());
            }
            if (Build.MANUFACTURER != null) {
                deviceInfos.add(Build.MANUFACTURER.toLowerCase());
            }
            if (Build.MODEL != null) {
                deviceInfos.add(Build.MODEL.toLowerCase());
            }
            if (Build.PRODUCT != null) {
                deviceInfos.add(Build.PRODUCT.toLowerCase());
            }
            if (Build.FINGERPRINT != null) {
                deviceInfos.add(Build.FINGERPRINT.toLowerCase());
            }
            if (Build.HARDWARE != null) {
                deviceInfos.add(Build.HARDWARE.toLowerCase());
            }

            String buildMsg = "";
            for (String info : deviceInfos) {
                buildMsg += info + ", ";
            }
            PushLog.verbose("BuildMsg: " + buildMsg);
        }
        return deviceInfos;

    }

    /**
     * 获取机型标签
     * @return 机型标签
     */
    public static synchronized ArrayList<String> getDeviceTags() {

        if (deviceTags == null) {
            deviceTags = new ArrayList<>();
            // A null BRAND, MODEL or PRODUCT makes replaceAll throw; the catch keeps only the tags
            // added so far and skips the API-level tag.
            try {

                // 品牌
                String brand = "BRAND_" + Build.BRAND.replaceAll(" ", "");
                // Spaces are removed before upper-casing, so "My Brand" becomes BRAND_MYBRAND.
                if (!TextUtils.isEmpty(brand)) {
                    deviceTags.add(brand.toUpperCase());
                }

                // 机型
                String model = "MODEL_" + Build.MODEL.replaceAll(" ", "");
                if (!TextUtils.isEmpty(model)) {
                    deviceTags.add(model.toUpperCase());
                }
                // Product
                String production = "PRODUCT_" + Build.PRODUCT.replaceAll(" ", "");
                if (!TextUtils.isEmpty(production)) {
                    deviceTags.add(production.toUpperCase());
                }
                // Api Level
                String apilevel = "APILEVEL_" + Build.VERSION.SDK_INT;
                if (!TextUtils.isEmpty(apilevel)) {
                    // The level is added as is, so level 30 gives APILEVEL_30.
                    deviceTags.add(apilevel);
                }


            } catch (Throwable e) {
            }
            String buildTagsMsg = "";
            for (String tag : deviceTags) {
                buildTagsMsg += tag + ", ";
            }
            PushLog.verbose("Build device Tags: " + buildTagsMsg);
        }

        return deviceTags;


    }

    public static String getMetaDataString(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        Object appMeta = null;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                appMeta = applicationInfo.metaData.get(key);
            }
        } catch (Exception e) {
        }
        // The value is turned into text with String.valueOf, so an integer 5 becomes "5"; an
        // unknown key, missing meta-data or a lookup error gives an empty string.
        return appMeta == null ? "" : String.valueOf(appMeta);
    }


    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
