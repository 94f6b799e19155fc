/*
 * Keeps the storage roots for the app and builds paths from them by joining strings. init sets the
 * files, cache and external-files roots and the package directory name, each ending in a
 * separator. The DCIM, camera, app-data and project-root paths are computed lazily on first use.
 * The getXxxFile helpers add a relative name straight onto a root without inserting a separator,
 * so callers pass names without a leading one.
 */
package app.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jallarix.support.ktx.AppUtilsKt;

import java.io.File;

import app.media2.StorageDirs;

import app.media3.FileSystemUtils;

/**
 * 相册或工程相关文件管理类
 */
public class StoragePaths {

    public static final String NOMEDIA_FILE_NAME = ".nomedia";

    public static final String CAMERA_DIR_NAME = "Camera/";

    // 公共Src目录路径（相册路径）
    public String dcimPath;
    // 相机目录路径
    public String cameraPath;
    // 工程默认存放路径根目录
    public String projectRootPath;
    // DCIM 下的包名目录路径
    public String dcimProjectPath;
    // 内部 files 目录路径
    public String filesDirPath;
    // Cache 路径
    public String cacheDirPath;
    // 程序的外部私有文件夹 files 目录
    public String externalFilesPath;
    // 程序的外部私有目录
    public String appDataPath;
    // 包名目录名称
    public String packageDirName;


    public static void createNoMediaDir(String path) {
        // A null path is ignored and nothing is created.
        if (path == null) return;

        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }
        FileSystemUtils.createDirs(path);
        String nomedia = path + NOMEDIA_FILE_NAME;
        File f = new File(nomedia);
        try {
            // If .nomedia already exists as a directory, it is deleted and recreated as a file;
            // any exception is swallowed, so failure leaves no marker and gives no signal.
            if (!f.exists()) {
                f.createNewFile();
            } else if (f.isDirectory()) {
                f.delete();
                f.createNewFile();
            }
        } catch (Exception e) {
        }
    }

    public String getExternalFile(String filePath) {
        String externalFile = externalFilesPath + filePath;
        // Unlike getExternalFilesFile, this creates directories for the whole joined path, so
        // callers pass directory names such as "aegroup/".
        FileSystemUtils.createDirs(externalFile);
        return externalFile;
    }

    /**
     * 获取 DCIM 下的包名目录路径
     */
    public String getDcimProjectPath() {
        if (dcimProjectPath == null) {
            // packageDirName ends with a separator after init, so this gives
            // "<dcim><packageDirName>", e.g. ".../DCIM/demo/".
            dcimProjectPath = getDcimPath() + packageDirName;
        }
        return dcimProjectPath;
    }

    // DCIM 路径
    public final String getDcimPath() {
        if (dcimPath == null) {
            // The root comes from Environment rather than from a Context, so it does not depend on
            // init.
            dcimPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator;
        }
        return dcimPath;
    }

    /**
     * 获得相机目录
     * 例如： /sdcard/DCIM/Camera/
     */
    public String getCameraPath() {
        if (cameraPath == null) {
            cameraPath = getDcimPath() + CAMERA_DIR_NAME;
        }
        return cameraPath;
    }

    /**
     * 返回工程默认存放路径根路径
     */
    public final String getProjectRootPath() {
        if (projectRootPath == null) {
            // Uses the packageDirName set by init, e.g. init(ctx, "demo") gives "<appData>demo/".
            projectRootPath = getAppDataPath() + packageDirName;
        }
        return projectRootPath;
    }

    public String getAppDataPath() {
        if (appDataPath == null) {
            // The storage directory is looked up through the global application rather than the
            // Context passed to init.
            appDataPath = StorageDirs.getStorageDir(AppUtilsKt.getApplication()).getAbsolutePath() + File.separator;
        }
        return appDataPath;
    }

    public String getDcimFile(String filePath) {
        return getDcimPath() + filePath;
    }

    public final String getCacheDirPath() {
        // This is null until init has run.
        return cacheDirPath;
    }

    public String getCacheFile(String filePath) {
        return getCacheDirPath() + filePath;
    }

    public String getFilesFile(String filePath) {
        return getFilesDirPath() + filePath;
    }

    public final String getFilesDirPath() {
        return filesDirPath;
    }

    public final String getExternalFilesDirPath() {
        return externalFilesPath;
    }

    public String getExternalFilesFile(String filePath) {
        return getExternalFilesDirPath() + filePath;
    }

    public String getProjectRootFile(String filePath) {
        return getProjectRootPath() + filePath;
    }

    public String getAppDataFile(String filePath) {
        return getAppDataPath() + filePath;
    }

    public void init(Context context, String packageDirName) {
        // Each root gets a trailing separator so the joins in the getters give well-formed paths.
        filesDirPath = context.getFilesDir().getAbsolutePath();
        if (!filesDirPath.endsWith(File.separator)) {
            filesDirPath += File.separator;
        }

        cacheDirPath = context.getCacheDir().getAbsolutePath();
        if (!cacheDirPath.endsWith(File.separator)) {
            cacheDirPath += File.separator;
        }

        this.packageDirName = packageDirName;
        if (TextUtils.isEmpty(packageDirName)) {
            // An empty name falls back to the package name, e.g. "com.x" becomes "com.x/".
            this.packageDirName = context.getPackageName() + File.separator;
        }
        if (!this.packageDirName.endsWith(File.separator)) {
            this.packageDirName += File.separator;
        }

        File externalStorageDir = StorageDirs.getStorageDir(context, null);
        // If no storage directory is returned, externalFilesPath keeps its earlier value.
        if (externalStorageDir != null) {
            externalFilesPath = externalStorageDir.getAbsolutePath();
            if (!externalFilesPath.endsWith(File.separator)) {
                externalFilesPath += File.separator;
            }
        }
    }

    /**
     * 判断文件是否在工程目录内
     */
    public boolean isInProjectRoot(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        // 判断是否在工程目录内
        String rootPath = getProjectRootPath();
        // This is a plain prefix match; because the root ends in a separator, "<appData>demo/"
        // matches "<appData>demo/a.mp4" but not "<appData>demo2/a.mp4".
        return filePath.startsWith(rootPath);
    }
}
