package com.dordeno.mobile.component.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordeno.mobile.component.oss.db.UploadInfoTable;
import com.dordeno.mobile.component.oss.listener.FileUploadListener;
import com.dordeno.mobile.platform.httpcore.DordeNoDomain;
import com.dordeno.mobile.platform.httpcore.DordeNoHttpCore;
import com.dordeno.mobile.platform.httpcore.provider.HttpConfig;
import com.dordeno.mobile.platform.httpcore.provider.HttpParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class UploadDispatcherTest {

    private final List<String> results = new CopyOnWriteArrayList<>();

    private UploadFileEntity entity(File file, int sceneType) {
        return new UploadFileEntity.Builder()
                .setLocalFilePath(file.getPath())
                .setResumable(true)
                .setFileName("voice.wav")
                .setSceneType(sceneType)
                .setUploadListener(new FileUploadListener() {
                    @Override
                    public void onUploadSuccess(String localPath, String remoteURL) {
                        results.add("ok " + remoteURL);
                    }

                    @Override
                    public void onUploadFailure(String localPath, int errorCode, String msg) {
                        results.add("fail " + errorCode);
                    }

                    @Override
                    public void onUploadProgress(String localPath, int uploadRadio) {
                    }
                })
                .build();
    }

    @Test
    public void uploadsTheFileWithAServerTokenAndReusesTheKeptToken() throws Exception {
        BackendStandIn backend = BackendStandIn.shared();
        Application app = RuntimeEnvironment.getApplication();
        HttpConfig config = new HttpConfig();
        config.appKey = "10000101";
        DordeNoHttpCore.init(app, config);
        DordeNoHttpCore.setHttpClientProvider(apiPath -> {
            HttpParams params = new HttpParams();
            params.setDomain(new DordeNoDomain("https://api-sgp.example"));
            return params;
        });
        File file = new File(app.getCacheDir(), "voice.wav");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});

        UploadDispatcher.checkNameThenUpload("before-init", entity(file, 302));
        assertEquals("fail " + UploadErrorCode.ERROR_CODE_2013, results.remove(0));

        UploadDispatcher.init(app, null);
        UploadDispatcher.checkNameThenUpload("scene-0", entity(file, 0));
        assertEquals("fail " + UploadErrorCode.ERROR_CODE_2014, results.remove(0));

        UploadDispatcher.checkNameThenUpload("first", entity(file, 302));
        await(() -> !results.isEmpty());
        String url = results.remove(0);
        assertTrue(url, url.startsWith("ok " + backend.url() + "/files/"));
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, backend.file(name));
        // the upload table holds a row only while its upload runs
        assertTrue(new UploadInfoTable().getAllItem().isEmpty());

        // the same file and scene again: the kept token is used, no new token is asked for
        int tokenCalls = backend.calls("api/rest/oss/base/upload").size();
        UploadDispatcher.checkNameThenUpload("second", entity(file, 302));
        await(() -> !results.isEmpty());
        assertEquals(url, results.remove(0));
        assertEquals(tokenCalls, backend.calls("api/rest/oss/base/upload").size());

        File missing = new File(app.getCacheDir(), "gone.wav");
        UploadDispatcher.checkNameThenUpload("missing", entity(missing, 302));
        await(() -> !results.isEmpty());
        assertEquals("fail " + UploadErrorCode.ERROR_CODE_2001, results.get(0));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
