package com.dordeno.mobile.platform.httpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dordeno.mobile.platform.api.MethodType;
import com.dordeno.mobile.platform.download.DownloadListener;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;
import com.dordeno.mobile.platform.link.model.ShortLinkResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import api.proxy.PlatformApiProxy;
import app.crypto.AesConfig;
import app.crypto.AesGcmManager;
import backend.BackendStandIn;
import download.DownloadError;
import download.DownloadRequest;
import host.AwaitKt;
import host.BackendHttp;
import okio.Buffer;
import shortlink.ShortLinkService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class HttpCoreTest {

    private final BackendStandIn backend = BackendStandIn.shared();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        HttpConfig config = new HttpConfig();
        config.productId = 2;
        // These values are what the body and header assertions below expect.
        BackendHttp.init(context, config, () -> {
            HttpParams params = new HttpParams();
            params.setDeviceId("device-1");
            params.setUserId(7L);
            params.setLanguage("en");
            params.setRegionCode("US");
            return params;
        });
    }

    @After
    public void tearDown() {
        // Clearing the singleton keeps a key set by one test from being seen by the next.
        AesGcmManager.instance = null;
    }

    @Test
    public void shortLinkGoesToTheStandInAndResolvesBack() {
        String longUrl = "https://share.example/song?id=42";
        // blockingFirst waits on this thread for the first emitted response.
        ShortLinkResponse shortLink = ShortLinkService.toShortUrl(longUrl).blockingFirst();
        assertTrue(shortLink.success);
        assertTrue(shortLink.data.shortUrl.startsWith(backend.url()));

        ShortLinkResponse back = ShortLinkService.toLongUrl(shortLink.data.shortUrl).blockingFirst();
        assertEquals(longUrl, back.data.longUrl);
        assertEquals(1, back.data.count);

        List<BackendStandIn.Call> calls = backend.calls("api/rest/drc/shortUrl");
        BackendStandIn.Call call = calls.get(calls.size() - 1);
        // The same app key also appears as appKey in the common body parameters.
        assertEquals("10000101", call.header("X-App-Key"));
        assertEquals("device-1", call.params.optString("deviceId"));
        assertEquals(longUrl, call.params.optString("longUrl"));
    }

    @Test
    public void unknownShortLinkIsAFailedEnvelope() {
        // An unknown short path comes back as an envelope with success false and code 404, not as
        // an error in the stream.
        ShortLinkResponse back = ShortLinkService.toLongUrl(backend.url() + "/s/none").blockingFirst();
        assertFalse(back.success);
        assertEquals(404, back.code);
    }

    @Test
    public void requestsMarkedEncodingAreEncryptedWhenAKeyIsSet() throws Exception {
        // The echo route answers with the request's song value, which the envelope returns as
        // data.
        backend.route("api/test/echo", call -> call.params.optString("song", null));
        AesConfig config = new AesConfig();
        config.algorithm = "AES";
        config.transformation = "AES/GCM/NoPadding";
        config.password = "0123456789abcdef";
        // A 16-character password and a 12-character IV.
        config.iv = "0123456789ab";
        // The config is set directly on the shared manager that the proxy encrypts with.
        AesGcmManager.getInstance(context).config = config;

        PlatformApiProxy.requestWithDomain(MethodType.POST, "api/test/echo", true,
                new JSONObject().put("song", "blue")).blockingFirst();
        BackendStandIn.Call sent = last("api/test/echo");
        // The plain value must not appear in the sent body; decrypting it with the same manager
        // brings the JSON back.
        assertFalse(sent.body.contains("blue"));
        JSONObject plain = new JSONObject(AesGcmManager.getInstance(context).decrypt(sent.body));
        assertEquals("blue", plain.getString("song"));

        // unmarked requests stay plain
        PlatformApiProxy.requestWithDomain(MethodType.POST, "api/test/echo", false,
                new JSONObject().put("song", "red")).blockingFirst();
        assertEquals("red", last("api/test/echo").params.getString("song"));
    }

    @Test
    public void withoutAKeyAMarkedRequestGoesPlainAndUnmarked() throws Exception {
        backend.route("api/test/echo", call -> call.params.optString("song", null));
        // With no config, a request marked for encoding is sent plain.
        AesGcmManager.getInstance(context).config = null;

        String answer = PlatformApiProxy.requestWithDomain(MethodType.POST, "api/test/echo", true,
                new JSONObject().put("song", "green")).blockingFirst();
        // The plain request reaches the route, and its song value comes back as data.
        assertEquals("green", new JSONObject(answer).getString("data"));
        // A plain request carries no x-req-format header.
        assertNull(last("api/test/echo").header("x-req-format"));
    }

    @Test
    public void commonParamsRespectPrivacyAndCallerFields() throws Exception {
        // The caller's lang value fr is kept over the supplier's en.
        JSONObject content = new JSONObject().put("lang", "fr");
        JSONObject full = body(PostParamsBuilder.buildRequestBody("api/x", content));
        assertEquals("fr", full.getString("lang"));
        assertEquals("device-1", full.getString("deviceId"));
        assertEquals(7, full.getInt("userId"));
        assertEquals("10000101", full.getString("appKey"));

        // With the privacy flag set, both the device id and the user id are left out.
        JSONObject privacy = body(PostParamsBuilder.buildRequestBody("api/x", content, true));
        assertFalse(privacy.has("deviceId"));
        assertFalse(privacy.has("userId"));

        // Only the user id is dropped; the device id stays.
        JSONObject noUser = body(PostParamsBuilder.buildRequestBodyWithoutUser("api/x", content));
        assertEquals("device-1", noUser.getString("deviceId"));
        assertFalse(noUser.has("userId"));

        // For GET parameters, the region code is sent as countryCode.
        assertEquals("US", GetParamsBuilder.buildRequestBody("api/x", content).get("countryCode"));
    }

    @Test
    public void downloaderFetchesAServedFileAndReportsMissingOnes() throws Exception {
        byte[] bytes = "ID3 song bytes".getBytes("UTF-8");
        String url = backend.putFile("song-1.mp3", bytes);
        File dir = new File(context.getCacheDir(), "dl");

        final String[] result = new String[1];
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onComplete() {
                result[0] = "ok";
            }

            @Override
            public void onError(DownloadError downloadError) {
                result[0] = "error " + downloadError.errorCode;
            }
        };
        DordeNoHttpCore.getDownloader().download(new DownloadRequest(url, dir.getPath(), "a.mp3"), listener);
        AwaitKt.await("the download", 10_000, () -> result[0] != null);
        assertEquals("ok", result[0]);
        assertEquals("ID3 song bytes", new String(Files.readAllBytes(new File(dir, "a.mp3").toPath()), "UTF-8"));

        result[0] = null;
        DordeNoHttpCore.getDownloader().download(new DownloadRequest(backend.url() + "/files/none", dir.getPath(), "b.mp3"), listener);
        AwaitKt.await("the download", 10_000, () -> result[0] != null);
        assertEquals("error 404", result[0]);
        assertFalse(new File(dir, "b.mp3").exists());
    }

    /**
     * Returns the newest recorded call for the path.
     */
    private BackendStandIn.Call last(String path) {
        List<BackendStandIn.Call> calls = backend.calls(path);
        return calls.get(calls.size() - 1);
    }

    /**
     * Writes the request body into an okio Buffer and parses it as JSON.
     */
    private static JSONObject body(okhttp3.RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new JSONObject(buffer.readUtf8());
    }
}
