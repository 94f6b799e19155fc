// Part of the backend stand-in (see BackendStandIn): the device center. Register answers one duid
// per device uuid (matchType 1 when the uuid was known), update/deactivate/report act on that
// device. Payload field "a" and the answer's data are encrypted as crypto.CryptoManager does
// (AES/CBC, key from the app key, IV first, Base64).
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class DevicePaths {

    private DevicePaths() {
    }

    static void install(final BackendStandIn s) {
        BackendStandIn.Answer register = call -> {
            String appKey = call.params.getString("appKey");
            JSONObject request = new JSONObject(decrypt(appKey, call.params.getString("a")));
            String uuid = request.optString("uuid");
            JSONObject known = s.devices.get(uuid);
            JSONObject device = new JSONObject();
            if (known == null) {
                long duid = Long.parseLong(s.newId());
                device.put("duid", duid);
                device.put("duidDigest", "d" + Long.toHexString(duid * 2654435761L));
                device.put("matchType", 0);
                device.put("registerTime", System.currentTimeMillis());
                device.put("registerDuration", 0);
            } else {
                device = new JSONObject(known.toString());
                device.put("matchType", 1);
                device.put("registerDuration", System.currentTimeMillis() - known.getLong("registerTime"));
            }
            device.put("request", request);
            s.devices.put(uuid, device);
            return encrypt(appKey, device.toString());
        };
        s.route("api/rest/dc/v3/globalRegister", register);
        s.route("api/rest/gw/dc/v3/r", register);

        BackendStandIn.Answer update = call -> {
            String appKey = call.params.getString("appKey");
            JSONObject request = new JSONObject(decrypt(appKey, call.params.getString("a")));
            JSONObject device = byDeviceId(s, call.params.optString("deviceId"));
            for (java.util.Iterator<String> it = request.keys(); it.hasNext(); ) {
                String k = it.next();
                device.getJSONObject("request").put(k, request.get(k));
            }
            return encrypt(appKey, device.toString());
        };
        s.route("api/rest/dc/v3/deviceInfoUpdate", update);
        s.route("api/rest/gw/dc/v3/deviceInfoUpdate", update);

        BackendStandIn.Answer deactivate = call -> {
            String appKey = call.params.getString("appKey");
            JSONObject request = new JSONObject(decrypt(appKey, call.params.getString("a")));
            if (s.devices.remove(request.optString("uuid")) == null) {
                throw new BackendStandIn.Failure(404, "unknown device");
            }
            return null;
        };
        s.route("api/rest/dc/v2/deactivateDeivce", deactivate);
        s.route("api/rest/gw/dc/v2/deactivateDeivce", deactivate);

        BackendStandIn.Answer report = call -> {
            s.reports.add(call.params);
            return null;
        };
        s.route("api/rest/dc/v3/report", report);
        s.route("api/rest/gw/dc/v3/report", report);
        s.route("api/rest/dc/v3/deviceReport", report);
        s.route("api/rest/dc/privacy/report", report);
    }

    private static JSONObject byDeviceId(BackendStandIn s, String deviceId) throws BackendStandIn.Failure {
        for (JSONObject device : s.devices.values()) {
            if (deviceId.equals(device.optString("duidDigest"))) {
                return device;
            }
        }
        throw new BackendStandIn.Failure(404, "unknown device");
    }

    private static SecretKeySpec key(String appKey) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(appKey.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(java.util.Arrays.copyOf(digest, 16), "AES");
    }

    static String encrypt(String appKey, String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(appKey), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    static String decrypt(String appKey, String encoded) throws Exception {
        byte[] all = Base64.getDecoder().decode(encoded);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(appKey), new IvParameterSpec(all, 0, 16));
        return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
    }
}
