/*
 * Picks a folder name under the public DCIM directory, preferring Camera in any letter case.
 * Returns "" when that directory is missing, empty or unreadable.
 */
package deviceinfo;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The name of the camera's album folder (under DCIM), "" if there is none.
 */
public class AlbumInfoProvider {
    public static String getAlbumName(Context context) {
        try {
            File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File[] dirs = dcim.listFiles(File::isDirectory);
            if (dirs == null || dirs.length == 0) {
                return "";
            }
            for (File dir : dirs) {
                if (dir.getName().equalsIgnoreCase("Camera")) {
                    return dir.getName();
                }
            }
            // If there is no Camera folder, the first listed one is used, and listFiles gives no
            // fixed order.
            return dirs[0].getName();
        } catch (Throwable e) {
            return "";
        }
    }
}
