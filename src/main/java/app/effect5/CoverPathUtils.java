/*
 * Builds cover and recording paths under the configured cover directories, and stores one cover
 * title per directory through a file cache. The three directory helpers differ in their root
 * (cover root or cover cache) and in whether the name goes through FileSystemUtils.toDirName; each
 * returns an empty string for an empty name. The title is read and written under a fixed key in
 * the parent directory of the given path, so all files in one directory share one title. The
 * record-path builders append a timestamped file name and create the directory when a non-empty
 * parent is given.
 */
package app.effect5;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dordeno.mobile.component.filecache.FileCache;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import app.config.AppConfig;
import app.EngineFacade;
import app.media3.FileSystemUtils;

public class CoverPathUtils {
    /**
     * loadCoverTitle and saveCoverTitle both use this key, which is how each sees the other's
     * value.
     */
    public static final String TITLE_CACHE_KEY = "cover_title";
    /**
     * 根据目录名，获取目录，目录为 AppConfig.getCoverRootDir() 的二级目录
     */
    public static String getCoverDirByName(String dirName) {
        // An empty dirName gives "" instead of a path. A real result always ends with a separator,
        // and the name is passed through FileSystemUtils.toDirName.
        return !TextUtils.isEmpty(dirName) ? AppConfig.getCoverRootDir() + FileSystemUtils.toDirName(dirName) + File.separator : "";
    }

    /**
     * 根据目录名，获取目录，目录为 AppConfig.getCoverCacheDir() 的二级目录
     */
    public static String getCoverDirHashed(String dirName) {
        return !TextUtils.isEmpty(dirName) ? AppConfig.getCoverCacheDir() + FileSystemUtils.toDirName(dirName) + File.separator : "";
    }

    /**
     * 根据目录名，获取目录，目录为 AppConfig.getCoverCacheDir() 的二级目录
     */
    public static String getCoverDir(String dirName) {
        // Unlike getCoverDirHashed, the name is appended unchanged, without toDirName.
        return !TextUtils.isEmpty(dirName) ? AppConfig.getCoverCacheDir() + dirName + File.separator : "";
    }

    public static String loadCoverTitle(String path) {
        String coverStr = "";
        if (!TextUtils.isEmpty(path)) {
            // The anonymous TypeToken tells the file cache that the stored value is a String.
            Type type = new TypeToken<String>() {
            }.getType();
            // The cache is located by absolute path at the parent directory of path, not at path
            // itself.
            coverStr = (String) new FileCache.l_2(EngineFacade.getAppContext(), TITLE_CACHE_KEY, type)
                    .c(FileCache.PathType.Absolute, getParentDir(path))
                    .a()
                    .u();
        }
        // An empty path or a missing or empty stored value gives an empty string, never null.
        return !TextUtils.isEmpty(coverStr) ? coverStr : "";
    }

    public static void saveCoverTitle(String path, String title) {
        if (!TextUtils.isEmpty(path)) {
            String value = title;
            // A null title is stored as an empty string, which loadCoverTitle also returns as
            // empty.
            if (value == null) {
                value = "";
            }
            Type type = new TypeToken<String>() {
            }.getType();
            new FileCache.l_2(EngineFacade.getAppContext(), TITLE_CACHE_KEY, type)
                    .c(FileCache.PathType.Absolute, getParentDir(path))
                    .a()
                    .v(value);
        }
    }

    public static String getParentDir(String path) {
        // java.io.File returns null here for a path with no parent part, such as a bare file name.
        return new File(path).getParent();
    }

    /**
     * 在 parentPath 目录下生成带时间戳的录制视频路径
     */
    public static String buildRecordPath(String parentPath) {
        // The slash is added before the check, so an empty parentPath gives a name starting with
        // "/".
        String recordPath = parentPath + "/";
        if (parentPath != null && parentPath.length() > 0) {
            FileSystemUtils.createDir(parentPath);
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Calendar months are zero-based, hence the +1. Fields are zero-padded into
        // record_YYYYMMDD_HHMMSS.mp4, so two calls within the same second return the same path.
        recordPath = recordPath + "record"
                + String.format(Locale.US, "_%04d%02d%02d_%02d%02d%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND))
                + ".mp4";
        return recordPath;
    }

    /**
     * 在 getCoverDirByName(parentPath) 目录下生成带时间戳的录制视频路径
     */
    public static String buildRecordPathInDir(String parentPath) {
        // An empty parentPath gives a bare file name with no directory. createDir receives
        // recordParentFolder, not parentPath as given.
        String recordParentFolder = getCoverDirByName(parentPath);
        String recordPath = recordParentFolder;
        if (parentPath != null && parentPath.length() > 0) {
            FileSystemUtils.createDir(recordParentFolder);
        }

        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // Uses the same timestamp naming as buildRecordPath, but the file sits under the cover
        // root directory for parentPath instead of directly in parentPath.
        recordPath = recordPath + "record"
                + String.format(Locale.US, "_%04d%02d%02d_%02d%02d%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND))
                + ".mp4";
        return recordPath;
    }
}
