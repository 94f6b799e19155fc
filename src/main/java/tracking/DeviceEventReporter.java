/*
 * The device login code calls these static hooks, and each one turns a login step into a named
 * event with a map of strings. The event goes to the listener of the DeviceSettings last given to
 * init. Before init, or when those settings have no listener, every event is dropped silently. ids
 * builds the part that several events share: the uuid, plus only whether each device id is present
 * and never the ids themselves.
 */
package tracking;

import android.text.TextUtils;

import com.dordeno.mobile.platform.device.model.DeviceRequest;

import java.util.HashMap;

import config.DeviceSettings;

/**
 * Device login's behaviour events, handed to the app through DeviceSettings.deviceListener.
 */
public class DeviceEventReporter {

    private static volatile DeviceSettings settings;

    public static void init(DeviceSettings deviceSettings) {
        settings = deviceSettings;
    }

    private static void report(String event, HashMap<String, String> map) {
        // Copying the volatile field to a local means the null check and the call use the same
        // settings object even if init runs again on another thread.
        DeviceSettings s = settings;
        if (s != null && s.deviceListener != null) {
            s.deviceListener.onReport(event, map);
        }
    }

    private static HashMap<String, String> ids(DeviceRequest request) {
        HashMap<String, String> map = new HashMap<>();
        // A null request gives an empty map, and the callers still add their own keys to it.
        if (request != null) {
            map.put("uuid", String.valueOf(request.getUuid()));
            // Only presence is sent: a null or empty id gives "false", any other id gives "true".
            map.put("hasDeviceId", String.valueOf(!TextUtils.isEmpty(request.getDeviceId())));
            map.put("hasIdfa", String.valueOf(!TextUtils.isEmpty(request.getIdfaId())));
            map.put("hasOaid", String.valueOf(!TextUtils.isEmpty(request.getOaid())));
        }
        return map;
    }

    public static void onDeviceRegister(DeviceRequest request) {
        report("Dev_Device_Register", ids(request));
    }

    /**
     * Registration failures are not given an event of their own; they go out as Dev_Device_Error.
     */
    public static void onRegisterError(Throwable thr) {
        reportError(thr);
    }

    public static void onDeviceLogin(DeviceRequest request, boolean collectPrivacy, int matchType, String reason, Throwable e) {
        HashMap<String, String> map = ids(request);
        map.put("collectPrivacy", String.valueOf(collectPrivacy));
        map.put("matchType", String.valueOf(matchType));
        map.put("reason", reason);
        // result is "success" exactly when no throwable is passed. The error key is added only on
        // failure, as the text "null" when the throwable has no message.
        map.put("result", e == null ? "success" : "fail");
        if (e != null) {
            map.put("error", String.valueOf(e.getMessage()));
        }
        report("Dev_Device_Login", map);
    }

    public static void onDeviceInfoUpdate(DeviceRequest request, int code, String reason, Throwable e) {
        HashMap<String, String> map = ids(request);
        map.put("code", String.valueOf(code));
        map.put("reason", reason);
        report("Dev_Device_Info_Update", map);
    }

    public static void onDeviceUnregister(String uuid, String deviceId, String idfaId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uuid", String.valueOf(uuid));
        report("Dev_Device_Unregister", map);
    }

    public static void onLoginCheck(boolean needLogin, String reason) {
        HashMap<String, String> map = new HashMap<>();
        map.put("needLogin", String.valueOf(needLogin));
        map.put("reason", reason);
        report("Dev_Device_Login_Check", map);
    }

    public static void onModelChange(String oldModel, String newModel) {
        HashMap<String, String> map = new HashMap<>();
        map.put("old", String.valueOf(oldModel));
        map.put("new", String.valueOf(newModel));
        report("Dev_Device_Model_Change", map);
    }

    public static void onReportDeviceInfo() {
        report("Dev_Device_Report", new HashMap<>());
    }

    public static void reportError(Throwable e) {
        HashMap<String, String> map = new HashMap<>();
        // A null throwable gives an empty error; otherwise it is the simple class name and
        // message, e.g. "IOException:timeout".
        map.put("error", e == null ? "" : e.getClass().getSimpleName() + ":" + e.getMessage());
        report("Dev_Device_Error", map);
    }
}
