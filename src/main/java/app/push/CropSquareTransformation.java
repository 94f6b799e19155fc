/*
 * Center-crops a bitmap to a square for Glide, taking the square's side from the shorter target
 * dimension by default or the longer one when asked. The chosen side is kept in size, and size
 * feeds the disk cache key, equals and hashCode. Because of that, two instances compare equal only
 * after their transforms have produced the same side.
 */
package app.push;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

/**
 * A {@link com.bumptech.glide.load.Transformation} that crops an image to a square
 * whose side is the shorter (or, if requested, the longer) of the target width
 * and height.
 */
public class CropSquareTransformation extends BitmapTransformation {
    public static final int TRANSFORM_VERSION = 1;
    /**
     * Part of every disk cache key, so bumping TRANSFORM_VERSION makes Glide skip bitmaps cached
     * under the old key.
     */
    public static final String ID = "jp.wasabeef.glide.transformations.CropSquareTransformation" + "." + TRANSFORM_VERSION;

    /**
     * Written by each transform call and 0 before the first one, so equals, hashCode and
     * updateDiskCacheKey reflect the most recent transform.
     */
    public int size;

    public boolean shortSide;

    public CropSquareTransformation() {
        super();
        this.shortSide = true;
    }

    public CropSquareTransformation(boolean shortSide) {
        super();
        this.shortSide = shortSide;
    }

    @Override
    protected Bitmap transform(@NonNull Context context, @NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        if (shortSide) {
            // Example: outWidth 300 and outHeight 200 give size 200 here, or 300 on the long-side
            // branch; centerCrop then scales and crops to size by size.
            size = Math.min(outWidth, outHeight);
        } else {
            size = Math.max(outWidth, outHeight);
        }
        return TransformationUtils.centerCrop(pool, toTransform, size, size);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The ".long" suffix keeps long-side results apart from short-side results of the same
        // size in the disk cache.
        String data = shortSide ? ID + size : ID + size + ".long";
        messageDigest.update(data.getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropSquareTransformation && ((CropSquareTransformation) o).size == size
                && ((CropSquareTransformation) o).shortSide == shortSide;
    }

    @Override
    public int hashCode() {
        // Adds size times ten plus one for short side, so instances that equals accepts always get
        // the same hash.
        return -789843280 + size * 10 + (shortSide ? 1 : 0);
    }

    @Override
    public String toString() {
        return "CropSquareTransformation(size=" + size + ")";
    }
}
