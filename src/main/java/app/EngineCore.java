/*
 * Keeps the single engine setup shared by the app: init stores the application context and
 * EngineConfig, builds ProjectPaths from the root path, extracts the bundled bifxsl archive and
 * then triggers engine creation. Most getters call checkInitialized and throw QENoInitException
 * until init has finished. QEngineManager.createEngine reads these getters while configuring the
 * native engine, so the values set in init become engine properties. unzipFile is a static helper
 * used by prepareBifxsl.
 */
package app;

import android.content.Context;
import android.content.res.AssetManager;

import app.media3.FileSystemUtils;
import app.runtime.ContextHolder;
import app.storage.ProjectPaths;

import com.dordeno.mobile.engine.error.QENoInitException;
import com.dordeno.mobile.engine.listener.IEditTemplateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jallarix.engine.base.IQFilePathModifier;
import jallarix.engine.base.QStyle;
import jallarix.utils.QStreamAssets;

/**
 *引擎核心管理类
 */
public class EngineCore {
    /**
     * Lazily created by getInstance on first use and then shared by EngineFacade and
     * QEngineManager.
     */
    public volatile static EngineCore instance;
    public Context appContext;
    public String bifxslPath;
    public EngineConfig config;
    public ProjectPaths templateManager;
    /**
     * Set to true only near the end of init; checkInitialized gates most getters on it.
     */
    public boolean initialized = false;
    public boolean assetsInitialized = false;
    public volatile boolean initializing = false;

    public static EngineCore getInstance() {
        if (instance == null) {
            instance = new EngineCore();
        }
        return instance;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new QENoInitException();
        }
    }

    public String getWorkPath() {
        checkInitialized();
        return config.workPath;
    }

    public String getFontPath() {
        checkInitialized();
        return config.fontPath;
    }

    public String getBifxslPath() {
        checkInitialized();
        return bifxslPath;
    }

    public String getPointJsonPath() {
        checkInitialized();
        return templateManager.getPointJsonPath();
    }

    public String getAlgoPath() {
        checkInitialized();
        return templateManager.getAlgoPath();
    }

    public String getCameraTrackPath() {
        checkInitialized();
        return templateManager.getCameraTrackPath();
    }

    public Context getAppContext() {
        checkInitialized();
        return appContext;
    }

    public IEditTemplateListener getTemplateListener() {
        checkInitialized();
        return config.templateListener;
    }

    public String getTmpPath() {
        checkInitialized();
        return templateManager.getTmpPath();
    }

    public String getSkeletonPath() {
        checkInitialized();
        return templateManager.getSkeletonPath();
    }

    public IQFilePathModifier getFilePathModifier() {
        checkInitialized();
        return config.filePathModifier;
    }

    /**
     * Extracts every entry of the zip at filePath under desDirectory and returns the paths of the
     * files written, or null when the zip cannot be opened. For example, desDirectory "/a/b" and
     * entry "x/y.txt" give "/a/b/x/y.txt", with missing parent folders created first. Errors
     * during extraction are thrown to the caller.
     */
    public static ArrayList<String> unzipFile(String filePath, String desDirectory) throws Exception {
        FileInputStream is;
        ZipInputStream zin;
        ZipEntry entry;
        final int BUFF_SIZE = 8192;
        byte data[] = new byte[BUFF_SIZE];
        int size;

        try {
            is = new FileInputStream(filePath);
        } catch (Exception e) {
            return null;
        }

        zin = new ZipInputStream(is);
        ArrayList<String> unzipFileList = new ArrayList<>();
        while ((entry = zin.getNextEntry()) != null) {
            String entryName = entry.getName();
            if (entry.isDirectory()) {
                // Directory entry names end with a slash; dropping that last character leaves the
                // folder path that mkdirs creates, for example "x/" becomes "x".
                String dirPath = entryName.substring(0, entryName.length() - 1);
                new File(desDirectory + File.separator + dirPath).mkdirs();
            } else {
                String des = desDirectory;
                if (!des.endsWith(File.separator)) {
                    des += File.separator;
                }
                des += entryName;
                File desFile = new File(des);
                desFile.getParentFile().mkdirs();
                desFile.createNewFile();
                FileOutputStream out = new FileOutputStream(desFile);

                // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                // copies exactly one entry.
                while ((size = zin.read(data)) != -1) {
                    out.write(data, 0, size);
                    out.flush();
                }
                out.close();
                unzipFileList.add(des);
            }
        }
        zin.close();
        try {
            is.close();
        } catch (Exception e) {
        }
        return unzipFileList;
    }

    public String getSegPath() {
        checkInitialized();
        return templateManager.getSegPath();
    }

    public final String prepareBifxsl() {
        String outPath = "";
        // An empty path never exists, so the bundled archive is always extracted.
        if (!new File("").exists()) {
            String filesPath = templateManager.getAegroupPath() + "bifxsl.zip";
            String dirPath = FileSystemUtils.getParentPath(filesPath);
            // The old zip is removed first so the copy below writes a fresh file from the app
            // assets.
            FileSystemUtils.deleteFile(filesPath);
            FileSystemUtils.createDir(dirPath);

            FileSystemUtils.copyAsset("engine/ini/bifxsl.zip", filesPath, appContext.getAssets());
            try {
                // Extraction failures are swallowed, so the returned path may name a file that
                // does not exist; createEngine checks that and throws.
                unzipFile(filesPath, dirPath);
            } catch (Throwable throwable) {
            }
            outPath = templateManager.getAegroupPath() + "bifxsl/vtaefxbuildin.json";
        }
        return outPath;
    }

    public synchronized void init(Context appContext, EngineConfig config) {
        if (initialized) {
            return;
        }
        this.appContext = appContext.getApplicationContext();

        ContextHolder.getInstance().init(this.appContext);
        EffectInfoResult.setFlags(0xFFFF);
        this.config = config;
        initStreamAssets(this.appContext.getAssets());
        // Must come after config is stored, since the root path comes from it, and before
        // prepareBifxsl, which builds its paths from this object.
        templateManager = new ProjectPaths(appContext, this.config.rootPath);
        bifxslPath = prepareBifxsl();
        // The flag is set before getQEngine because that call creates the engine through
        // QEngineManager.createEngine, which reads the context, bifxsl, tmp and other paths
        // through getters that would otherwise throw QENoInitException.
        initialized = true;
        QStyle.QTemplateIDUtils.setEngine(EngineFacade.getQEngine());
    }

    public final synchronized void initStreamAssets(AssetManager mAssetManager) {
        // assetsInitialized becomes true only after native_Init succeeds, so a failed attempt is
        // retried on the next call.
        if (this.assetsInitialized) {
            return;
        }
        QStreamAssets.mAssetManager = mAssetManager;
        try {
            QStreamAssets.native_Init("assets_android://", mAssetManager);
            this.assetsInitialized = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public ProjectPaths getTemplateManager() {
        return templateManager;
    }

    public boolean isHwCodecEnabled() {
        checkInitialized();
        return config.hwCodecEnabled;
    }

    public boolean isExportEnabled() {
        checkInitialized();
        return config.exportEnabled;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
