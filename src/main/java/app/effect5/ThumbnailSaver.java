/*
 * Writes bitmaps to image files and removes exported or temporary cover files from a directory.
 * saveBitmap creates the parent directory and the file, then compresses at quality 100 as PNG or
 * JPEG depending on the path. It deletes the file again when the bitmap is null or compression
 * throws. saveThumbnail wraps saveBitmap with one extra log line.
 */
package app.effect5;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import app.media3.FileSystemUtils;

public class ThumbnailSaver {

    public static boolean deleteCoverFiles(String path) {
        String parentDirectory;
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Scans the directory that ImageCompressUtils.getParentDirectory returns for path; if that
        // is not a directory, the method returns false.
        File file = new File(parentDirectory = ImageCompressUtils.getParentDirectory(path));
        if (!file.isDirectory()) {
            return false;
        }
        for (File file1 : file.listFiles()) {
            // Only regular files whose absolute path contains "_exportCover_" or "_tempCover_" are
            // deleted; delete failures are ignored and true is still returned.
            if (file1 != null && file1.isFile() && !TextUtils.isEmpty(file1.getAbsolutePath()) && (file1.getAbsolutePath().contains("_exportCover_") || file1.getAbsolutePath().contains("_tempCover_"))) {
                file1.delete();
            }
        }
        return true;
    }

    public static boolean saveBitmap(Bitmap bitmap, String filePath) {
        Log.i("ThumbnailSaveUtils: ", "saveBitmap2File parentCreateSuccess = " + FileSystemUtils.createDir(new File(filePath).getParent()));
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.i("ThumbnailSaveUtils: ", "saveBitmap2File 1 error msg = " +
                        e.getMessage());
                return false;
            }
        }
        // The modification time is refreshed before writing, for new and existing files alike.
        file.setLastModified(System.currentTimeMillis());
        BufferedOutputStream bufferedOutputStream;
        try {
            // FileOutputStream truncates an existing file, so old content is replaced.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        } catch (FileNotFoundException e2) {
            Log.i("ThumbnailSaveUtils: ", "saveBitmap2File 2 error msg = " + e2.getMessage());
            return false;
        }
        String upperCase = filePath.toUpperCase(Locale.US);
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        // ".PNG" is matched anywhere in the path in any case, so "a.png" and "x.PNG.jpg" both
        // choose PNG; every other path is written as JPEG.
        if (upperCase.lastIndexOf(".PNG") != -1) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        // A null bitmap still leaves the file created above, so it is closed and deleted here to
        // avoid leaving an empty file.
        if (bitmap != null) {
            try {
                bitmap.compress(compressFormat, 100, bufferedOutputStream);
            } catch (Exception e) {
                Log.i("ThumbnailSaveUtils: ", "saveBitmap2File 4 compress error msg = " +
                        e.getMessage());
                closeQuietly(bufferedOutputStream);
                file.delete();
                return false;
            }
        } else {
            Log.i("ThumbnailSaveUtils: ", "saveBitmap2File 3 error msg = bitmap null");
            closeQuietly(bufferedOutputStream);
            file.delete();
            return false;
        }
        // A close failure returns false but leaves the written file in place.
        try {
            bufferedOutputStream.close();
        } catch (IOException e5) {
            Log.i("ThumbnailSaveUtils: ", "saveBitmap2File 5 error msg = " +
                    e5.getMessage());
            return false;
        }
        Log.i("ThumbnailSaveUtils: ", "saveBitmap2File true");
        return true;
    }

    /**
     * Used on failure paths, where a close error would only hide the earlier failure.
     */
    private static void closeQuietly(BufferedOutputStream stream) {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
    public static boolean saveThumbnail(Bitmap bitmap, String str) {
        boolean z = saveBitmap(bitmap,str);
        Log.e("TestCover: ", "on decodeThumbnail success = " + z + ", exportCoverPath = " + str);
        return z;
    }
}
