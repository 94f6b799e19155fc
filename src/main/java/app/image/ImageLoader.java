/*
 * Loads drawable resources, URLs and URIs into ImageView instances through Glide, and pauses or
 * resumes Glide requests by scroll state or on demand. Every load method first returns without
 * doing anything when the view is null or its context is an Activity that is finishing or
 * destroyed. It then gets its RequestOptions from ImageOptions.buildOptions, except
 * loadUrlWithPlaceholder, which builds its own. The corner value passed decides the crop: -1
 * selects the default CenterCrop, while 999 lets a caller's transformation through.
 */
package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoader {

    /**
     * Resumes requests while the user drags or once the list is idle, and pauses them only during
     * a fling's settling phase; any other state value leaves Glide unchanged. Pausing and resuming
     * act on the request manager that Glide.with returns for the RecyclerView's context.
     */
    public static void updateRequestsForScrollState(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            ImageLoader.resumeRequests(recyclerView.getContext());
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            ImageLoader.resumeRequests(recyclerView.getContext());
        } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
            ImageLoader.pauseRequests(recyclerView.getContext());
        }
    }

    public static void loadResId(@DrawableRes @RawRes int res, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }

        // Corner -1 hits the default branch of createTransformation, so the image is
        // center-cropped and the transformed resource is cached on disk.
        RequestOptions options = ImageOptions.buildOptions(null, -1, null);
        Glide.with(imageView.getContext())
                .load(res)
                .apply(ImageOptions.buildOptions(options, -1, null))
                .into(imageView);
    }

    public static void loadResIdWithTransform(int res, ImageView imageView, Transformation transformation) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // Corner 999 keeps the caller's transformation; if it is null, createTransformation(999)
        // falls back to CenterCrop.
        RequestOptions options = ImageOptions.buildOptions(null, 999, transformation);
        Glide.with(imageView.getContext())
                .load(res)
                .apply(options)
                .into(imageView);
    }

    public static void loadUrlWithPlaceholder(int placeHolder, String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // This skips buildOptions, so no crop transformation is added and only the disk cache
        // strategy and the placeholder apply.
        RequestOptions options = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .placeholder(placeHolder); // 占位图
        Glide.with(imageView.getContext())
            .load(url)
            .apply(options)
            .into(imageView);
    }

    public static void loadUrlWithPlaceholderAndTransform(int placeHolder, String url, ImageView imageView, Transformation transformation) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        // The placeholder is added on top of the options built for the caller's transformation and
        // is shown while the URL loads.
        RequestOptions options = ImageOptions.buildOptions(null, 999, transformation)
            .placeholder(placeHolder); // 图片占位 drawable

        Glide.with(imageView.getContext())
            .load(url)
            .apply(options)
            .into(imageView);
    }

    public static void loadUri(Uri uri, ImageView imageView, Transformation transformation) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        RequestOptions options = ImageOptions.buildOptions(null, 999, transformation);
        Glide.with(imageView.getContext())
                .load(uri)
                .apply(options)
                .into(imageView);
    }

    public static void loadUrl(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        RequestOptions options = ImageOptions.buildOptions(null, -1, null);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(ImageOptions.buildOptions(options, -1, null))
                .into(imageView);
    }

    public static void loadUrlWithTransform(String url, ImageView imageView, Transformation transformation) {
        if (imageView == null) {
            return;
        }
        if (ImageOptions.isActivityDestroyed(imageView.getContext())) {
            return;
        }
        RequestOptions options = ImageOptions.buildOptions(null, 999, transformation);
        Glide.with(imageView.getContext())
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    /**
     * Requests stay paused until resumeRequests is called for the same context, as
     * updateRequestsForScrollState does when scrolling turns to dragging or idle.
     */
    public static void pauseRequests(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeRequests(Context context) {
        Glide.with(context).resumeRequests();
    }
}
