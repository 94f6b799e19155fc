/*
 * Exposes the engine's storyboard to callers and owns a ThemeApiImpl, to which it forwards load,
 * teardown and project-changing operations. Every public method except getThemeAPI is synchronized
 * and first checks the active flag. destroy() clears that flag before it drops the engine
 * reference, so calls after teardown return null, 0, false or nothing without touching the engine.
 * unload() copies the storyboard's output size into its preview size.
 */
package app.storyboard;

import android.util.Log;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.mobile.engine.project.storyboard.StoryboardAPI;
import com.dordeno.mobile.engine.project.storyboard.ThemeAPI;
import com.dordeno.mobile.engine.work.BaseOperate;
import com.dordeno.mobile.engine.work.IEngine;

import app.effect4.StoryboardUtils;

import app.stboundary.STBoundaryUtils;

public class StoryboardApiImpl implements StoryboardAPI {
    public IEngine engine;
    public ThemeAPI themeApi;
    public boolean active;
    public static final String TAG = "StoryboardAPIImpl";


    public StoryboardApiImpl(IEngine engine) {
        this.engine = engine;
        this.active = true;
        // Constructing ThemeApiImpl reads the head clip, tail clip and theme value from
        // engine.getStoryboard() right away.
        this.themeApi = new ThemeApiImpl(engine);
    }

    @Override
    public synchronized void destroy() {
        // Clearing active first means every later guarded call stops before it would dereference
        // the engine, which is nulled below.
        active = false;
        if (themeApi != null) {
            themeApi.unload();
        }
        engine = null;
    }

    @Override
    public synchronized void load() {
        if (!active) {
            return;
        }
        if (themeApi != null) {
            themeApi.load();
        }
    }


    @Override
    public synchronized VeMSize getStoryboardSize() {
        if (!active || engine.getStoryboard() == null) return null;
        // Checks both the active flag and whether engine.getStoryboard() is null, as unload() and
        // getStoryboardDuration() check.
        VeMSize size = StoryboardUtils.getPreviewSize(engine.getStoryboard());
        // Only the log line depends on this check; a null size is still returned as is.
        if (size != null) {
            Log.d(TAG, "getStreamSize width=" + size.width + ",height=" + size.height);
        }
        return size;
    }

    @Override
    public synchronized void unload() {
        if (!active || engine.getStoryboard() == null) {
            return;
        }
        VeMSize size = StoryboardUtils.getOutputSize(engine.getStoryboard());
        if (size != null) {
            Log.d(TAG, "setStoryboardResolution width=" + size.width + ",height=" + size.height);
            // Example: an output size of 1280x720 becomes a 1280x720 preview size; a null output
            // size leaves the preview unchanged.
            StoryboardUtils.setPreviewSize(engine.getStoryboard(), size);
        }
    }

    @Override
    public synchronized int getStoryboardDuration() {
        // Returns 0 both after teardown and when engine.getStoryboard() is null.
        if (!active) return 0;
        if (engine.getStoryboard() == null) {
            return 0;
        }
        return engine.getStoryboard().getDuration();
    }

    @Override
    public synchronized boolean isReady() {
        if (!active) return false;
        // Readiness is judged from the value ThemeApiImpl cached at its last load(), not from a
        // fresh read of the storyboard.
        return STBoundaryUtils.isThemeIdValid(themeApi.getThemeDuration());
    }

    @Override
    public synchronized void onRefreshData(BaseOperate operate) {
        // The operation is forwarded only while active and when its modifiesProject() flag is set.
        if (!operate.modifiesProject() || !active) {
            return;
        }

        if (themeApi != null) {
            // ThemeApiImpl.addOperate repeats the modifiesProject and active checks on its own
            // side.
            themeApi.addOperate(operate);
        }
    }

    @Override
    public ThemeAPI getThemeAPI() {
        // Not synchronized and returned even after destroy(); the object is then unloaded and
        // answers with its inactive defaults.
        return themeApi;
    }
}
