/*
 * Produces the watermark PNG used by the editor, either by rendering a bundled drawable into a
 * templates folder or by copying a custom image there. When the class loads, the static block
 * looks for a custom watermark file and records what it finds in the static flag, the static path
 * and the preferences store. It checks first for a file with the marker name in the templates
 * folder, then falls back to the pictures folder. Both folders hang off the base directory of the
 * NotificationManagerHelper singleton, so that instance must be usable before this class is first
 * touched.
 */
package com.priretro.ailab.water;

import app.kv.AppPrefs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.valmenix.module_edit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import app.prefs.NotificationManagerHelper;

public class WaterMarkHelp {
    public static final String xyPicturesPath;
    public static final String defaultFileBaseName = "MemeZoo";
    public static final String pngSuffix = ".png";
    public static final String templateWatermarkPath;
    public static final String picturesFolder = ".pictures/";
    public static final String xyWatermarkFolder = "xywatermarks/";
    public static final String customWatermarkMarker = "meme_cus_watermark";
    public static final String watermarkFolder = "Watermark/";
    public static final String watermarkRecordKey = "watermark_record";
    public static final String customWatermarkPathKey = "custom_watermark_path";
    /**
     * Starts with the value stored under watermarkRecordKey, and the static scan replaces it when
     * it finds a file. copyFile's parameter of the same name shadows this field, so only the
     * initializer assigns it.
     */
    public static String customWatermarkPath;
    /**
     * Set by the static scan and by a successful copyFile; nothing here sets it back to false
     * after class initialization.
     */
    public static boolean customWatermarkFound;

    static {
        xyPicturesPath = NotificationManagerHelper.getInstance().editNewXYDeleteDirHome + xyWatermarkFolder + picturesFolder;
        templateWatermarkPath = NotificationManagerHelper.getInstance().editNewXYDeleteDirHome + "Templates/" + watermarkFolder;
        customWatermarkFound = false;
        // 获取上一次的录制的路径
        customWatermarkPath = AppPrefs.getString(watermarkRecordKey, "");

        File directory = new File(templateWatermarkPath);
        if (!directory.exists()) {
            // 文件夹不存在
            customWatermarkFound = false;
        } else {
            File[] files = directory.listFiles();
            // listFiles returns null when the path is not a readable directory, and the empty
            // array turns that case into a loop that does nothing.
            for (File file : files != null ? files : new File[0]) {
                String filePath = "";
                // This is a substring match, so a name such as "x_meme_cus_watermark.png" counts
                // as marked.
                if (file.getName().contains(customWatermarkMarker)) {
                    customWatermarkFound = true;
                    filePath = file.getAbsolutePath();
                }
                // This runs once per listed file until a marked one is found, so after the loop the
                // key holds the marked file's path, or an empty string if none has the marker.
                AppPrefs.putString(customWatermarkPathKey, filePath);
                if (customWatermarkFound) {
                    customWatermarkPath = filePath;
                    break;
                }
            }
        }
        // The pictures folder is consulted only when the templates folder is missing or holds no
        // marked file.
        if (!customWatermarkFound) {
            File picturesDir = new File(WaterMarkHelp.xyPicturesPath);
            if (picturesDir.exists()) {
                File[] files = picturesDir.listFiles();
                // At least one entry is needed, and the last one is taken in whatever order
                // listFiles returns.
                if (files != null && files.length > 0) {
                    customWatermarkFound = true;
                    File file = files[files.length - 1];
                    customWatermarkPath = file.getAbsolutePath();
                    AppPrefs.putString(customWatermarkPathKey, customWatermarkPath);
                }
            }
        }
    }

