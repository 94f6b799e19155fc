/*
 * Creates and configures the single native QEngine on demand and forwards listener and setting
 * changes to it. getEngine lazily calls createEngine, which creates the engine with the license,
 * wires a monitor whose log callbacks go to an optional external listener, reads OpenGL info, and
 * then sets many numbered properties from EngineCore paths and the adapters held here. If creation
 * fails, getEngine releases the partial engine and returns null, so a later call tries again.
 * Setters that touch the engine act only when it already exists and are not replayed after a later
 * creation.
 */
package app;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import app.adapter.CacheAdapter;
import app.adapter.HwCodecQuery;
import app.adapter.TemplateAdapter;
import app.assets.AssetPaths;
import app.media3.FileSystemUtils;

import com.dordeno.engine.component.template.XytManager;
import com.dordeno.mobile.component.utils.runtime.AppRuntime;
import com.dordeno.mobile.engine.listener.IEngineExternalLogListener;
import com.dordeno.mobile.engine.listener.ITextTransListener;
import com.dordeno.jallarix.common.UserBehaviorLog;

import java.util.HashMap;

import jallarix.engine.QEngine;
import jallarix.engine.base.IQFilePathModifier;
import jallarix.engine.base.IQHWCodecQuery;
import jallarix.engine.base.IQSessionStateListener;
import jallarix.engine.base.IQTemplateAdapter;
import jallarix.engine.base.IQTemplateVCMAdapter;
import jallarix.engine.base.IQTextTransformer;
import jallarix.engine.base.monitor.IQMonitorListener;
import jallarix.engine.base.monitor.QMonitor;
import jallarix.utils.LogUtils;
import jallarix.utils.QPoint;

/**
 *引擎创建和配置管理相关类
 */
public class QEngineManager {
    public static final int TIMEOUT_MS = 60000;
    public static final int MAX_WIDTH = 4096;
    public static final int MAX_HEIGHT = 2160;
    public static volatile QEngineManager instance;
    public volatile QEngine engine;
    public volatile boolean supportsAE;
    public IQTemplateAdapter templateAdapter = new TemplateAdapter();
    public CacheAdapter cacheAdapter = new CacheAdapter();
    public IQHWCodecQuery hwCodecQuery = new HwCodecQuery();
    /**
     * Tells the engine where a template's config JSON lives: null for id 0 or when the listener
     * gives no template path; otherwise a file named by the hex form of the id plus .xyt.json in
     * the template's parent directory.
     */
    public IQTemplateVCMAdapter templateVcmAdapter = new IQTemplateVCMAdapter() {
        @Override
        public String getTemplateVCMConfig(long templateId) {
            if (templateId == 0L) {
                return null;
            }
            String templatePath = TemplateListenerHelper.getTemplateName(templateId);
            if (TextUtils.isEmpty(templatePath)) {
                return null;
            }
            return FileSystemUtils.getParentPath(templatePath) + XytManager.ttidLongToHex(templateId) + ".xyt.json";
        }
    };
    /**
     * Read by the monitor callbacks on every log line, so it can be set before or after the engine
     * exists and applies to later logs.
     */
    public IEngineExternalLogListener externalLogListener;

    /**
     * These static helpers use getEngine, which may create the engine first; when creation fails
     * they skip the call.
     */
    public static void createGlobalGalbeRio2() {
        if (QEngineManager.getInstance().getEngine() != null) {
            QEngineManager.getInstance().getEngine().createGlobalGalbeRio();
        }
    }

    public static void createGlobalSeg2() {
        if (QEngineManager.getInstance().getEngine() != null) {
            QEngineManager.getInstance().getEngine().createGlobalSeg();
        }
    }

    public static QEngineManager getInstance() {
        if (instance == null) {
            instance = new QEngineManager();
        }
        return instance;
    }

    public static void destroyGlobalGalbeRio() {
        if (QEngineManager.getInstance().getEngine() != null) {
            QEngineManager.getInstance().getEngine().destoryGlobalGalbeRio();
        }
    }

