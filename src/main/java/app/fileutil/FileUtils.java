package app.fileutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * File helpers of the upload component.
 */
public class FileUtils {

    public static boolean isExistingFile(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    /** the name after the last separator; null for a null path */
    public static String getFileName(String filePath) {
        return filePath == null ? null : filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /** the directory part, without the trailing separator; null when there is none */
    public static String getParentPath(String filePath) {
        return filePath == null ? null : new File(filePath).getParent();
    }

    /** true when the directory exists afterwards */
    public static boolean createDirectory(String dirPath) {
        File dir = new File(dirPath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean copyFile(String srcPath, String destPath) {
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** a key for a path that is safe as a file or column value: the MD5 of the path, in hex */
    public static String getCacheKey(String path) {
        if (path == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(path.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(path.hashCode());
        }
    }
}