    /**
     * The source is opened before the destination, so a missing source throws before the
     * destination is created or truncated. Any exception is printed and swallowed, which leaves
     * the flag and the stored path as they were.
     */
    public static void copyFile(File file, String customWatermarkPath) {
        try {
            File sourceFile = new File(customWatermarkPath);
            try (FileInputStream fileInputStream = new FileInputStream(sourceFile);
                 FileOutputStream fileOutputStream = new FileOutputStream(file)) {

                byte[] buffer = new byte[1024];
                int byteRead;
                // read returns -1 at end of stream, and only byteRead bytes are written, so a
                // 2500-byte source is copied in chunks of 1024, 1024 and 452.
                while (-1 != (byteRead = fileInputStream.read(buffer))) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.flush();
            }
            // Only reached when the copy completed, so the flag and the stored path match a
            // written file.
            customWatermarkFound = true;
            AppPrefs.putString(customWatermarkPathKey, file.getAbsolutePath());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    public enum WaterType {
        AUTO,
        CUSTOM
    }

    /**
     * The custom path is always empty here, so a CUSTOM request copies from "" and returns "",
     * while AUTO renders the drawable and returns the new file's absolute path.
     */
    public static String getWatermarkPathForType(WaterType watermarkType, Context context) {
        String fileName = defaultFileBaseName + pngSuffix;
        String customWatermarkPath = "";
        return resolveWatermarkPath(fileName, customWatermarkPath, watermarkType, context);
    }

    /**
     * Only the non-CUSTOM branch returns a real path. The CUSTOM branch copies into
     * templateWatermarkPath/fileName and then falls through to "".
     */
    public static String resolveWatermarkPath(String fileName, String customWatermarkPath, WaterType watermarkType, Context context) {
        HashMap<String, String> keyValueMap = new HashMap<>();
        keyValueMap.put("staticContent", templateWatermarkPath);
        try {
            // A null or empty name returns "" before any folder is created.
            if (TextUtils.isEmpty(fileName)) {
                return "";
            }
            File moduleDir = new File(templateWatermarkPath);
            if (!moduleDir.exists()) {
                moduleDir.mkdirs();
            }
            File customFile = new File(templateWatermarkPath, fileName);
            if (watermarkType != WaterType.CUSTOM) {
                if (customFile.exists()) {
                    // deleteOnExit only schedules removal when the process exits, so the file is
                    // still present now and saveBitmapAsPng overwrites it below.
                    customFile.deleteOnExit(); // 在Java虚拟机退出时删除文件
                }
                File destinationFile = new File(templateWatermarkPath, fileName);
                Bitmap bitmap = createWatermarkBitmap(watermarkType, context.getResources());
                // createWatermarkBitmap returns null for any type that has no drawable mapped.
                if (bitmap == null) {
                    return "";
                }
                // 将图片保存到指定路径
                saveBitmapAsPng(destinationFile, bitmap);
                return destinationFile.getAbsolutePath();
            } else {
                // 复制文件
                copyFile(customFile, customWatermarkPath);
            }
        } catch (Exception e) {
        }
        // Also reached when any step above throws, because the catch discards the exception.
        return "";
    }

    /**
     * createNewFile does nothing if the file exists, and opening the stream truncates it anyway.
     * PNG is lossless, so the quality value of 100 has no effect on the output.
     */
    public static void saveBitmapAsPng(File outputFile, Bitmap bitmap) throws IOException {
        outputFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(outputFile);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

        fos.flush();
        fos.close();
    }

    public static String getDefaultWatermarkPath(Context context) {
        return getAutoWatermarkPath(context);
    }


    public static String getAutoWatermarkPath(Context context) {
        return getWatermarkPathForType(WaterType.AUTO, context);
    }

    /**
     * This method works as a cache keyed by outputFileName. If that file already exists, its path
     * is returned without decoding, so a changed drawable saved under an existing name is never
     * written again.
     */
    public static String cacheWatermarkFromResource(int drawableId, String outputFileName, Resources resources) {
        File moduleDir = new File(templateWatermarkPath);
        if (!moduleDir.exists()) {
            moduleDir.mkdirs();
        }

        File outputFile = new File(templateWatermarkPath, outputFileName);
        if (outputFile.exists()) {
            return outputFile.getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableId);
        // decodeResource yields an immutable bitmap, and a Canvas needs a mutable one, hence the
        // ARGB_8888 copy.
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.TRANSPARENT);
        Canvas combineCanvas = new Canvas(mutableBitmap);
        int width = mutableBitmap.getWidth(); // 获取图片的宽度
        int height = mutableBitmap.getHeight(); // 获取图片的高度

        // 绘制背景
        combineCanvas.drawRect(0, 0, width, height, bgPaint);
        // 绘制图片
        combineCanvas.drawBitmap(mutableBitmap, 0, 0, bgPaint);
        try {
            saveBitmapAsPng(outputFile, mutableBitmap);
        } catch (IOException e) {
            // On a write failure the caller gets "" rather than a path to a partial file.
            return "";
        }
        return outputFile.getPath();
    }

    public static Bitmap createWatermarkBitmap(WaterType watermarkType, Resources resources) {
        int drawableResId;
        // Only AUTO has a drawable, and every other value falls to 0, which makes the method
        // return null.
        switch (watermarkType) {
            case AUTO:
                drawableResId = R.drawable.edit_icon_water;
                break;
            default:
                drawableResId = 0; // 默认值为0
        }
        if (drawableResId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(resources, drawableResId);
            // The returned bitmap is this mutable copy, and resolveWatermarkPath saves it as a
            // PNG.
            Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint bgPaint = new Paint();
            bgPaint.setColor(Color.TRANSPARENT);
            Canvas combineCanvas = new Canvas(mutableBitmap);
            int width = mutableBitmap.getWidth(); // 获取图片的宽度
            int height = mutableBitmap.getHeight(); // 获取图片的高度

            // 绘制背景
            combineCanvas.drawRect(0, 0, width, height, bgPaint);
            // 绘制图片
            combineCanvas.drawBitmap(mutableBitmap, 0, 0, bgPaint);
            return mutableBitmap;
        }
        return null;
    }
}