    /**
     * Report gl version as a user behavior event.
     * <p>
     * The supportAE can take the four values:<br/>
     * -2 - bInfo is null.<br/>
     * -1 - supportAE is null.<br/>
     * 0 - supportAE is false.<br/>
     * 1 - supportAE is true.<br/>
     */
    public static void reportGlVersion(QEngine.QEngineGLInfo bInfo) {
        // Example: bInfo with bSupportAE null gives supportAe "-1" plus the glVersion in hex and
        // the device model; only a supportAe of 1 leaves the model out.
        HashMap<String, String> map = new HashMap<>();
        int supportAE = -2; // -2 - bInfo is null, -1 - supportAE is null, 0 - supportAE is false, 1 - supportAE is true.
        if (bInfo != null) {
            map.put("glVersion", Integer.toHexString(bInfo.glVersion));

            if (bInfo.bSupportAE == null) {
                supportAE = -1;
            } else if (!bInfo.bSupportAE) {
                supportAE = 0;
            } else {
                supportAE = 1;
            }
        }
        map.put("supportAe", String.valueOf(supportAE));
        if (supportAE != 1) {
            map.put("notSupportModel", getDeviceModel());
        }
        Log.e("QEEngineCreator", "reportGlVersion: " + map.toString());
        UserBehaviorLog.onKVEvent("OPENGL_SUPPORT_REPORT", map);
    }

    @SuppressLint("UseValueOf")
    public final int createEngine() {
        if (engine != null) {
            return 0;
        }
        try {
            engine = new QEngine();
            int iRet = engine.create(EngineFacade.licensePath);
            if (iRet != 0) {
                return 3;
            }
        } catch (Throwable error) {
            return 1;
        }
        try {
            // Monitor setup failures are only logged; engine creation continues without the
            // monitor.
            QMonitor iMonitor = QMonitor.createInstance();
            int iRet = iMonitor.setProp(1, 4);
            iMonitor.setProp(3, Boolean.TRUE);
            iMonitor.setProp(4, -4611686018419523585L);
            LogUtils.e("EngineLog", "iSetPropLog:" + iRet);
            int iSetPThird = iMonitor.setProp(2, new IQMonitorListener() {
                @Override
                public void traceLog(String strLog) {
                    LogUtils.e("EngineLog", "traceLog:" + strLog);
                    if (externalLogListener != null) {
                        externalLogListener.onExternalLog(strLog);
                    }
                }

                @Override
                public void printLog(String strLog) {
                    LogUtils.e("EngineLog", strLog);
                    if (externalLogListener != null) {
                        externalLogListener.onExternalLog(strLog);
                    }
                }
            });
            LogUtils.e("EngineLog", "setExternalRes:" + iSetPThird);
        } catch (Throwable e) {
            LogUtils.e("RouterEngineMetaInfo", "Exception" + e);
        }

        // Needs EngineCore to be initialized, since getAppContext throws QENoInitException
        // otherwise; the result is also reported later by reportGlInfoDelayed.
        QEngine.QEngineGLInfo info = QEngine.getOpenGLVersion(EngineCore.getInstance().getAppContext());
        reportGlInfoDelayed(info);

        // AE support needs bSupportAE to be exactly Boolean.TRUE; a null info or a null flag
        // counts as unsupported.
        if (info != null && Boolean.TRUE.equals(info.bSupportAE)) {
            supportsAE = true;
            engine.setProperty(112, 393216);
        } else {
            supportsAE = false;
        }
        // A missing file throws instead of returning an error code. The exception propagates to
        // the caller after the partial engine is released.
        String bifxslPath = EngineCore.getInstance().getBifxslPath();
        if (bifxslPath != null && FileSystemUtils.isFileExisted(bifxslPath)) {
            engine.setProperty(68, bifxslPath);
        } else {
            releaseEngine();
            throw new RuntimeException("New Engine must set this file path!");
        }
        engine.setProperty(7, Boolean.valueOf(false));
        engine.setProperty(6, 100);
        engine.setProperty(2, 2);
        engine.setProperty(3, 4);
        // Only the listed device models get property 102 set to false; for others this method
        // leaves it unset.
        if (isBlacklistedModel()) {
            engine.setProperty(102, Boolean.valueOf(false));
        }
        engine.setProperty(4, 2);
        engine.setProperty(5, 65537);
        engine.setProperty(1, EngineCore.getInstance().getTmpPath());
        engine.setProperty(64, EngineCore.getInstance().getSkeletonPath());
        engine.setProperty(69, EngineCore.getInstance().getSegPath());
        engine.setProperty(103, EngineCore.getInstance().getAlgoPath());
        engine.setProperty(67, true);
        engine.setProperty(104, templateVcmAdapter);
        // Property 9 gets a 4096 by 2160 point built from MAX_WIDTH and MAX_HEIGHT.
        QPoint maxTextOutPut = new QPoint(MAX_WIDTH, MAX_HEIGHT);
        engine.setProperty(9, maxTextOutPut);
        engine.setProperty(19, TIMEOUT_MS);
        engine.setProperty(25, templateAdapter);
        engine.setProperty(33, cacheAdapter);
        engine.setProperty(31, hwCodecQuery);
        // The modifier from EngineConfig is set only when present, so without one property 28
        // stays unset.
        IQFilePathModifier modifier = EngineCore.getInstance().getFilePathModifier();
        if (modifier != null) {
            engine.setProperty(28, modifier);
        }
        engine.setProperty(20, 0);
        engine.setProperty(30, TemplateAdapter.secondaryAdapter);
        String path = AssetPaths.getFilesPath() + "engine/ini/vivavideo_default_corrupt_image.png";
        engine.setProperty(35, path);
        String layersCap = AssetPaths.getFilesPath() + "engine/ini/hw_codec_cap.xml";
        engine.setProperty(38, layersCap);
        engine.setProperty(110, 2);
        engine.setProperty(111, 2);
        return 0;
    }

