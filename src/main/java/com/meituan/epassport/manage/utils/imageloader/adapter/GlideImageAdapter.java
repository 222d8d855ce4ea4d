/*
 * Builds and runs image loads through a fluent chain: load() creates a pending request in the
 * single request field, the configuring methods change it, and into, intoBitmap or intoDrawable
 * starts it and sets the field back to null. Each configuring method first checks that a request
 * exists; if not, it logs an error and returns unchanged, so calls made before load() or after an
 * into method are skipped rather than failing. Because the field is shared, one chain must finish
 * before the next load() begins. The constructor also registers a Glide loader so PNG data-URI
 * strings are decoded in place instead of fetched.
 */
package com.meituan.epassport.manage.utils.imageloader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.MainThread;

import com.bumptech.glide.Glide;
import com.meituan.epassport.manage.utils.imageloader.Config;
import com.meituan.epassport.manage.utils.imageloader.callback.DrawableTarget;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageTarget;
import com.meituan.epassport.manage.utils.imageloader.loader.DataUriModelLoader;
import com.meituan.epassport.manage.utils.imageloader.transform.AbstractBitmapTransformation;
import com.meituan.epassport.manage.utils.imageloader.transform.CenterCropRoundCornerTransform;
import com.meituan.epassport.manage.utils.imageloader.transform.CircleCropTransFormation;
import com.meituan.epassport.manage.utils.imageloader.transform.GlideRotateTransformation;
import com.meituan.epassport.manage.utils.imageloader.transform.Transformation;
import com.squareup.picasso.DiskCacheStrategy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoBitmapDrawable;
import com.squareup.picasso.PicassoDrawable;
import com.squareup.picasso.PicassoDrawableTarget;
import com.squareup.picasso.PicassoGifDrawable;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.RequestListener;

import java.io.InputStream;

public class GlideImageAdapter implements ImageAdapter {
    private Context context;
    private Picasso picasso;
    /**
     * Pending request for the current chain; null before load() and after any into method.
     */
    private RequestCreator request;

    /**
     * Keeps the application context rather than the given one, so the adapter does not hold on to
     * an Activity. Registering DataUriModelLoader.Factory for String to InputStream makes Glide
     * send strings to DataUriModelLoader, which decodes the data-URI prefix it recognises and
     * passes other strings on.
     */
    public GlideImageAdapter(Context context) {
        this.context = context.getApplicationContext();
        Glide.get(context)
                .register(String.class, InputStream.class, new DataUriModelLoader.Factory());
        Picasso.with(context);
        this.picasso = Picasso.with(context);
    }

    @Override
    public ImageAdapter with(Context context) {
        this.context = context;
        this.picasso = Picasso.with(context);
        return this;
    }

    /**
     * Shared guard for the configuring and into methods: it logs an error and returns false
     * instead of letting them dereference a null request.
     */
    private boolean isRequestCreated() {
        if (request == null) {
            Log.e("GlideImageAdapter", "IamgeLoader使用问题:请先调用loadImage方法");
            return false;
        }
        return true;
    }

    private boolean isPicassoInitialized() {
        if (picasso == null) {
            Log.e("GlideImageAdapter", "IamgeLoader使用问题:请先调用with方法");
            return false;
        }
        return true;
    }

    @Override
    public ImageAdapter load(Object object) {
        if (this.isPicassoInitialized()) {
            this.request = this.picasso.load(object);
        }
        return this;
    }

