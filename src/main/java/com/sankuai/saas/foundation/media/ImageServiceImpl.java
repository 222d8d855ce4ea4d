/*
 * Loads images through Picasso, either into an ImageView or into a listener callback, and starts
 * photo capture through TakeImageTask. Each load builds a RequestCreator from the source type and
 * takes a fresh token. It stores its target in a concurrent map under that token and posts the
 * into call to the main-thread scheduler. The target removes its own entry when the load succeeds
 * or fails. cancelLoadImage removes the entry and cancels the matching Picasso request.
 */
package com.sankuai.saas.foundation.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.media.listener.OnImageLoadListener;
import com.sankuai.saas.foundation.media.listener.OnTakeImageListener;
import com.sankuai.saas.foundation.media.model.IImageSource;
import com.sankuai.saas.foundation.media.model.ImageSource;
import com.sankuai.saas.foundation.media.parameter.TakeImageParameter;
import com.sankuai.saas.foundation.media.task.TakeImageTask;
import com.sankuai.saas.foundation.media.utils.ConvertUtils;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.PicassoDrawableImageViewTarget;
import com.squareup.picasso.PicassoDrawableTarget;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@Service(service = ImageService.class)
final class ImageServiceImpl extends ABundleService implements ImageService {

    /**
     * Static, so tokens are unique across service instances; starting at 1 means issued tokens
     * begin above INVALID_TOKEN (0).
     */
    private static final AtomicInteger TOKEN_GENERATOR = new AtomicInteger(1);
    /**
     * Maps each token to its pending target; entries may be added and removed on different
     * threads, hence the concurrent map.
     */
    private final Map<Integer, Object> requestQueue = new ConcurrentHashMap<>();

    @Override
    public void cancelLoadImage(final int token) {
        if (token != INVALID_TOKEN) {
            // remove returns null for finished, already cancelled or unknown tokens, and neither
            // instanceof check matches null, so such calls do nothing.
            final Object object = requestQueue.remove(token);
            // Picks the cancelRequest overload that matches the stored kind: the ImageView target
            // or the listener Target.
            if (object instanceof PicassoDrawableTarget) {
                Picasso.cancelRequest((PicassoDrawableTarget) object);
            } else if (object instanceof Target) {
                Picasso.cancelRequest((Target) object);
            }
        }
    }

    @Override
    public int loadImage(@NonNull IImageSource imageSource, @NonNull ImageView view) {
        Preconditions.requireNonNull(imageSource);
        Preconditions.requireNonNull(view);
        RequestCreator creator;
        // Types 1, 2 and 3 select uri, resource id and byte array loading; any other value is
        // treated as unloadable.
        switch (imageSource.getSourceType()) {
            case 1:
                // uri
                creator = Picasso.with(SaContext.getContext()).load(imageSource.getSourceUri());
                break;
            case 2:
                // resource id
                creator = Picasso.with(SaContext.getContext()).load(imageSource.getSourceResId());
                break;
            case 3:
                // byte array
                creator = Picasso.with(SaContext.getContext()).load(imageSource.getSourceBytes());
                break;
            // Unknown type: shows the error image directly, preferring the resource id, and
            // returns INVALID_TOKEN without queuing anything.
            default:
                if (imageSource.getErrorResId() != 0) {
                    view.setImageResource(imageSource.getErrorResId());
                } else if (imageSource.getErrorDrawable() != null) {
                    view.setImageDrawable(imageSource.getErrorDrawable());
                }
                return INVALID_TOKEN;
        }
        // A placeholder resource id wins over a drawable; with neither, the placeholder is
        // switched off explicitly.
        if (imageSource.getPlaceholderResId() != 0) {
            creator.placeholder(imageSource.getPlaceholderResId());
        } else if (imageSource.getPlaceholderDrawable() != null) {
            creator.placeholder(imageSource.getPlaceholderDrawable());
        } else {
            creator.noPlaceholder();
        }
        if (imageSource.getErrorResId() != 0) {
            creator.error(imageSource.getErrorResId());
        } else if (imageSource.getErrorDrawable() != null) {
            creator.error(imageSource.getErrorDrawable());
        }
        // Resizes only when both sides are non-zero; adding 0.5 before the int cast rounds to
        // nearest, e.g. 99.6 becomes 100.1, then 100.
        if (imageSource.getWidth() != 0 && imageSource.getHeight() != 0) {
            creator.resize((int) (imageSource.getWidth() + 0.5), (int) (imageSource.getHeight() + 0.5));
        }
        if (imageSource.isUseFade()) {
            creator.crossFade();
        }
        creator.skipMemoryCache(imageSource.isSkipMemoryCache());
        creator.diskCacheStrategy(ConvertUtils.convertDiskCacheStrategy(imageSource.getDiskCacheStrategy()));
        int token = TOKEN_GENERATOR.getAndIncrement();
        SaasPicassoDrawableTarget target = new SaasPicassoDrawableTarget(token, view);
        // Stored before posting, so a cancelLoadImage that runs before the posted task still finds
        // and cancels this target.
        requestQueue.put(token, target);
        // The into call is deferred to the main thread; the token is returned without waiting for
        // the load.
        MainHandlerSchedulers.post(() -> creator.into(target));
        return token;
    }

