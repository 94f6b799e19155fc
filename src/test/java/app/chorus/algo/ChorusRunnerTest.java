/*
 * Checks that ChorusRunner.startChorus reports a run that cannot start through onError alone.
 * EngineFacade is set up with export and hardware codecs off before the run. Each callback appends
 * one tag per call, so the assertion sees both the order and the count of everything the runner
 * sent.
 */
package app.chorus.algo;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.jallarix.sdk.model.chorus.IQAlgoCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.EngineConfig;
import app.EngineFacade;
import jallarix.engine.base.QAlgoUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChorusRunnerTest {
    @Test
    public void aRunThatCannotStartReportsOnlyTheError() {
        Application app = ApplicationProvider.getApplicationContext();
        EngineFacade.init(app, new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        List<String> events = new ArrayList<>();
        // The engine here runs no algorithms: Create answers "not supported".
        ChorusRunner.startChorus(null, "song.mp3", new IQAlgoCallback() {
            public void onResult(QAlgoUtils qAlgoUtils) { events.add("result"); }
            public void onFileSaved(String videoPath, String audioPath) { events.add("saved"); }
            public void onProgress(int iTotal, int iFinished) { events.add("progress"); }
            public void onError(String errorMsg) { events.add("error"); }
            public void onCancel() { events.add("cancel"); }
        });
        // A one-element list fails on a missing error, a repeated error, or any result, saved,
        // progress or cancel call.
        assertEquals(List.of("error"), events);
    }
}
