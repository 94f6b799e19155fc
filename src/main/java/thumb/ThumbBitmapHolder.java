/*
 * Keeps one blank 32-bit ARGB engine bitmap of a given size and recreates it only when the
 * requested size changes.
 */
package thumb;

import jallarix.utils.QBitmap;
import jallarix.utils.QBitmapFactory;
import jallarix.utils.QColorSpace;

public class ThumbBitmapHolder {

    public int width;
    public int height;
    public QBitmap bitmap = null;

    public ThumbBitmapHolder(int width, int height) {
        this.width = width;
        this.height = height;
        bitmap = QBitmapFactory.createQBitmapBlank(width, height, QColorSpace.QPAF_RGB32_A8R8G8B8);
    }

    public boolean updateSize(int w, int h) {
        // Returns true only when a new blank bitmap replaced the old one. With the same size, the
        // existing bitmap and its pixels are kept.
        if (w != this.width || h != this.height) {
            if (bitmap != null) {
                bitmap = null;
            }

            this.width = w;
            this.height = h;

            bitmap = QBitmapFactory.createQBitmapBlank(w, h, QColorSpace.QPAF_RGB32_A8R8G8B8);
            return true;
        }

        return false;
    }

    public void release() {
        // Only drops the reference; the holder keeps its width and height.
        if (bitmap != null) {
            bitmap = null;
        }
    }

    public QBitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(QBitmap bitmap) {
        this.bitmap = bitmap;
    }
}
