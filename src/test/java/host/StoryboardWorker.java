/*
 * Builds an engine worker with no workspace behind it. The engine is set up with export and
 * hardware codecs off, and a fresh storyboard is bound to it. An anonymous IEngine serves that
 * storyboard, a clip manager and one 720×1280 size, and returns null for the player, frame, theme,
 * effect and workspace lookups. The worker's WorkSpaceApi reports itself valid and does nothing on
 * a save except count it in saves, so a test can check how many saves an operation asked for.
 */
package host;

import androidx.test.core.app.ApplicationProvider;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.IQEWorkSpace;
import com.dordeno.mobile.engine.project.clip.ClipAPI;
import com.dordeno.mobile.engine.project.effect.EffectAPI;
import com.dordeno.mobile.engine.project.frame.FrameAPI;
import com.dordeno.mobile.engine.project.player.PlayerAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;
import com.dordeno.mobile.engine.work.IEngine;
import com.dordeno.mobile.engine.work.QEEngineWorker;
import com.dordeno.mobile.engine.work.WorkSpaceApi;

import java.util.concurrent.atomic.AtomicInteger;

import app.EngineConfig;
import app.EngineFacade;
import engine.clip.ClipManager;
import jallarix.engine.storyboard.QStoryboard;

/**
 * An engine worker over a new storyboard alone: the engine view a workspace hands its worker
 * (storyboard, clip list, preview size), and a workspace that counts the saves.
 */
public final class StoryboardWorker {
    public final QStoryboard storyboard = new QStoryboard();
    public final IEngine engine;
    public final QEEngineWorker worker;
    public final AtomicInteger saves = new AtomicInteger();
    /**
     * Set after the engine exists, because ClipManager takes the engine; getClipApi reads this
     * field on each call, so it returns null until the constructor has assigned it.
     */
    private ClipAPI clipApi;

    public StoryboardWorker() {
        EngineFacade.init(ApplicationProvider.getApplicationContext(), new EngineConfig.EngineConfigBuilder("rythmix")
                .withExportEnabled(false)
                .withHwCodecEnabled(false)
                .build());
        // Binds the storyboard to the facade's engine, which EngineFacade.init set up on the line
        // before.
        storyboard.init(EngineFacade.getQEngine(), null);
        // One size object answers for the preview, display and engine sizes alike.
        VeMSize previewSize = new VeMSize(720, 1280);
        engine = new IEngine() {
            public QStoryboard getStoryboard() { return storyboard; }
            public PlayerAPI getPlayerApi() { return null; }
            public ClipAPI getClipApi() { return clipApi; }
            public FrameAPI getFrameApi() { return null; }
            public ThemeAPI getTheme() { return null; }
            public EffectAPI getEffectApi() { return null; }
            public VeMSize getPreviewSize() { return previewSize; }
            public VeMSize getDisplaySize() { return previewSize; }
            public VeMSize getEngineSize() { return previewSize; }
            public IQEWorkSpace getWorkSpace() { return null; }
        };
        clipApi = new ClipManager(engine);
        worker = new QEEngineWorker(engine);
        worker.setWorkSpaceApi(new WorkSpaceApi() {
            public boolean isValid() { return true; }
            public void setStoryboard(QStoryboard s) { }
            public void setSaveEnabled(boolean enabled) { }
            // Each save request adds one, async or not; the storyboard itself is never written
            // anywhere.
            public void saveStoryboard(QStoryboard s, boolean async) { saves.incrementAndGet(); }
            public IQEWorkSpace getWorkSpace() { return null; }
            public void release() { }
        });
    }
}
