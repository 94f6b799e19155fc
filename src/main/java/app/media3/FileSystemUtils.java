/*
 * Static helpers that test, create, name, copy and delete files by path string. Most of them
 * return false, "" or 0 instead of throwing when the path is empty or an IO call fails. Directory
 * creation goes through createDir, which the copy and save helpers call on the target's parent
 * before they write. Copies stream through one 8 KB buffer.
 */
package app.media3;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.asset.AssetPaths;

/**
 * File and directory helpers on plain paths.
 */
public final class FileSystemUtils {
    private FileSystemUtils() {
    }

    public static boolean isFileExisted(String path) {
        // A directory at the path counts as not existing here.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** A file, or one of the engine's built-in templates (assets_android://…). */
    public static boolean fileExists(String path) {
        return AssetPaths.isResourceAvailable(path);
    }

    public static boolean isFileExists(String path) {
        return AssetPaths.isResourceAvailable(path);
    }

    /**
     * A file that exists and is not empty.
     */
    public static boolean isValidFile(String path) {
        // An empty file counts as invalid, even though it exists.
        return isFileExisted(path) && new File(path).length() > 0;
    }

    public static boolean isExistingDir(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean createDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // True when the path is already a directory. Otherwise mkdirs runs, and it returns false
        // if a plain file sits at the path or creation fails.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirs(String path) {
        return createDir(path);
    }

    public static boolean ensureDirectory(String path) {
        return createDir(path);
    }

    public static boolean ensureDirExists(String path) {
        return createDir(path);
    }

    /**
     * The parent folder with a trailing separator, or "" when there is none.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String parent = new File(path).getParent();
        // For example, "/a/b/c.mp3" gives "/a/b/", while a bare "c.mp3" has no parent and gives
        // "".
        return parent == null ? "" : parent + File.separator;
    }

    /**
     * The file's name without its folder and extension.
     */
    public static String getFileName(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // The test dot > 0 keeps a name that starts with a dot whole, so ".nomedia" stays
        // ".nomedia". "song.final.mp3" gives "song.final", since only the last extension is cut.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static long getFileSize(String path) {
        // Gives 0 for a missing file or a directory, so either looks the same as an empty file.
        return isFileExisted(path) ? new File(path).length() : 0L;
    }

    /**
     * The absolute form of the path.
     */
    public static String resolvePath(String path) {
        // A relative path is resolved against the process's working directory.
        return new File(path).getAbsolutePath();
    }

    /**
     * A folder name for any text: the MD5 of the text in hex.
     */
    public static String toDirName(String name) {
        try {
            // MD5 gives 16 bytes, written as 32 lowercase hex digits. The mask b & 0xff keeps
            // negative bytes from being printed with a sign.
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Reached only if MD5 or UTF-8 is unavailable. The hash-code fallback can be negative,
            // giving a name with a leading minus sign.
            return String.valueOf(name.hashCode());
        }
    }

    /**
     * dir + name + ext when that file does not exist yet, else with "_n" after the name, counting
     * up from start + 1.
     */
    public static String getFreeFileName(String dir, String name, String ext, int start) {
        String path = dir + name + ext;
        int index = start;
        // For example, with start 0 and both a.mp4 and a_1.mp4 taken, it tries a.mp4, then
        // a_1.mp4, and returns a_2.mp4. The plain name is always tried first, whatever start is.
        while (new File(path).exists()) {
            index++;
            path = dir + name + "_" + index + ext;
        }
        return path;
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Returns false both when nothing is at the path and when the delete fails. A non-empty
        // directory cannot be removed this way.
        return file.exists() && file.delete();
    }

    public static boolean copyFile(String src, String dst) {
        if (!isFileExisted(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        // The parent folder is made first. A bare file name has a null parent, which createDir
        // rejects, and the file is then opened relative to the working directory.
        createDir(new File(dst).getParent());
        // Both streams close on exit, also when the copy fails part-way, and dst may then hold
        // part of the data.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAsset(String assetPath, String dst, AssetManager assets) {
        createDir(new File(dst).getParent());
        // assetPath is relative to the APK's assets folder and is opened through the given
        // AssetManager.
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveBitmap(String path, Bitmap bitmap, int quality) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        createDir(new File(path).getParent());
        try (OutputStream out = new FileOutputStream(path)) {
            // Always writes JPEG, whatever the path's extension. Quality runs from 0 to 100.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
