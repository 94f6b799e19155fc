package app.prefs;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders, named by the app's name: its data, private, cache, export, media and audio
 * folders, which the editor SDK, the recorder, the audio tools and the watermarks work in. Each
 * path ends with the separator. init sets them at start; the public media folders are made once
 * the storage permissions are granted.
 */
public class NotificationManagerHelper {

    private static final NotificationManagerHelper INSTANCE = new NotificationManagerHelper();

    public String APP_DATA_PATH;
    public String APP_PRIVATE_ROOT_PATH;
    public String APP_CACHE_PATH;
    public String xyExportPath;
    public String mediaSavePath;
    public String mediaStorageRelativePath;
    public String audioSavePath;
    public String rootPath;
    public String cacheDir;
    public String editNewXYDeleteDirHome;

    public static NotificationManagerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * With publicStorage the app's data folder is in the shared external storage; else in the
     * app's own external files folder.
     */
    public static void init(Context context, String appName, boolean publicStorage) {
        NotificationManagerHelper helper = INSTANCE;
        File dataBase = publicStorage ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir(null);
        if (dataBase == null) {
            dataBase = context.getFilesDir();
        }
        helper.APP_DATA_PATH = dir(dataBase, appName);
        helper.APP_PRIVATE_ROOT_PATH = dir(context.getFilesDir(), appName);
        helper.APP_CACHE_PATH = dir(context.getCacheDir(), appName);
        helper.xyExportPath = helper.APP_DATA_PATH + "export" + File.separator;
        helper.mediaStorageRelativePath = Environment.DIRECTORY_DCIM + File.separator + appName + File.separator;
        helper.mediaSavePath = dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName);
        helper.audioSavePath = dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), appName);
        helper.rootPath = helper.APP_PRIVATE_ROOT_PATH;
        helper.cacheDir = helper.APP_CACHE_PATH;
        helper.editNewXYDeleteDirHome = helper.APP_DATA_PATH;
        for (String path : new String[]{helper.APP_DATA_PATH, helper.APP_PRIVATE_ROOT_PATH, helper.APP_CACHE_PATH, helper.xyExportPath}) {
            new File(path).mkdirs();
        }
    }

    /** Makes the public media and audio folders, which need the storage permissions. */
    public void onPermissionsGranted() {
        new File(mediaSavePath).mkdirs();
        new File(audioSavePath).mkdirs();
    }

    private static String dir(File base, String name) {
        return base.getAbsolutePath() + File.separator + name + File.separator;
    }
}
