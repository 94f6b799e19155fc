package com.dordeno.mobile.component.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dordeno.mobile.component.oss.db.OssUploadDbHelper;
import com.dordeno.mobile.component.oss.db.UploadInfoTable;
import com.dordeno.mobile.component.oss.listener.FileUploadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.upload.UploadInfo;
import backend.BackendStandIn;
import host.AwaitKt;
import host.BackendHttp;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until BaseApplication is in the build
public class UploadDispatcherTest {

    /**
     * Holds entries of the form "ok <url>" or "fail <code>"; listeners may add to it from upload
     * threads while await polls it.
     */
    private final List<String> results = new CopyOnWriteArrayList<>();

    /**
     * Builds a resumable upload of the given file under the name voice.wav for one scene type; its
     * listener writes results and ignores progress.
     */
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
        BackendHttp.init(app);
        File file = new File(app.getCacheDir(), "voice.wav");
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4, 5});

        // Before init, the failure is reported at once, so it is read without waiting.
        UploadDispatcher.checkNameThenUpload("before-init", entity(file, 302));
        assertEquals("fail " + UploadErrorCode.ERROR_CODE_2013, results.remove(0));

        UploadDispatcher.init(app, null);
        // Scene type 0 is also refused without waiting; 302 is the scene type the real uploads
        // below use.
        UploadDispatcher.checkNameThenUpload("scene-0", entity(file, 0));
        assertEquals("fail " + UploadErrorCode.ERROR_CODE_2014, results.remove(0));

        UploadDispatcher.checkNameThenUpload("first", entity(file, 302));
        AwaitKt.await("the upload", 10_000, () -> !results.isEmpty());
        String url = results.remove(0);
        // The URL is passed as the assertion message so a wrong prefix shows what came back.
        assertTrue(url, url.startsWith("ok " + backend.url() + "/files/"));
        String name = url.substring(url.lastIndexOf('/') + 1);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, backend.file(name));
        // the upload table holds a row only while its upload runs
        assertTrue(new UploadInfoTable().getAllItem().isEmpty());

        // the same file and scene again: the kept token is used, no new token is asked for
        int tokenCalls = backend.calls("api/rest/oss/base/upload").size();
        UploadDispatcher.checkNameThenUpload("second", entity(file, 302));
        AwaitKt.await("the second upload", 10_000, () -> !results.isEmpty());
        // Reusing the token for the same file and scene gives the very same URL.
        assertEquals(url, results.remove(0));
        assertEquals(tokenCalls, backend.calls("api/rest/oss/base/upload").size());

        File missing = new File(app.getCacheDir(), "gone.wav");
        // This path was never written; the failure arrives later through the listener, so it is
        // awaited.
        UploadDispatcher.checkNameThenUpload("missing", entity(missing, 302));
        AwaitKt.await("the failed upload", 10_000, () -> !results.isEmpty());
        assertEquals("fail " + UploadErrorCode.ERROR_CODE_2001, results.get(0));
    }

    @Test
    public void aTaskAddedAgainKeepsOneRowWithItsLastValues() {
        // The database helper is set up with the application before the table is used, with no
        // dispatcher init.
        OssUploadDbHelper.init(RuntimeEnvironment.getApplication());
        UploadInfoTable table = new UploadInfoTable();
        UploadInfo info = new UploadInfo("again", "again");
        info.localPath = "a.wav";
        info.cloudPath = "files/a.wav";
        table.addItem(info);
        info.localPath = "b.wav";
        table.addItem(info);
        // The rows are read before the delete, which removes the test row again.
        List<UploadInfo> rows = table.getItemsByField(UploadInfoTable.COLUMN_UNIQUE_KEY, "again");
        table.deleteByUniqueKey("again");
        assertEquals(1, rows.size());
        assertEquals("b.wav", rows.get(0).localPath);
    }
}
