package com.dordeno.mobile.platform.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordeno.mobile.platform.device.model.DeviceUserInfo;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendStandIn;
import config.DeviceSettings;
import host.AwaitKt;
import host.BackendHttp;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class DeviceLoginTest {

    @Test
    public void deviceRegistersLogsInAndUnregistersAtTheBackend() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        HttpConfig config = new HttpConfig();
        config.productId = 2;
        BackendHttp.init(RuntimeEnvironment.getApplication(), config, () -> {
            HttpParams params = new HttpParams();
            DeviceUserInfo user = UserSession.getDeviceUserInfo();
            // Before login there is no device info, so the device id is null.
            params.setDeviceId(user != null ? user.deviceId : null);
            return params;
        });

        final List<Integer> logins = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        DeviceSettings settings = new DeviceSettings();
        settings.zoneCode = "us";
        settings.countryCode = "US";
        settings.deviceListener = new DeviceLoginCallback() {
            @Override
            public void onDeviceEvent(int deviceLoginType) {
                logins.add(deviceLoginType);
            }

            @Override
            public void onReport(String event, HashMap<String, String> map) {
                events.add(event);
            }
        };
        UserSession.login(settings);
        // The settings are handed over first and login is enabled afterwards; the result is
        // awaited.
        UserSession.setLoginEnabled(true);
        AwaitKt.await("the login", 10_000, () -> logins.contains(2));

        DeviceUserInfo user = UserSession.getDeviceUserInfo();
        assertNotNull(user);
        assertEquals("us", user.zoneCode);
        JSONObject device = backend.devices.values().iterator().next();
        assertEquals(device.getString("duidDigest"), user.deviceId);
        assertEquals(device.getLong("duid"), user.duid);
        // without consent the register payload carries no device ids
        assertTrue(device.getJSONObject("request").getString("uuid").length() > 0);
        assertFalse(device.getJSONObject("request").has("deviceId"));
        assertTrue(events.contains("Dev_Device_Login"));

        // a known uuid in the same zone needs no new login
        assertFalse(DeviceLoginManager.getInstance().shouldRelogin("us"));
        // A different zone code calls for a new login.
        assertTrue(DeviceLoginManager.getInstance().shouldRelogin("asia1"));
        // the same data restored onto another phone model needs a new login
        DeviceUserInfo stored = UserSession.getDeviceUserInfo();
        String model = stored.deviceModel;
        // The stored object is changed in place and restored right after the check.
        stored.deviceModel = "another phone";
        assertTrue(DeviceLoginManager.getInstance().shouldRelogin("us"));
        stored.deviceModel = model;

        // A one-element array lets the callback set a flag that the await lambda can read.
        final boolean[] done = new boolean[1];
        UserSession.unregister(new DeviceCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        AwaitKt.await("the unregister", 10_000, () -> done[0]);
        assertNull(UserSession.getDeviceUserInfo());
        assertTrue(backend.devices.isEmpty());
    }
}
