// Stand-in for the native video engine's jallarix.utils.QAndroidBitmapFactory (the engine library is not available here): makes blank Android bitmaps
package jallarix.utils;

import android.graphics.Bitmap;

public class QAndroidBitmapFactory {
    /** A blank Android bitmap of the frame's size (no frames are decoded here). */
    public static Bitmap createBitmapFromQBitmap(QBitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
