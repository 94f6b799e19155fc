/*
 * Keeps one process-wide map from any key to immutable bitmap copies, reached through a lazily
 * created singleton. The map is static, so every instance shares it, and clear() empties it for
 * all callers.
 */
package app.effect5;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {
    public static HashMap<Object, Bitmap> cache = new HashMap<>(20);
    public static BitmapCache instance = null;

    public static BitmapCache getInstance() {
        if (instance != null) return instance;
        else return instance = new BitmapCache();
    }

    public void put(Object key, Bitmap bmp) {
        if (cache == null || key == null || bmp == null || bmp.isRecycled()) return;
        // A copy is stored rather than the caller's bitmap, so recycling the original leaves the
        // cached entry usable.
        cache.put(key, bmp.copy(bmp.getConfig(), false));
    }

    public void clear() {
        if (cache != null) cache.clear();
    }

    public Bitmap get(Object key) {
        if (cache == null || key == null) return null;
        Bitmap b = cache.get(key);
        return (b == null || b.isRecycled()) ? null : b;
    }
}
