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
        this.themeApi = new ThemeApiImpl(engine);
    }

    /**
     * Teardown clears active first, so every guarded synchronized method returns early afterwards.
     * It then tears down the theme API and drops the engine reference.
     */
    @Override
    public synchronized void a() {
        active = false;
        if (themeApi != null) {
            themeApi.a();
        }
        engine = null;
    }

    @Override
    public synchronized void b() {
        // After teardown this is a no-op, so the theme API is not refreshed again.
        if (!active) {
            return;
        }
        if (themeApi != null) {
            themeApi.b();
        }
    }


    @Override
    public synchronized VeMSize c() {
        if (!active) return null;
        // Only the active flag is checked here, not whether h() is null as d() and f() check.
        VeMSize size = StoryboardUtils.getPreviewSize(engine.h());
        Log.d(TAG, "getStreamSize width=" + size.b + ",height=" + size.c);
        return size;
    }

    @Override
    public synchronized void d() {
        // Copies the output size into the preview size. A null output size leaves the preview
        // unchanged.
        if (!active || engine.h() == null) {
            return;
        }
        VeMSize size = StoryboardUtils.getOutputSize(engine.h());
        if (size != null) {
            Log.d(TAG, "setStoryboardResolution width=" + size.b + ",height=" + size.c);
            StoryboardUtils.setPreviewSize(engine.h(), size);
        }
    }

    @Override
    public synchronized int f() {
        // Returns 0 both after teardown and when h() is null.
        if (!active) return 0;
        if (engine.h() == null) {
            return 0;
        }
        return engine.h().getDuration();
    }

    @Override
    public synchronized boolean t() {
        if (!active) return false;
        return STBoundaryUtils.isThemeIdValid(themeApi.l());
    }

    @Override
    public synchronized void z(BaseOperate operate) {
        // The operation is forwarded only while active and when its D() flag is set.
        if (!operate.D() || !active) {
            return;
        }

        if (themeApi != null) {
            themeApi.f(operate);
        }
    }

    @Override
    public ThemeAPI B() {
        return themeApi;
    }
}
