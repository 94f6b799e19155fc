/*
 * Renders one frame of an animated file into a reusable engine bitmap and returns it as an Android
 * Bitmap. The frame area is capped at 1280x720 and each side is aligned to a multiple of 4. The
 * single static ThumbBitmapHolder is reused or resized on each call until release drops it.
 */
package thumb;

import android.graphics.Bitmap;

import com.dordeno.mobile.engine.entity.VeMSize;

import jallarix.engine.base.QUtils;
import jallarix.utils.QAndroidBitmapFactory;
import jallarix.utils.QBitmap;

import app.EngineFacade;
import app.media3.AppLogger;
import app.media3.SizeUtil;

public class ThumbUtil {

    public static final String TAG = "XYSDKEffectThumbUtil";

    public static volatile ThumbBitmapHolder sBitmapCache;

    public static Bitmap decodeThumbnail(String filePath, int frameIdx, float w, float h) {
        long timeStart = System.currentTimeMillis();

        if (w <= 0 || h <= 0) {
            return null;
        }

        final int HD_WIDTH = 1280;
        final int HD_HEIGHT = 720;
        float freq = w * h;
        final int MAX_FREQ = HD_WIDTH * HD_HEIGHT;
        // Only an area strictly above 1280*720 is shrunk. For example, 1920x1080 (2,073,600) is
        // fitted into the HD box, while 1280x720 itself passes unchanged.
        if (freq > MAX_FREQ) {//高于1280*720
            VeMSize videoBoxSize = new VeMSize((int) w, (int) h);
            VeMSize fitSize = new VeMSize(HD_HEIGHT, HD_WIDTH);
            VeMSize fitVideoBoxOut = SizeUtil.fitSizeWithin(videoBoxSize, fitSize);
            w = fitVideoBoxOut.width;
            h = fitVideoBoxOut.height;
        }

        float alignWidth = SizeUtil.roundToMultiple((int) w, 4);
        float alignHeight = SizeUtil.roundToMultiple((int) h, 4);

        if (sBitmapCache == null) {
            sBitmapCache = new ThumbBitmapHolder((int) alignWidth, (int) alignHeight);
        } else {
            // updateSize's return value is not needed, because either way getBitmap afterwards has
            // the aligned size.
            sBitmapCache.updateSize((int) alignWidth, (int) alignHeight);
        }

        QBitmap bitmap = sBitmapCache.getBitmap();
        if (bitmap == null) {
            return null;
        }

        int result = QUtils.getAnimatedFrameBitmap(EngineFacade.getQEngine(), filePath, frameIdx, bitmap);
        // Any non-zero engine result is treated as failure.
        if (result != 0) {
            return null;
        }

        Bitmap anBitmap = QAndroidBitmapFactory.createBitmapFromQBitmap(bitmap, false);
        long timeEnd = System.currentTimeMillis();
        AppLogger.log(TAG, "Alex decode time = " + (timeEnd - timeStart));
        return anBitmap;
    }

    public static void release() {
        if (sBitmapCache != null) {
            sBitmapCache.release();
            // Clearing the field makes the next decodeThumbnail allocate a fresh holder.
            sBitmapCache = null;
        }
    }
}
