package session;

import android.os.Build;

import com.dordeno.mobile.platform.device.DeviceCallback;
import com.dordeno.mobile.platform.device.DeviceLoginManager;
import com.dordeno.mobile.platform.device.model.DeviceUserInfo;

import config.DeviceSettings;

/**
 * The app's view of the device login: who this device is, and starting, enabling and undoing
 * the login.
 */
public class UserSession {

    private static volatile DeviceSettings pendingSettings;

    /** The logged-in device, null before the first login. */
    public static DeviceUserInfo getDeviceUserInfo() {
        return DeviceLoginManager.getInstance().loadUserInfo();
    }

    /** Devices of this maker log in through the device center's "gw" paths. */
    public static boolean isHonor() {
        return "HONOR".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Sets up device login with the app's settings; it starts once login is enabled. */
    public static void login(DeviceSettings settings) {
        DeviceLoginManager.getInstance().init(settings);
        pendingSettings = settings;
    }

    public static void setLoginEnabled(boolean enabled) {
        DeviceSettings settings = pendingSettings;
        if (enabled && settings != null) {
            pendingSettings = null;
            DeviceLoginManager.getInstance().registerDevice(settings.collectPrivacy);
        }
    }

    /** The user agreed to the privacy policy: device ids may be sent from now on. */
    public static void setAgreedPrivacy(boolean agreed) {
        DeviceSettings settings = DeviceLoginManager.getInstance().getSettings();
        if (settings != null) {
            settings.privacyAgreed = agreed;
        }
        if (agreed) {
            DeviceLoginManager.getInstance().allowCollectPrivacy();
        }
    }

    public static void unregister(DeviceCallback callback) {
        DeviceLoginManager.getInstance().unregisterDevice(callback);
    }
}
