/*
 * Runs a clip operation through QEEngineWorker, then undoes and redoes it, while the
 * StoryboardWorker fixture counts project saves. The storyboard holds one file clip. The operation
 * sets clip property 12349 to false, undo sets it back to true, and redo sets it to false again.
 * After the redo, three saves have happened. Each step is awaited because the worker completes it
 * asynchronously.
 */
package com.dordeno.mobile.engine.work;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import app.EngineFacade;
import app.clip.operate.ClipToggleOperate;
import host.AwaitKt;
import host.StoryboardWorker;
import jallarix.engine.clip.QClip;
import jallarix.engine.clip.QMediaSource;
import jallarix.engine.storyboard.QStoryboard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QEEngineWorkerTest {

    /**
     * Reads property 12349 of the first clip, which is the value the operation changes here.
     */
    private static Object trackFlag(QStoryboard storyboard) {
        return storyboard.getClip(0).getProperty(12349);
    }

    @Test
    public void clipOperationIsDoneUndoneRedoneAndSaved() throws Exception {
        StoryboardWorker bare = new StoryboardWorker();
        QStoryboard storyboard = bare.storyboard;
        QClip clip = new QClip();
        clip.init(EngineFacade.getQEngine(), new QMediaSource(QMediaSource.SOURCE_TYPE_FILE, false, "/sdcard/a.mp4"));
        // The clip is made on the shared engine and placed at index 0.
        storyboard.insertClip(clip, 0);
        QEEngineWorker worker = bare.worker;
        AtomicInteger saves = bare.saves;

        worker.submitOperate(new ClipToggleOperate(0, false, 0));
        // The property change and the first save are awaited together, so the save count is
        // checked only once the change is visible.
        AwaitKt.await("the operation and its save", 10_000, () -> Boolean.FALSE.equals(trackFlag(storyboard)) && saves.get() == 1);

        worker.undo("");
        AwaitKt.await("the undo", 10_000, () -> Boolean.TRUE.equals(trackFlag(storyboard)));
        worker.redo("");
        // Undo and redo each save the project too.
        AwaitKt.await("the redo and its save", 10_000, () -> Boolean.FALSE.equals(trackFlag(storyboard)) && saves.get() == 3);
        // Stops the worker once the checks are done.
        worker.release();
    }
}
