/*
 * Runs one music effect through an engine worker on a bare StoryboardWorker and checks the
 * storyboard after each step. EffectAddOperate is first run by hand with executeSimple and then
 * executeComplex. A fresh one is then submitted to QEEngineWorker, undone and redone. Each worker
 * step is awaited by counting group 1 effects in the storyboard. The shared saves counter shows
 * when the redo's save has happened, and only then is the worker released.
 */
package effect.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.entity.VeRange;
import com.dordeno.mobile.engine.model.EffectDataModel;
import com.dordeno.mobile.engine.model.effect.EffectAudioInfo;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.QEEngineWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import app.effect4.EffectKeyFrameBuildUtils;
import app.effect4.EffectModelBuildUtils;
import app.effect4.EffectValueUtils;
import host.AwaitKt;
import host.StoryboardWorker;
import jallarix.engine.storyboard.QStoryboard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectJobsTest {

    @Test
    public void addedMusicEffectIsUndoneAndRedoneThroughTheWorker() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        StoryboardWorker bare = new StoryboardWorker();
        QStoryboard storyboard = bare.storyboard;
        IEngine engine = bare.engine;
        QEEngineWorker worker = bare.worker;
        AtomicInteger saves = bare.saves;

        File music = new File(app.getFilesDir(), "song.mp3");
        // Three bytes in a file under filesDir give the effect a music path that exists on disk.
        try (FileOutputStream out = new FileOutputStream(music)) {
            out.write(new byte[]{1, 2, 3});
        }
        EffectDataModel model = new EffectDataModel();
        model.groupId = 1;
        model.setEffectPath(music.getAbsolutePath());
        model.setDestVeRange(new VeRange(0, 1000));
        model.setSrcVeRange(new VeRange(0, 1000));
        model.audioInfo = new EffectAudioInfo();
        EffectAddOperate add = new EffectAddOperate(0, model, true);

        // On the same operate, executeSimple leaves one group 1 effect in the storyboard and
        // executeComplex brings the count back to none.
        assertTrue(add.executeSimple(engine));
        assertEquals(1, EffectValueUtils.getStoryboardEffectCount(storyboard, 1));
        assertTrue(add.executeComplex(engine));
        assertEquals(0, EffectValueUtils.getStoryboardEffectCount(storyboard, 1));
        // A new operate goes to the worker, since this one has already been run by hand.
        add = new EffectAddOperate(0, model, true);
        worker.submitOperate(add);
        // The worker inserts the effect before it sets its source: wait for both.
        AwaitKt.await("the music effect", 10_000, () -> EffectValueUtils.getStoryboardEffectCount(storyboard, 1) == 1
                && music.getAbsolutePath().equals(EffectKeyFrameBuildUtils.getMediaSourcePath(EffectModelBuildUtils.getStoryboardEffect(storyboard, 1, 0))));

        worker.undo("");
        AwaitKt.await("the undo", 10_000, () -> EffectValueUtils.getStoryboardEffectCount(storyboard, 1) == 0);

        worker.redo("");
        // The redo's save comes after its main-thread callback, so the worker is idle for release.
        AwaitKt.await("the redo and its save", 10_000, () -> EffectValueUtils.getStoryboardEffectCount(storyboard, 1) == 1 && saves.get() == 3);
        worker.release();
    }
}
