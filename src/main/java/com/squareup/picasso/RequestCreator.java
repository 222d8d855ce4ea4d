/*
 * Turns the options gathered on one RequestCreator into a Glide request when into(..), get() or
 * preload(..) is called. The option setters only store fields. Each start builds a fresh builder
 * through typedRequest, which picks Glide's load overload by the model's runtime type. It then
 * goes through drawableRequest or bitmapRequest, which share applyOptions for placeholder, error,
 * size, caching, priority and listener, and glideTransformations for scaling followed by the
 * user's transformations. The into(..) overloads for Picasso targets first cancel the target's
 * earlier request and record the Glide target they create, while GlideRequestListener sits on
 * every request, telling targets where the result came from and forwarding outcomes to the user's
 * listener.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Collects the options of one image request; into(..), get() or preload(..) then start it on Glide.
 * Each option call returns this creator, so calls can be chained.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class RequestCreator {
    // Values of scaleType; only one is held, so the last of centerCrop(), fitCenter() or
    // centerInside() wins, and SCALE_NONE adds no scaling transformation.
    private static final int SCALE_NONE = 0;
    private static final int SCALE_CENTER_CROP = 1;
    private static final int SCALE_FIT_CENTER = 2;
    private static final int SCALE_CENTER_INSIDE = 3;

    private final Picasso picasso;
    // Any object; its runtime type decides which RequestManager.load overload typedRequest uses.
    private final Object model;

    // The placeholder setters keep at most one of this id and the drawable set; 0 here means no
    // resource.
    private int placeholderResId;
    private Drawable placeholderDrawable;
    // Paired like the placeholder: an id of 0 means none, and each error setter clears the other
    // field.
    private int errorResId;
    private Drawable errorDrawable;
    // Values of 0 or less mean unset; applyOptions overrides the size only when both are positive,
    // while get() falls back to the original size per dimension.
    private int targetWidth;
    private int targetHeight;
    // Read only by drawableRequest; bitmap requests never animate.
    private boolean crossFade;
    private boolean skipMemoryCache;
    // Null keeps Glide's default; priority below works the same way.
    private DiskCacheStrategy diskCacheStrategy;
    private Picasso.Priority priority;
    private int scaleType = SCALE_NONE;
    private boolean asBitmap;
    // Never holds null, since transform(..) rejects it; run after the scaling transformation in
    // insertion order.
    private final List<Transformation> transformations = new ArrayList<>();
    // May be null; applyOptions wraps it in a new GlideRequestListener for each request built.
    private RequestListener listener;

    RequestCreator(Picasso picasso, Object model) {
        this.picasso = picasso;
        this.model = model;
    }

    // Clearing the drawable makes a later placeholder call win over an earlier one; passing 0
    // leaves no placeholder at all.
    public RequestCreator placeholder(int placeholderResId) {
        this.placeholderResId = placeholderResId;
        this.placeholderDrawable = null;
        return this;
    }

    // Resetting the id matters because applyOptions checks the id first; a null drawable here ends
    // with no placeholder.
    public RequestCreator placeholder(Drawable placeholderDrawable) {
        this.placeholderDrawable = placeholderDrawable;
        this.placeholderResId = 0;
        return this;
    }

    /**
     * Shows nothing while the image loads.
     */
    public RequestCreator noPlaceholder() {
        this.placeholderResId = 0;
        this.placeholderDrawable = null;
        return this;
    }

    // As with the placeholder, 0 or a null drawable leaves no error image.
    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        this.errorDrawable = null;
        return this;
    }

    public RequestCreator error(Drawable errorDrawable) {
        this.errorDrawable = errorDrawable;
        this.errorResId = 0;
        return this;
    }

    /**
     * Loads the image at this size, in pixels, instead of the target's.
     */
    public RequestCreator resize(int targetWidth, int targetHeight) {
        // Not validated: a zero or negative side leaves the request unresized, so resize(200, 0)
        // adds no override but makes get() ask for width 200 at the original height.
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        return this;
    }

    /**
     * Fades the loaded image in over the placeholder. Without it the image appears at once.
     */
    public RequestCreator crossFade() {
        // Only ever sets the flag; into(ImageView) after asBitmap() ignores it.
        this.crossFade = true;
        return this;
    }

    public RequestCreator skipMemoryCache(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    public RequestCreator diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    public RequestCreator priority(Picasso.Priority priority) {
        this.priority = priority;
        return this;
    }

    // These three overwrite one field, so fitCenter().centerCrop() ends as center crop; any
    // explicit choice also stops scaleFor reading the view's scale type.
    public RequestCreator centerCrop() {
        this.scaleType = SCALE_CENTER_CROP;
        return this;
    }

    public RequestCreator fitCenter() {
        this.scaleType = SCALE_FIT_CENTER;
        return this;
    }

    public RequestCreator centerInside() {
        this.scaleType = SCALE_CENTER_INSIDE;
        return this;
    }

    /**
     * Loads only a still bitmap: the first frame of an animated image.
     */
    public RequestCreator asBitmap() {
        // Checked only by into(ImageView); into(Target) and get() always load bitmaps, and
        // into(PicassoDrawableTarget) and preload(..) always load drawables.
        this.asBitmap = true;
        return this;
    }

    /**
     * Adds a transformation, run after the scaling options in the order added.
     */
    public RequestCreator transform(Transformation transformation) {
        // Rejected here so glideTransformations never wraps a null.
        if (transformation == null) {
            throw new IllegalArgumentException("Transformation must not be null.");
        }
        transformations.add(transformation);
        return this;
    }

    public RequestCreator listener(RequestListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the image in the view. An earlier request into the same view is cancelled.
     */
    public void into(ImageView view) {
        if (view == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        // Worked out before the branch so both paths scale the same way for this view.
        int viewScale = scaleFor(view);
        if (asBitmap) {
            BitmapTypeRequest request = bitmapRequest(viewScale);
            request.into(view);
            return;
        }
        DrawableTypeRequest request = drawableRequest(viewScale);
        // Wrapped in a drawable target with no Picasso target attached, where
        // into(PicassoDrawableTarget) passes its own.
        request.into(new ImageViewDrawableTarget(view, null));
    }

    /**
     * Loads into the given drawable target. A {@link PicassoDrawableImageViewTarget} also shows
     * the image in its view. An earlier request into the same target is cancelled.
     */
    public void into(PicassoDrawableTarget target) {
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        // Cancelled before the new request is built, so only the new load is tied to the target
        // afterwards.
        Picasso.cancelRequest(target);
        com.bumptech.glide.request.target.Target glideTarget;
        DrawableTypeRequest request;
        // Only a view-backed target with a view set can infer scaling from the view; otherwise
        // only the explicit scaleType applies and the result goes through an adapter given the
        // app's resources.
        if (target instanceof PicassoDrawableImageViewTarget
                && ((PicassoDrawableImageViewTarget) target).getTarget() != null) {
            ImageView view = ((PicassoDrawableImageViewTarget) target).getTarget();
            request = drawableRequest(scaleFor(view));
            glideTarget = new ImageViewDrawableTarget(view, target);
        } else {
            request = drawableRequest(scaleType);
            glideTarget = new DrawableTargetAdapter(target, context().getResources());
        }
        // Recorded before into(..) starts the load, since Glide can deliver a memory-cache hit
        // within that call.
        target.setRequestTarget(glideTarget);
        request.into(glideTarget);
    }

    /**
     * Loads a Bitmap for the given target. An earlier request into the same target is cancelled.
     */
    public void into(Target target) {
        if (target == null) {
            throw new IllegalArgumentException("Target must not be null.");
        }
        Picasso.cancelRequest(target);
        BitmapTargetAdapter glideTarget = new BitmapTargetAdapter(target);
        // The pairing of the user's target with its adapter is stored before the load starts, for
        // the same reason.
        Picasso.putBitmapTarget(target, glideTarget);
        bitmapRequest(scaleType).into(glideTarget);
    }

    /**
     * Loads the bitmap and waits for it. Must not be called on the main thread.
     *
     * @throws IOException when the image cannot be loaded
     */
    public Bitmap get() throws IOException {
        // With resize(300, 0) this asks Glide for width 300 and the original height; applyOptions
        // adds no override then, because one side is not positive.
        int width = targetWidth > 0 ? targetWidth : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
        int height = targetHeight > 0 ? targetHeight : com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;
        try {
            // into(width, height) returns Glide's future, and get() blocks until the bitmap or a
            // failure arrives.
            return (Bitmap) bitmapRequest(scaleType).into(width, height).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // above the IOException can still see it.
            Thread.currentThread().interrupt();
            throw new IOException("Interrupted while loading " + model, e);
        } catch (ExecutionException e) {
            // Passes on the cause so the IOException carries the load failure rather than the
            // executor's wrapper.
            throw new IOException("Failed to load " + model, e.getCause());
        }
    }

    /**
     * Loads the image at the given size into the caches without showing it.
     */
    public void preload(int width, int height) {
        // There is no view to infer scaling from, so only the explicitly chosen scaleType applies.
        drawableRequest(scaleType).preload(width, height);
    }

    private Context context() {
        return picasso.getContext();
    }

    /**
     * The scaling to use for a view: the one asked for, else what the view's scale type implies
     * when no transformation is set.
     */
    private int scaleFor(ImageView view) {
        // A user transformation turns inference off: with a CENTER_CROP view and no scaling call
        // the result is center crop, but after transform(t) it is SCALE_NONE and only t runs.
        if (scaleType != SCALE_NONE || !transformations.isEmpty() || view.getScaleType() == null) {
            return scaleType;
        }
        switch (view.getScaleType()) {
            case CENTER_CROP:
                return SCALE_CENTER_CROP;
            // The three fit types share fit center; any other view scale type, such as CENTER or
            // FIT_XY, adds no scaling.
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
                return SCALE_FIT_CENTER;
            default:
                return SCALE_NONE;
        }
    }

    private DrawableTypeRequest typedRequest() {
        RequestManager manager = picasso.requestManager();
        // Checks the typed overloads in order; anything else goes to Glide's generic load(Object),
        // and an Integer reaches the overload Glide uses for resource ids.
        if (model instanceof String) {
            return manager.load((String) model);
        } else if (model instanceof Uri) {
            return manager.load((Uri) model);
        } else if (model instanceof File) {
            return manager.load((File) model);
        } else if (model instanceof Integer) {
            return manager.load((Integer) model);
        } else if (model instanceof byte[]) {
            return manager.load((byte[]) model);
        }
        return manager.load(model);
    }

    private DrawableTypeRequest drawableRequest(int scale) {
        DrawableTypeRequest request = typedRequest();
        // Options go on before transform and animation, which only add to the same builder.
        applyOptions(request);
        BitmapTransformation[] glideTransformations = glideTransformations(scale);
        if (glideTransformations.length > 0) {
            request.transform(glideTransformations);
        }
        // Chosen explicitly either way, so without crossFade() the image appears without Glide's
        // default animation.
        if (crossFade) {
            request.crossFade();
        } else {
            request.dontAnimate();
        }
        return request;
    }

    private BitmapTypeRequest bitmapRequest(int scale) {
        DrawableTypeRequest typed = typedRequest();
        // Converted to a bitmap builder first, so the options and transformations apply to that
        // builder.
        BitmapTypeRequest request = typed.asBitmap();
        applyOptions(request);
        BitmapTransformation[] glideTransformations = glideTransformations(scale);
        if (glideTransformations.length > 0) {
            request.transform(glideTransformations);
        }
        request.dontAnimate();
        return request;
    }

    private BitmapTransformation[] glideTransformations(int scale) {
        Context context = context();
        // Scaling comes first, then the user's transformations in the order added: centerCrop()
        // with t1 and t2 gives [CenterCrop, t1, t2].
        List<BitmapTransformation> list = new ArrayList<>();
        switch (scale) {
            case SCALE_CENTER_CROP:
                list.add(new CenterCrop(context));
                break;
            case SCALE_FIT_CENTER:
                list.add(new FitCenter(context));
                break;
            case SCALE_CENTER_INSIDE:
                list.add(new CenterInside(context));
                break;
            default:
                break;
        }
        for (Transformation transformation : transformations) {
            list.add(new GlideTransformation(context, transformation));
        }
        // Empty when the scale is SCALE_NONE and no transformation is set; both callers then skip
        // transform(..).
        return list.toArray(new BitmapTransformation[0]);
    }

    private void applyOptions(GenericRequestBuilder request) {
        // A resource id takes precedence over a drawable, though the setters leave only one of
        // them set.
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId);
        } else if (placeholderDrawable != null) {
            request.placeholder(placeholderDrawable);
        }
        if (errorResId != 0) {
            request.error(errorResId);
        } else if (errorDrawable != null) {
            request.error(errorDrawable);
        }
        if (targetWidth > 0 && targetHeight > 0) {
            request.override(targetWidth, targetHeight);
        }
        if (skipMemoryCache) {
            request.skipMemoryCache(true);
        }
        if (diskCacheStrategy != null) {
            request.diskCacheStrategy(diskCacheStrategy.toGlide());
        }
        if (priority != null) {
            request.priority(priority.toGlide());
        }
        // Attached even when the user set no listener, so targets are still told where their
        // result came from.
        request.listener(new GlideRequestListener(listener));
    }

    /**
     * Tells the target where its result came from and passes each outcome to the user listener.
     */
    private static final class GlideRequestListener implements com.bumptech.glide.request.RequestListener {
        private final RequestListener userListener;

        GlideRequestListener(RequestListener userListener) {
            this.userListener = userListener;
        }

        /**
         * Returns false without a user listener, letting Glide go on to the target; with one, its
         * answer decides.
         */
        @Override
        public boolean onException(Exception e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
            if (userListener != null) {
                return userListener.onException(e, model, isFirstResource);
            }
            return false;
        }

        @Override
        public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, boolean isFromMemoryCache, boolean isFirstResource) {
            // Set before the user listener runs, whatever that listener returns.
            if (target instanceof LoadedFromReceiver) {
                ((LoadedFromReceiver) target).setLoadedFrom(loadedFrom(model, isFromMemoryCache));
            }
            if (userListener != null) {
                return userListener.onResourceReady(resource, model, isFromMemoryCache, isFirstResource);
            }
            return false;
        }

        private static Picasso.LoadedFrom loadedFrom(Object model, boolean isFromMemoryCache) {
            // Only Glide's memory-cache flag is checked, so an http model not found in memory
            // reports NETWORK even if Glide reads it from its disk cache.
            if (isFromMemoryCache) {
                return Picasso.LoadedFrom.MEMORY;
            }
            String scheme = null;
            if (model instanceof Uri) {
                scheme = ((Uri) model).getScheme();
            } else if (model instanceof String) {
                scheme = Uri.parse((String) model).getScheme();
            }
            // The scheme match ignores case; a File, resource id or byte array model, or a string
            // without a scheme, ends as DISK.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return Picasso.LoadedFrom.NETWORK;
            }
            return Picasso.LoadedFrom.DISK;
        }
    }
}
