/*
 * File helpers for hashing, asset copying and path splitting. computeMd5 streams a file through an
 * MD5 digest and hands the bytes to toHex for a lowercase hex string. copyAssetIfMissing copies an
 * app asset to disk only when the target is absent or empty, and the path helpers cut names and
 * parent directories out of strings without touching the disk. Most methods report failures by
 * logging and returning null, an empty string or nothing rather than throwing.
 */
package app.media3;

import android.content.Context;
import android.text.TextUtils;

import com.dordeno.jallarix.common.LogUtilsV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

public class FileUtils {

    public static final int BUFFER_SIZE = 16 * 1024;

    public static String toHex(byte[] buffer) {
        String hex = "";
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 before formatting, and
            // one-digit results get a leading 0. Example: byte -1 gives ff and byte 10 gives 0a,
            // so each byte yields two characters.
            String digits = Integer.toHexString(buffer[i] & 0xFF);
            if (digits.length() == 1) {
                hex += "0";
            }
            hex = hex + digits;
        }
        return hex.toLowerCase(Locale.ENGLISH);
    }

    public static void copyAssetIfMissing(Context context, String folder, String assetName, String targetName) {
        try {
            // folder and targetName are joined without a separator, so folder must end with one.
            File targetFile = new File(folder + targetName);
            // A zero-length file counts as missing, so an empty leftover target is rewritten.
            if (!targetFile.exists() || targetFile.length() == 0) {
                InputStream inputStream = null;
                FileOutputStream fos = null;
                try {
                    inputStream = context.getAssets().open(assetName);
                    fos = new FileOutputStream(targetFile);
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = inputStream.read(buffer)) != -1) { // 循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount); // 将读取的输入流写入到输出流
                    }
                    fos.flush();
                } finally {
                    // The nested finally closes the output stream even if closing the asset stream
                    // throws; any IOException from open, copy or close is printed and swallowed.
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } finally {
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String getFileName(String fullPath) {
        if (TextUtils.isEmpty(fullPath)) {
            return "";
        }

        String str = "";

        try {
            int nIndex = 0;
            int extIndex = 0;

            nIndex = fullPath.lastIndexOf(File.separator) + 1;
            extIndex = fullPath.lastIndexOf('.');

            // Needs a separator and a dot after it. Example: /a/b.mp4 gives nIndex 3 and extIndex
            // 4, returning b.mp4 with its extension; b.mp4 with no separator, or /a.b/c, returns
            // an empty string.
            if (nIndex > 0 && extIndex > 0 && nIndex < extIndex) {
                str = fullPath.substring(nIndex, fullPath.length());
            }
        } catch (Exception ex) {
            LogUtilsV2.e("exception ex=" + ex.getMessage());
            return "";
        }
        return str;
    }

    public static String computeMd5(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        // Missing paths and directories give null, as does a stream that could not be opened.
        if (!file.exists() || file.isDirectory()) {
            return null;
        }
        String md5 = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fis == null) {
            return null;
        }

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            // Reads in BUFFER_SIZE chunks until end of stream; any exception during hashing closes
            // the stream and leaves md5 null, which is returned.
            while ((len = fis.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            fis.close();
            // MD5 yields 16 bytes, so a successful result is 32 lowercase hex characters.
            md5 = toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return !TextUtils.isEmpty(md5) ? md5.trim() : md5;
    }

    public static String getFileNameWithoutExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String strName = "";

        try {
            int nIndex = 0;
            int extIndex = 0;

            nIndex = filePath.lastIndexOf(File.separator) + 1;
            extIndex = filePath.lastIndexOf('.');

            // Same test as getFileName but cuts before the last dot. Example: /a/b.tar.gz gives
            // b.tar.
            if (nIndex > 0 && extIndex > 0 && nIndex < extIndex) {
                strName = filePath.substring(nIndex, extIndex);
            }
        } catch (Exception ex) {
            LogUtilsV2.e("exception ex=" + ex.getMessage());
            return "";
        }
        return strName;
    }

    public static String getParentDir(String filepath) {
        if (!TextUtils.isEmpty(filepath)) {
            try {
                int nIndex = 0;
                nIndex = filepath.lastIndexOf(File.separator);
                // Index 0 or -1 returns an empty string, so a root-level path such as /x gives
                // nothing. Example: /a/b.mp4 gives /a/ with a forward slash appended.
                if (nIndex > 0) {
                    filepath = filepath.substring(0, nIndex);
                    return filepath + "/";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }


    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file = new File(path);
        return file.exists();
    }
}
