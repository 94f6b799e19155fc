/*
 * Resolves the directories for one project on top of a StoragePaths that the constructor
 * initializes with the project name. Each getter computes its path once, caches it in a public
 * field and, for most of them, creates the directory. Public and project paths sit under the
 * project root, while the other work directories sit under the cache or external files roots.
 */
package app.storage;

import android.content.Context;
import android.text.TextUtils;

import app.media3.FileSystemUtils;

public class ProjectPaths {

    // app 隐藏目录
    public static final String PROJECTS_DIR_NAME = ".projects/";
    // app 公有目录
    public static final String PUBLIC_DIR_NAME = ".public/";

    // 公共目录
    public String publicPath;
    // 工程目录
    public String projectPath;
    // 临时目录
    public String tempDirPath;
    // point.json
    public String pointPath;
    // camera track 缓存路径
    public String cameraTrackPath;
    // 算法模块路径
    public String algoPath;
    // skeleton 路径
    public String skeletonPath;
    // 抠图 seg 路径
    public String segPath;

    /**
     * Unlike the other paths, this one is set eagerly in the constructor, and its directory is not
     * created.
     */
    public String tmpPath;

    public String aegroupPath;


    public StoragePaths storage;

    public ProjectPaths(Context context, String projectName) {
        storage = new StoragePaths();
        // init must run before any getter, because every path below starts from a root it sets; an
        // empty projectName falls back to the package name.
        storage.init(context, projectName);
        tmpPath = storage.getCacheFile( "tmp/");
    }

    public StoragePaths getConfig() {
        return storage;
    }

    public String getProjectRootDir() {
        return storage.getProjectRootPath();
    }

    public String getAegroupPath() {
        if (aegroupPath == null) {
            // getExternalFile creates the directory itself, so no createDirs call is needed here.
            aegroupPath = storage.getExternalFile("aegroup/");
        }
        return aegroupPath;
    }

    // cacheDir/algo/
    public String getAlgoPath() {
        if (algoPath == null) {
            algoPath = storage.getCacheFile("algo/");
            FileSystemUtils.createDirs(algoPath);
        }
        return algoPath;
    }

    // cacheDir/skeleton/
    public String getSkeletonPath() {
        if (skeletonPath == null) {
            skeletonPath = storage.getCacheFile("skeleton/");
            FileSystemUtils.createDirs(skeletonPath);
        }
        return skeletonPath;
    }

    /**
     * 获得工程文件存放目录（公有目录下的 .projects/）
     */
    public String getProjectPath() {
        if (TextUtils.isEmpty(projectPath)) {
            // With projectName "demo" this gives "<appData>/demo/.public/.projects/", since
            // getPublicPath already ends with a separator.
            projectPath = getPublicPath() + PROJECTS_DIR_NAME;
        }
        if (TextUtils.isEmpty(projectPath)) {
            throw new RuntimeException("mProjectPath is null, can't run anymore");
        }
        return projectPath;
    }

    /**
     * 获得公有目录 .public/，并在其中创建 .nomedia
     */
    public String getPublicPath() {
        if (publicPath == null) {
            publicPath = storage.getProjectRootFile(PUBLIC_DIR_NAME);
            // Creates the directory and places a .nomedia file inside it.
            StoragePaths.createNoMediaDir(publicPath);
        }
        return publicPath;
    }

    /**
     * 视频 point.json 路径
     */
    public String getPointJsonPath() {
        if (pointPath == null) {
            pointPath = storage.getExternalFilesFile("point/");
            FileSystemUtils.createDirs(pointPath);
        }
        // Only the point/ directory is created; the returned path is a file inside it, and that
        // file is not created here.
        return pointPath + "point.json";
    }

    // 轨迹文件 externalFilesDir/cameratrack/
    public String getCameraTrackPath() {
        if (cameraTrackPath == null) {
            cameraTrackPath = storage.getExternalFilesFile("cameratrack/");
            FileSystemUtils.createDirs(cameraTrackPath);
        }
        return cameraTrackPath;
    }

    /**
     * 抠图文件 cacheDir/seg/
     */
    public String getSegPath() {
        if (segPath == null) {
            segPath = storage.getCacheFile("seg/");
            FileSystemUtils.createDirs(segPath);
        }
        return segPath;
    }

    public String getTempDirPath() {
        if (tempDirPath == null) {
            tempDirPath = storage.getExternalFilesFile("tempdir/");
            // Lives under the external files root, while tmpPath lives under the cache root.
            FileSystemUtils.createDirs(tempDirPath);
        }
        return tempDirPath;
    }

    public String getTmpPath() {
        return tmpPath;
    }
}
