/*
 * Checks which Bitmap transformation ImageOptions.buildOptions puts into Glide RequestOptions for
 * a given corner value and an optional caller transformation.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;

public class ImageOptionsTest {

    @Test
    public void callerTransformationOnlyWithCorner999() {
        Transformation<Bitmap> own = new FitCenter();

        // With 999 and a caller transformation, that same instance is used for bitmaps, animated
        // WebP gets a WebpDrawableTransformation, and the disk cache keeps transformed resources.
        RequestOptions chosen = ImageOptions.buildOptions(null, 999, own);
        assertSame(own, chosen.getTransformations().get(Bitmap.class));
        assertTrue(chosen.getTransformations().get(WebpDrawable.class) instanceof WebpDrawableTransformation);
        assertEquals(DiskCacheStrategy.RESOURCE, chosen.getDiskCacheStrategy());

        // With 3 a CircleCrop replaces the caller's transformation; with 999 and none given,
        // CenterCrop is the fallback.
        RequestOptions byCorner = ImageOptions.buildOptions(null, 3, own);
        assertTrue(byCorner.getTransformations().get(Bitmap.class) instanceof CircleCrop);

        RequestOptions fallback = ImageOptions.buildOptions(null, 999, null);
        assertTrue(fallback.getTransformations().get(Bitmap.class) instanceof CenterCrop);
    }
}
