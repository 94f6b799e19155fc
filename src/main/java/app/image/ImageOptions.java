/*
 * Builds the Glide request options shared by ImageLoader. It picks a bitmap transformation from a
 * corner code, applies it to both ordinary bitmaps and animated WebP drawables, and sets disk
 * caching to RESOURCE. It also tells whether an Activity context is finishing or destroyed.
 */
package app.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

public class ImageOptions {

    // corner 为 999 且传入了 transformation 时使用该 transformation，否则按 corner 选择
    public static RequestOptions buildOptions(RequestOptions options, int corner, Transformation<Bitmap> transformation) {
        if (options == null) {
            options = new RequestOptions();
        }
        // The caller's transformation wins only when corner is exactly 999; for example, corner 3
        // with a transformation still yields CircleCrop.
        if (transformation == null || corner != 999) {
            transformation = createTransformation(corner);
        }
        if (transformation != null) {
            // Wrapping the same transformation in WebpDrawableTransformation gives animated WebP
            // frames the same crop as still bitmaps.
            options = options.optionalTransform(transformation).optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transformation));

        }
        return options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public static boolean isActivityDestroyed(Context context) {
        // Only Activity contexts are checked; an application or other context always counts as
        // alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return true;
            }
            return activity.isDestroyed();
        }
        return false;
    }

    public static Transformation<Bitmap> createTransformation(int corner) {
        Transformation<Bitmap> transformation;
        switch (corner) {
            case 2:
                transformation = new FitCenter();
                break;
            case 3:
                transformation = new CircleCrop();
                break;
            case 5:
                transformation = new CenterInside();
                break;
            // Any unlisted code, including -1 and 999, yields CenterCrop, so the result is never
            // null.
            default:
                transformation = new CenterCrop();
                break;
        }
        return transformation;
    }
}
