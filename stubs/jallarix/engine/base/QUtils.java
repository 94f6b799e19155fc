// Stand-in for the native video engine's jallarix.engine.base.QUtils (the engine library is not available here): time and size maths; codec queries answer "not supported"
package jallarix.engine.base;

import jallarix.engine.QEngine;
import jallarix.utils.QBitmap;
import jallarix.utils.QSize;

import android.graphics.BitmapFactory;

import java.io.File;

public class QUtils {
    public static final int LAYOUT_MODE_PORTRAIT = 1;
    public static final int LAYOUT_MODE_LANDSCAPE = 2;
    public static final int LAYOUT_MODE_SQUARE = 4;

    /** A length played at a speed: scaled down (toSource false) or back up (toSource true). */
    public static int convertPosition(int position, float speed, boolean toSource) {
        if (speed <= 0f) {
            return position;
        }
        return Math.round(toSource ? position * speed : position / speed);
    }

    public static int getLayoutMode(int width, int height) {
        if (width == height) {
            return LAYOUT_MODE_SQUARE;
        }
        return width > height ? LAYOUT_MODE_LANDSCAPE : LAYOUT_MODE_PORTRAIT;
    }

    /** Width and height of an image file; other media are not decoded here. */
    public static QVideoInfo getVideoInfo(QEngine engine, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        QVideoInfo info = new QVideoInfo();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        info.set(QVideoInfo.FIELD_WIDTH, Math.max(0, options.outWidth));
        info.set(QVideoInfo.FIELD_HEIGHT, Math.max(0, options.outHeight));
        return info;
    }

    public static boolean isFileEditable(QEngine engine, String path) {
        return path != null && new File(path).isFile();
    }

    public static int IsSupportHD(QEngine engine) {
        return 0;
    }

    public static boolean IsSupportNSX() {
        return false;
    }

    public static int GetHWVDecoderCount(QEngine engine) {
        return 0;
    }

    public static boolean QueryHWEncCap(QEngine engine, int codec, int width, int height) {
        return false;
    }

    public static int QueryHWDecCap(QEngine engine, int codec, int width, int height, boolean secure) {
        return 0;
    }

    public static boolean IsNeedTranscode(QEngine engine, QVideoImportParam param, int[] result) {
        return false;
    }

    public static QVideoImportFormat TransformVImportFormat(int format) {
        QVideoImportFormat importFormat = new QVideoImportFormat();
        importFormat.mVideoFormat = format;
        return importFormat;
    }

    /** Bits per second for the size and frame rate at the given quality. */
    public static int caculateVideoBitrate(QEngine engine, int codec, int fps, int width, int height, int mode, int flag, int level) {
        return Math.max(1, width) * Math.max(1, height) * Math.max(1, fps) / 10 * Math.max(1, level);
    }

    /**
     * A picture as a sticker frame: its own size, one still frame, and as default region its size
     * on the stream (shrunk to fit it), centred, in 10000ths of the stream. Null for what isn't a
     * picture: animated templates are not parsed here.
     */
    public static QStyle.QAnimatedFrameTemplateInfo getAnimatedFrameInfo(QEngine engine, String path, QSize size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0 || size == null || size.mWidth <= 0 || size.mHeight <= 0) {
            return null;
        }
        QStyle.QAnimatedFrameTemplateInfo info = new QStyle.QAnimatedFrameTemplateInfo();
        info.frameWidth = options.outWidth;
        info.frameHeight = options.outHeight;
        float scale = Math.min(1f, Math.min(size.mWidth / (float) options.outWidth, size.mHeight / (float) options.outHeight));
        int width = Math.max(1, Math.round(options.outWidth * scale * 10000f / size.mWidth));
        int height = Math.max(1, Math.round(options.outHeight * scale * 10000f / size.mHeight));
        info.defaultRegion.set((10000 - width) / 2, (10000 - height) / 2, (10000 + width) / 2, (10000 + height) / 2);
        return info;
    }

    public static int getAnimatedFrameBitmap(QEngine engine, String path, int frameIndex, QBitmap bitmap) {
        return StandInStore.ERR_NOT_SUPPORTED;
    }

    public static class QVideoImportFormat {
        public int mVideoFormat;
        public int mWidth;
        public int mHeight;
    }
}