    public final boolean isBlacklistedModel() {
        String deviceModel = getDeviceModel();
        // Exact, case-sensitive match of Build.MODEL against three model strings.
        return "SM-S906B".equals(deviceModel) || "SM-S901B".equals(deviceModel) || "SM-S908B".equals(deviceModel);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public QEngine getEngine() {
        if (engine == null) {
            // Creation is retried on each call while engine is null; a non-zero result releases
            // any partial engine and yields null, while the RuntimeException for a missing bifxsl
            // file passes through.
            int ret = createEngine();
            if (ret != 0) {
                releaseEngine();
                return null;
            }
        }
        return engine;
    }

    public boolean isEngineSupportAE() {
        return supportsAE;
    }

    /**
     * Applied only if the engine exists; the transformer is not kept, so calling this before
     * creation has no effect.
     */
    public void setTextTransformer(IQTextTransformer transformer) {
        if (engine != null) {
            engine.setProperty(34, transformer);
        }
    }

    public void setTextTransListener(ITextTransListener listener) {
    }

    public void setExternalLogListener(IEngineExternalLogListener listener) {
        this.externalLogListener = listener;
    }

    public void reset() {
    }

    public final void releaseEngine() {
        // The field is cleared only when destory returns normally; any error is swallowed so
        // callers on failure paths keep going.
        try {
            if (engine != null) {
                engine.destory();
                engine = null;
            }
        } catch (Throwable ignored) {}
    }

    public final void reportGlInfoDelayed(QEngine.QEngineGLInfo info) {
        // The report runs on the main thread one second later, and only when AppRuntime flag 1 or
        // 2 is enabled, so createEngine does not wait for it.
        if (AppRuntime.isEnabled(1) || AppRuntime.isEnabled(2)) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> reportGlVersion(info), 1000L);
        }
    }

    /**
     * Like the other setters, this is a no-op until the engine has been created.
     */
    public void setPreviewSessionListener(boolean enable, IQSessionStateListener listener) {
        if (engine != null) {
            engine.setProperty(65, enable);
            engine.setProperty(66, listener);
        }
    }

    public void setExportSessionListener(boolean enable, IQSessionStateListener listener) {
        if (engine != null) {
            engine.setProperty(70, enable);
            engine.setProperty(71, listener);
        }
    }
}