    @Override
    public int loadImage(@NonNull IImageSource imageSource, OnImageLoadListener listener) {
        Preconditions.requireNonNull(imageSource);
        Preconditions.requireNonNull(listener);
        RequestCreator creator;
        switch (imageSource.getSourceType()) {
            case 1:
                // uri
                creator = Picasso.with(SaContext.getContext()).load(imageSource.getSourceUri());
                break;
            case 2:
                // resource id
                creator = Picasso.with(SaContext.getContext()).load(imageSource.getSourceResId());
                break;
            case 3:
                // byte array
                creator = Picasso.with(SaContext.getContext()).load(imageSource.getSourceBytes());
                break;
            default:
                // Unknown type returns INVALID_TOKEN without calling the listener.
                return INVALID_TOKEN;
        }
        creator.skipMemoryCache(imageSource.isSkipMemoryCache());
        creator.diskCacheStrategy(ConvertUtils.convertDiskCacheStrategy(imageSource.getDiskCacheStrategy()));
        int token = TOKEN_GENERATOR.getAndIncrement();
        // Each callback first drops the token's entry, so a later cancelLoadImage with that token
        // does nothing.
        Target t = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom from) {
                requestQueue.remove(token);
                listener.onBitmapLoaded(bitmap);
            }

            @Override
            public void onBitmapFailed(final Drawable errorDrawable) {
                requestQueue.remove(token);
                // Code -1 marks a failure reported by Picasso; code -2 below marks an exception
                // thrown while starting the load.
                listener.onBitmapLoadFailed(-1, "图片下载失败");
            }

            @Override
            public void onPrepareLoad(final Drawable placeHolderDrawable) {

            }
        };
        // As in the ImageView path, the entry is removed when loading ends or when
        // cancelLoadImage is called.
        requestQueue.put(token, t);
        MainHandlerSchedulers.post(() -> {
            try {
                creator.into(t);
            } catch (Exception e) {
                requestQueue.remove(token);
                listener.onBitmapLoadFailed(-2, "图片下载失败，" + e.getMessage());
            }
        });
        return token;
    }

    @Override
    public IImageSource createImageSource(String pathOrResId) {
        return ImageSource.create(pathOrResId);
    }

    @Override
    public void takeImage(@NonNull Activity activity, @Nullable TakeImageParameter param, @NonNull OnTakeImageListener listener) {
        // A null parameter falls back to the shared default.
        param = null == param ? TakeImageParameter.DEFAULT_PARAMETER : param;
        new TakeImageTask(param, listener).start(activity);
    }

    /**
     * Image view target that drops its request from the queue once loading has finished.
     */
    private class SaasPicassoDrawableTarget extends PicassoDrawableImageViewTarget {

        /**
         * Key under which this target sits in requestQueue.
         */
        private final int token;

        private SaasPicassoDrawableTarget(final int token, final ImageView view) {
            super(view);
            this.token = token;
        }

        @Override
        public void onResourceReady(final PicassoDrawable resource, final Picasso.LoadedFrom from) {
            // The base class handles the view first, then the entry is removed so the map stops
            // holding this target.
            super.onResourceReady(resource, from);
            requestQueue.remove(token);
        }

        @Override
        public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            requestQueue.remove(token);
        }
    }
}
