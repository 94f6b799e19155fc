/*
 * Registers finished image or video files with Android's MediaStore so that other apps can see
 * them, and deletes video rows by file path. insertIntoMediaStore classifies the file with
 * MediaFileUtils and builds ContentValues for the matching table. It uses getMimeType for the MIME
 * type and falls back to image/jpeg or video/mp4 when no type is found.
 */
package app.effect5;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import app.media3.MediaFileUtils;
import editmodel.VideoInfo;

import java.io.File;
import java.util.Locale;

public class MediaStoreHelper {

    public final static int TYPE_NONE = 0;
    public final static int TYPE_IMAGE = 1;
    public final static int TYPE_AUDIO = 2;
    public final static int TYPE_VIDEO = 3;

    public static String getMimeType(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Everything after the last dot is taken as the extension. When there is no dot,
        // lastIndexOf returns -1 and the whole path becomes the extension.
        int extIndex = filePath.lastIndexOf(".");
        String ext = filePath.substring(extIndex + 1);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        if (mimeTypeMap == null) {
            return null;
        }
        // The extension is lowercased with Locale.US, so "CLIP.MP4" is looked up as "mp4" whatever
        // the device's language. An unknown extension returns null.
        ext = ext.toLowerCase(Locale.US);
        return mimeTypeMap.getMimeTypeFromExtension(ext);
    }

    public static boolean insertIntoMediaStore(Context context, String filePath, VideoInfo videoInfo) {
        // The path must contain a dot. Only image and video formats are registered, and the path
        // must name an existing regular file; any other case returns false before anything is
        // inserted.
        if (null == context || filePath == null || filePath.lastIndexOf(".") < 0) {
            return false;
        }
        ContentValues cv = null;
        ContentResolver cr = context.getContentResolver();
        int format = MediaFileUtils.getFormatType(filePath);
        int type;
        if (MediaFileUtils.isImageType(format)) {
            type = TYPE_IMAGE;
        } else if (MediaFileUtils.isVideoType(format)) {
            type = TYPE_VIDEO;
        } else {
            return false;
        }

        File mediaFile = new File(filePath);
        if (!mediaFile.isFile()) {
            return false;
        }
        String fileName = mediaFile.getName();
        if (fileName.lastIndexOf(".") < 0) {
            return false;
        }
        // The title is the file name without its last extension, so "trip.final.mp4" gets the
        // title "trip.final".
        String name = fileName.substring(0, fileName.lastIndexOf("."));
        if (type == TYPE_IMAGE) {
            cv = new ContentValues(6);
            cv.put(MediaStore.Images.Media.TITLE, name);
            cv.put(MediaStore.Images.Media.DISPLAY_NAME, mediaFile.getName());
            cv.put(MediaStore.Images.Media.DATA, mediaFile.getPath());
            // The MediaStore date columns are in seconds, so the current time in milliseconds is
            // divided by 1000.
            cv.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            cv.put(MediaStore.Images.Media.SIZE, mediaFile.length());
            String mimeType = getMimeType(filePath);
            cv.put(MediaStore.Images.Media.MIME_TYPE, mimeType == null ? "image/jpeg" : mimeType);
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
        } else if (type == TYPE_VIDEO) {
            // The capacity matches the number of puts: six base columns, plus duration and
            // resolution when videoInfo is given.
            int count = videoInfo == null ? 6 : 8;
            cv = new ContentValues(count);
            cv.put(MediaStore.Video.Media.TITLE, name);
            cv.put(MediaStore.Video.Media.DISPLAY_NAME, mediaFile.getName());
            cv.put(MediaStore.Video.Media.DATA, mediaFile.getPath());
            cv.put(MediaStore.Video.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            cv.put(MediaStore.Video.Media.SIZE, mediaFile.length());
            String mimeType = getMimeType(filePath);
            cv.put(MediaStore.Video.Media.MIME_TYPE, mimeType == null ? "video/mp4" : mimeType);

            int duration = 0;
            String resolution = null;
            if (videoInfo != null) {
                duration = videoInfo.duration;
                // The resolution is written as width, "x", height, for example "1920x1080".
                resolution = videoInfo.width + "x" + videoInfo.height;
                cv.put(MediaStore.Video.Media.DURATION, duration);
                cv.put(MediaStore.Video.Media.RESOLUTION, resolution);
            }
            // Only the video insert catches IllegalArgumentException and returns false. The Uri
            // returned by either insert is not checked, so a true result means the insert call
            // finished.
            try {
                cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static boolean deleteMediaStoreEntry(Context context, String filePath) {
        // This returns false for a null context and on SDK levels above 29, which is Android 10.
        if (context == null || Build.VERSION.SDK_INT > 29) {
            return false;
        }
        try {
            ContentResolver cr = context.getContentResolver();
            String spath = filePath;
            String[] args = new String[]{spath};
            // This deletes rows in the external video table whose DATA column equals filePath
            // exactly. Any Throwable is printed and the method still returns true.
            cr.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " = ?", args);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }
}
