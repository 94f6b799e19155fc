/*
 * Shrinks large images, or rewrites PNGs, to a bounded size and saves the result as a new file in
 * a target folder. compressImage checks the pixel count with isLargeImage, picks an unused output
 * name with buildOutputPath, decodes a scaled bitmap with decodeScaledBitmap, then writes PNG or
 * JPEG. A failure anywhere in that chain yields null instead of a path.
 */
package app.effect5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.dordeno.mobile.engine.entity.VeMSize;
import com.dordeno.jallarix.common.bitmapfun.util.ImageResizer;
import com.dordeno.jallarix.common.bitmapfun.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.effect4.HwCodecSupport;
import app.media3.FileSystemUtils;
import app.media3.MediaFileUtils;

public class ImageCompressUtils {

    /**
     * This is 307200 pixels; an image of 1000 by 400 (400000) counts as large.
     */
    public static final int MAX_PIXELS = 480 * 640;
    public static final VeMSize LARGE_SIZE = new VeMSize(960, 720);
    public static final VeMSize SMALL_SIZE = new VeMSize(640, 480);
    public static final String PNG_SUFFIX = ".png";

    /**
     * 压缩图片
     *
     * @param compressSuffiMode true - 总是生成JPG图片
     *                          false - PNG图片保持为PNG，其它生成JPG图片
     *
     * @return 生成的文件路径，如果为null，说明处理失败
     */
    public static String compressImage(String srcFile, String dstFolder,
                                       boolean compressSuffiMode) {
        FileOutputStream outputStream = null;
        if (dstFolder == null) {
            return null;
        }
        String dstFilePath = null;
        try {
            File editFile = new File(srcFile);
            if (!editFile.exists()) {
                return null;
            }
            boolean isPNGFile = 303 == MediaFileUtils.getFormatType(srcFile);
            // 图片像素不超过上限且无需保存为PNG时，无需处理
            if (!isLargeImage(srcFile) && (!isPNGFile || compressSuffiMode)) {
                // A small image is returned as is, unless it is PNG and compressSuffiMode is
                // false, which forces a rewrite to keep PNG output.
                return srcFile;
            }
            if (isPNGFile && !compressSuffiMode) {
                dstFilePath = buildOutputPath(dstFolder, srcFile, PNG_SUFFIX);
            } else {
                dstFilePath = buildOutputPath(dstFolder, srcFile, ".jpg");
            }
            if (dstFilePath == null) {
                return null;
            }

            // The target box is 640 by 480, widened to 960 by 720 when HwCodecSupport reports its
            // cached enhanced support flag.
            VeMSize bmpSize = SMALL_SIZE;

            if (HwCodecSupport.getCachedHdEnhancedSupportAlt()) {
                bmpSize = LARGE_SIZE;
            }

            Bitmap dstBmp = decodeScaledBitmap(srcFile, bmpSize);
            if (dstBmp == null) {
                return null;
            }

            if (!FileSystemUtils.isExistingDir(dstFolder)) {
                FileSystemUtils.createDir(dstFolder);
            }

            File destFile = new File(dstFilePath);
            if (destFile.exists()) {
                destFile.delete();
            }

            outputStream = new FileOutputStream(new File(dstFilePath));

            // 如果是PNG图片存为PNG
            if (isPNGFile && !compressSuffiMode) {
                dstBmp.compress(Bitmap.CompressFormat.PNG, 100 /*ignored for PNG*/, outputStream);
            } else {
                dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                // Bitmap.compress writes no EXIF, so the orientation read from the source is
                // stored in the new file's model tag after the pixels are written.
                int orientation = Utils.getFileOrientation(srcFile);
                ExifInterface exifInterface = new ExifInterface(dstFilePath);
                exifInterface.setAttribute(ExifInterface.TAG_MODEL, "JallaRix@" + orientation);
                exifInterface.saveAttributes();
            }
        } catch (Exception ex) {
            // Any exception from the file, bitmap or EXIF work makes the method return null.
            dstFilePath = null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dstFilePath;
    }

    public static boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        return new File(path).exists();
    }

    /**
     * 得到输出文件路径，总是生成一个新的不存在的文件
     */
    public static String buildOutputPath(String dstPath, String srcPath, String desiredSuffix) {
        String dstFilePath = null;
        // A source path with no dot at all yields null.
        int dotIndex = srcPath.lastIndexOf('.');
        if (dotIndex < 0) {
            return dstFilePath;
        }
        int slashIndex = srcPath.lastIndexOf('/');
        if (dotIndex < slashIndex) {
            // The dot belongs to a folder name, so the file name has no extension.
            dotIndex = srcPath.length();
        }
        // Example: srcPath /a/b/photo.jpeg with dstPath /out/ and suffix .jpg gives the file name
        // photo, and the loop tries /out/photo_1.jpg, then /out/photo_2.jpg while the earlier ones
        // exist.
        String fileName = srcPath.substring(slashIndex + 1, dotIndex);
        // A null desiredSuffix keeps the source extension, which is empty when the dot belonged to
        // a folder.
        final String suffix = desiredSuffix == null ? srcPath.substring(dotIndex) : desiredSuffix;

        int index = 0;
        File dstFile;
        do {
            String tfile = dstPath + fileName + "_" + ++index + suffix;
            dstFile = new File(tfile);
        } while (dstFile.isFile() && dstFile.exists());

        dstFilePath = dstFile.getAbsolutePath();

        return dstFilePath;
    }

    public static String getParentDirectory(String path) {
        String parentDir = "";
        try {
            if (!TextUtils.isEmpty(path)) {
                // Returns the text before the last separator plus a slash, or an empty string when
                // the path is empty or the separator is absent or at index 0.
                int findIndex = path.lastIndexOf(File.separator);
                if (findIndex > 0) {
                    parentDir = path.substring(0, findIndex) + "/";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentDir;
    }

    /**
     * The scaling itself is done by ImageResizer with the target width and height; a null result
     * makes compressImage fail.
     */
    public static Bitmap decodeScaledBitmap(String strPath, VeMSize bmpSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只获取图片的范围, 不把图片读取到内存中
        BitmapFactory.decodeFile(strPath, options);

        // -- Do the resizing
        return ImageResizer.bilinearDecodeBitmapFromImageFile(strPath,
                bmpSize.width, bmpSize.height, true);
    }

    public static boolean isLargeImage(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 只获取图片的范围, 不把图片读取到内存中
        BitmapFactory.decodeFile(file, options);
        // If the file cannot be decoded, BitmapFactory leaves both sizes at -1, so the product is
        // 1 and the image counts as small.
        return options.outHeight * options.outWidth > MAX_PIXELS;
    }
}
