package com.dordeno.mobile.engine.work;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import jallarix.engine.storyboard.QStoryboard;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QEEngineWorkerTest {
    private static final int PROP = 0x7001;

    /** Sets one storyboard property; undo puts the previous value back. */
    static class SetPropertyOperate extends BaseOperate {
        final Object value;
        Object previous;

        SetPropertyOperate(Object value) {
            this.value = value;
        }

        @Override
        public boolean executeComplex(IEngine engine) {
            previous = engine.getStoryboard().getProperty(PROP);
            return engine.getStoryboard().setProperty(PROP, value) == 0;
        }

        @Override
        public boolean executeSimple(IEngine engine) {
            return engine.getStoryboard().setProperty(PROP, previous) == 0;
        }

        @Override
        public List<Modify> createModifies() {
            return Collections.emptyList();
        }

        @Override
        public PlayerRefreshListener.RefreshEvent createRefreshEvent(IEngine engine) {
            return new PlayerRefreshListener.RefreshEvent();
        }

        @Override
        public boolean needsStoryboard() {
            return false;
        }

        @Override
        public boolean needsEngineRebuild() {
            return false;
        }
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // The worker waits for its main-thread callbacks, so the main looper is run here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void submittedOperationIsUndoneAndRedoneAndSaved() throws Exception {
        QStoryboard storyboard = new QStoryboard();
        IEngine engine = new IEngine() {
            public QStoryboard getStoryboard() { return storyboard; }
            public PlayerAPI getPlayerApi() { return null; }
            public ClipAPI getClipApi() { return null; }
            public FrameAPI getFrameApi() { return null; }
            public ThemeAPI getTheme() { return null; }
            public EffectAPI getEffectApi() { return null; }
            public VeMSize getPreviewSize() { return null; }
            public VeMSize getDisplaySize() { return null; }
            public VeMSize getEngineSize() { return null; }
            public IQEWorkSpace getWorkSpace() { return null; }
        };
        AtomicInteger saves = new AtomicInteger();
        QEEngineWorker worker = new QEEngineWorker(engine);
        worker.setWorkSpaceApi(new WorkSpaceApi() {
            public boolean isValid() { return true; }
            public void setStoryboard(QStoryboard s) { }
            public void setSaveEnabled(boolean enabled) { }
            public void saveStoryboard(QStoryboard s, boolean async) { saves.incrementAndGet(); }
            public IQEWorkSpace getWorkSpace() { return null; }
            public void release() { }
        });

        worker.submitOperate(new SetPropertyOperate("red"));
        await(() -> "red".equals(storyboard.getProperty(PROP)) && saves.get() == 1);
        worker.submitOperate(new SetPropertyOperate("blue"));
        await(() -> "blue".equals(storyboard.getProperty(PROP)) && saves.get() == 2);

        worker.undo("");
        await(() -> "red".equals(storyboard.getProperty(PROP)));

        worker.redo("");
        await(() -> "blue".equals(storyboard.getProperty(PROP)));
        worker.release();
    }
}