    /**
     * Case-insensitive suffix test: "photo.GIF" gives true, "photo.gif?w=10" gives false because
     * the query follows the extension, and null or "" gives false.
     */
    public static boolean isGifUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.toLowerCase().endsWith(".gif");
    }

    @Override
    public ImageAdapter errorRes(int res) {
        if (this.isRequestCreated()) {
            // Also passes res to placeholder, the same call placeholder() makes, so the order of
            // errorRes() and placeholder() decides which value placeholder gets last.
            request = request.placeholder(res).error(res);
        }
        return this;
    }

    @Override
    public ImageAdapter errorDrawable(Drawable errorDrawable) {
        if (isRequestCreated()) {
            // Passes the drawable to placeholder, the same call placeholderDrawable() makes, so call
            // order decides which drawable placeholder gets last.
            request.placeholder(errorDrawable).error(errorDrawable);
        }
        return this;
    }

    @Override
    public ImageAdapter placeholder(int res) {
        if (this.isRequestCreated()) {
            request.placeholder(res);
        }
        return this;
    }

    @Override
    public ImageAdapter placeholderDrawable(Drawable placeholder) {
        if (isRequestCreated()) {
            request.placeholder(placeholder);
        }
        return this;
    }

    @Override
    public void cancelAll() {
        if (this.picasso != null) {
            this.picasso.cancelAll();
        }
    }

    @Override
    public ImageAdapter setPriority(int priority) {
        if (this.isRequestCreated()) {
            // 0 = low, 1 = normal, 2 = high, anything else = immediate
            switch (priority) {
                case 0:
                    request.priority(Picasso.Priority.LOW);
                    break;
                case 1:
                    request.priority(Picasso.Priority.NORMAL);
                    break;
                case 2:
                    request.priority(Picasso.Priority.HIGH);
                    break;
                default:
                    request.priority(Picasso.Priority.IMMEDIATE);

            }
        }
        return this;
    }


    @Override
    public ImageAdapter diskCache(Config config) {
        if (isRequestCreated() && config != null) {
            if (!config.isCacheInMemory()) {
                request.diskCacheStrategy(DiskCacheStrategy.NONE);
            }
            if (config.isSkipMemoryCache()) {
                request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            }
        }
        return this;
    }


    @Override
    public ImageAdapter rotate(float degrees) {
        if (this.isRequestCreated()) {
            // The cast truncates toward zero: 90.7 becomes 90 and -45.9 becomes -45.
            this.request = this.request.transform(new GlideRotateTransformation(this.context, (int) degrees));
        }
        return this;
    }


    @Override
    @Deprecated
    public ImageAdapter centerCropRoundCorner(int roundCorner) {
        if (this.isRequestCreated()) {
            request = request.transform(new CenterCropRoundCornerTransform(this.context, roundCorner));
        }
        return this;
    }

    @Override
    public ImageAdapter roundCorner(int roundCorner) {
        // Delegates so both names apply the same CenterCropRoundCornerTransform.
        return centerCropRoundCorner(roundCorner);
    }

    @Override
    public ImageAdapter circleCrop() {
        if (this.isRequestCreated()) {
            request = request.transform(new CircleCropTransFormation(this.context));
        }
        return this;
    }

    @Override
    public ImageAdapter resize(int targetWidth, int targetHeight) {
        if (this.isRequestCreated()) {
            this.request = this.request.resize(targetWidth, targetHeight);
        }
        return this;
    }

    @Override
    public ImageAdapter scaleType(ImageView.ScaleType scaleType) {
        if (this.isRequestCreated()) {
            switch (scaleType) {
                case CENTER_INSIDE:
                    request = request.centerInside();
                    break;
                case FIT_CENTER:
                    request = request.fitCenter();
                    break;
                case CENTER_CROP:
                    request = request.centerCrop();
                    break;
                case FIT_START:
                    break;
                case FIT_END:
                    break;
                case FIT_XY:
                    break;
                case CENTER:
                    break;
                case MATRIX:
                    break;
            }
        }
        return this;
    }

    @Override
    public ImageAdapter setLoadCallback(final ImageLoadCallback callback) {
        if (this.isRequestCreated()) {
            this.request.listener(new RequestListener() {
                @Override
                public boolean onException(final Exception ex, final Object model, boolean isFirstResource) {
                    (new Handler()).post(new Runnable() {
                        public void run() {
                            callback.onFailed(model, ex);
                        }
                    });
                    return true;
                }

                @Override
                public boolean onResourceReady(final Object resource, final Object model, boolean isFromMemoryCache, boolean isFirstResource) {
                    (new Handler()).post(new Runnable() {
                        public void run() {
                            callback.onSuccess(model, resource);
                        }
                    });
                    return false;
                }
            });
        }

        return this;
    }


    @Override
    @Deprecated
    public ImageAdapter transform(Transformation transformation) {
        if (this.isRequestCreated() && transformation instanceof AbstractBitmapTransformation) {
            this.request = this.request.transform((AbstractBitmapTransformation) transformation);
        }
        return this;
    }

    @Override
    @MainThread
    public void into(ImageView target) {
        if (this.isRequestCreated()) {
            this.request.into(target);
        }
        request = null;
    }

    @Override
    public void intoBitmap(final ImageTarget imageTarget) {
        if (this.isRequestCreated()) {
            this.request.into(new PicassoDrawableTarget() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageTarget.onFailed();
                }

                @Override
                public void onResourceReady(PicassoDrawable resource, Picasso.LoadedFrom from) {
                    super.onResourceReady(resource, from);
                    if (resource instanceof PicassoBitmapDrawable) {
                        imageTarget.onLoaded(((PicassoBitmapDrawable) resource).getBitmap());
                    } else if (resource instanceof PicassoGifDrawable) {
                        imageTarget.onLoaded(((PicassoGifDrawable) resource).getCurrentFrame());
                    }

                }

            });
        }
        request = null;
    }

    @Override
    public void intoDrawable(final DrawableTarget target) {
        if (this.isRequestCreated()) {
            this.request.into(new PicassoDrawableTarget() {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    target.onFailed();
                }

                @Override
                public void onResourceReady(PicassoDrawable resource, Picasso.LoadedFrom from) {
                    super.onResourceReady(resource, from);
                    target.onLoaded(resource);

                }
            });
        }
        request = null;
    }

    @Override
    public void clearMemory() {
        if (this.context != null) {
            Glide.get(this.context).clearMemory();
        }

    }

    @Override
    public void onTrimMemory(int level) {
        if (this.picasso != null && this.context != null) {
            this.picasso.onTrimMemory(context, level);
        }
    }


}
