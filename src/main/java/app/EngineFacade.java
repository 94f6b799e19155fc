/*
 * Static entry point for the rest of the app: init records the license path and hands setup to
 * EngineCore, and the other methods forward to EngineCore or QEngineManager. Most setters first
 * call checkInitialized, so they throw QENoInitException before init; the engine-level setters
 * then reach the native engine only if QEngineManager has already created it. A few flags live
 * here as static fields and are read or written without any initialization check.
 */
package app;

import android.content.Context;

import app.adapter.HwCodecQuery;
import app.storage.ProjectPaths;

import com.dordeno.mobile.engine.listener.IEditTemplateListener;
import com.dordeno.mobile.engine.listener.IEngineExternalLogListener;
import com.dordeno.mobile.engine.listener.ITextTransListener;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.IQTextTransformer;

/**
 *引擎对外接口集合类
 */
public class EngineFacade {
    /**
     * Written only through setEngineReady; volatile so a value set on one thread is visible on
     * others.
     */
    public static volatile boolean engineReady;
    public static volatile boolean reopenOnDurationChange = true;
    public static String licensePath;
    public static final String AVCONFIG_PATH = "assets_android://engine/ex/avconfig_ex.xml";

    public static void setPreviewSessionListener(boolean enable, IQSessionStateListener listener) {
        EngineCore.getInstance().checkInitialized();
        QEngineManager.getInstance().setPreviewSessionListener(enable, listener);
    }

    public static void setExportSessionListener(boolean enable, IQSessionStateListener listener) {
        EngineCore.getInstance().checkInitialized();
        QEngineManager.getInstance().setExportSessionListener(enable, listener);
    }

    /**
     * Synchronized on the class so two callers cannot toggle HwCodecQuery at the same time; the
     * stored hwCodecEnabled config value is not changed.
     */
    public static synchronized boolean setHardwareCodec(boolean enable) {
        EngineCore.getInstance().checkInitialized();
        return HwCodecQuery.setEnabled(enable);
    }

    public static String getHwCodecInfo() {
        EngineCore.getInstance().checkInitialized();
        return HwCodecQuery.getCodecInfo();
    }

    public static QEngine getQEngine() {
        EngineCore.getInstance().checkInitialized();
        // getEngine creates the engine on its first call and returns null if creation failed.
        return QEngineManager.getInstance().getEngine();
    }

    public static void init(Context app, EngineConfig config) {
        // Set before EngineCore.init because init ends by creating the engine, and
        // QEngineManager.createEngine passes this path to QEngine.create.
        licensePath = "assets_android://engine/ini/license.txt";
        EngineCore.getInstance().init(app, config);
    }

    @Deprecated
    public static void setTextTransListener(ITextTransListener listener) {
        EngineCore.getInstance().checkInitialized();
        QEngineManager.getInstance().setTextTransListener(listener);
    }

    public static void setExternalLogListener(IEngineExternalLogListener listener) {
        EngineCore.getInstance().checkInitialized();
        QEngineManager.getInstance().setExternalLogListener(listener);
    }

    public static void setTextTransformer(IQTextTransformer transformer) {
        EngineCore.getInstance().checkInitialized();
        QEngineManager.getInstance().setTextTransformer(transformer);
    }

    @Deprecated
    public static void reset() {
        EngineCore.getInstance().checkInitialized();
        QEngineManager.getInstance().reset();
    }

    public static void createGlobalGalbeRio() {
        // Does nothing when getEngine returns null because engine creation failed.
        QEngineManager.createGlobalGalbeRio2();
    }

    public static void createGlobalSeg() {
        QEngineManager.createGlobalSeg2();
    }

    public static void destroyGlobalGalbeRio() {
        QEngineManager.destroyGlobalGalbeRio();
    }

    public static String getPointJsonPath() {
        return EngineCore.getInstance().getPointJsonPath();
    }

    /**
     * Returns the configured work path through EngineCore.getWorkPath.
     */
    public static String getWorkPath() {
        return EngineCore.getInstance().getWorkPath();
    }

    public static String getCameraTrackPath() {
        return EngineCore.getInstance().getCameraTrackPath();
    }

    /**
     * Returns the configured font path through EngineCore.getFontPath.
     */
    public static String getFontPath() {
        return EngineCore.getInstance().getFontPath();
    }

    public static Context getAppContext() {
        return EngineCore.getInstance().getAppContext();
    }

    public static IEditTemplateListener getTemplateListener() {
        return EngineCore.getInstance().getTemplateListener();
    }

    /**
     * Returns the ProjectPaths object without an init check, so it is null before EngineCore.init.
     */
    public static ProjectPaths getVcmConfig() {
        return EngineCore.getInstance().getTemplateManager();
    }

    /**
     * Reports EngineCore's initializing flag, which in this class only setEngineFlag writes.
     */
    public static boolean isPreviewEnabled() {
        return EngineCore.getInstance().initializing;
    }

    /**
     * When the storyboard's length changes, the preview reopens its stream at once.
     */
    public static boolean isReopenOnDurationChange() {
        return reopenOnDurationChange;
    }

    public static boolean isEngineReady() {
        return engineReady;
    }

    public static boolean isSessionEnabled() {
        // False until createEngine has run and found AE support in the OpenGL info; this call does
        // not create the engine itself.
        return QEngineManager.getInstance().isEngineSupportAE();
    }

    public static boolean isHwCodecEnabled() {
        return EngineCore.getInstance().isHwCodecEnabled();
    }

    public static boolean isExportEnabled() {
        return EngineCore.getInstance().isExportEnabled();
    }

    public static boolean isFontEnabled() {
        // Reports whether EngineCore.init has completed; unlike the path getters it never throws.
        return EngineCore.getInstance().isInitialized();
    }

    public static void setEngineFlag(boolean initEngine) {
        EngineCore.getInstance().initializing = initEngine;
    }

    public static void setEngineReady(boolean engineReady) {
        EngineFacade.engineReady = engineReady;
    }
}
