/*
 * Exposes one shared loader whose fluent calls are forwarded to a single static ImageAdapter, so
 * the image library behind it can be swapped through initialize. A typical chain is with, load,
 * option calls, then one of into, intoBitmap or intoDrawable, and the adapter receives each call
 * in the order the chain makes it. Because adapter and config are static, all callers share them,
 * and load reapplies the global Config after every model is set.
 */
package com.meituan.epassport.manage.utils.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.manage.utils.imageloader.adapter.GlideImageAdapter;
import com.meituan.epassport.manage.utils.imageloader.adapter.ImageAdapter;
import com.meituan.epassport.manage.utils.imageloader.callback.DrawableTarget;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageTarget;
import com.meituan.epassport.manage.utils.imageloader.transform.Transformation;

import java.util.Objects;

public class ImageLoader implements ImageAdapter {

    /**
     * Set by initialize or, if still null when the singleton is built, by the constructor.
     */
    private static ImageAdapter imageAdapter;

    public static Config globalConfig;

    /**
     * Must run before the first getInstance for the constructor to apply this config; a later call
     * still swaps the adapter used by the existing instance, because every method reads the static
     * field. A null adapter throws NullPointerException with the given message, while a null
     * config is accepted.
     */
    public static void initialize(Config config, ImageAdapter imageAdapter) {
        Objects.requireNonNull(imageAdapter, "imageAdapter can not be null");
        globalConfig = config;
        ImageLoader.imageAdapter = imageAdapter;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ImageLoaderHolder{
        private static ImageLoader instance = new ImageLoader();
    }

    public static ImageLoader getInstance(){
        return ImageLoaderHolder.instance;
    }

    /**
     * Falls back to a GlideImageAdapter on the SDK context when no adapter was supplied, then
     * passes globalConfig, which may still be null, to the adapter.
     */
    private ImageLoader() {
        if (imageAdapter == null) {
            imageAdapter = new GlideImageAdapter(EPassportSdkManager.getContext());
        }
        diskCache(globalConfig);
    }

    @Override
    public ImageAdapter with(Context context) {
        imageAdapter.with(context);
        return this;
    }

    @Override
    public void cancelAll() {
        imageAdapter.cancelAll();

    }

    @Override
    public ImageLoader resize(int targetWidth, int targetHeight) {
        imageAdapter.resize(targetWidth,targetHeight);
        return this;
    }

    @Override
    public ImageAdapter setPriority(@Priority.PriorityType int priority) {
        imageAdapter.setPriority(priority);
        return this;
    }

    @Override
    @Deprecated
    public ImageAdapter centerCropRoundCorner(int radius) {
        imageAdapter.centerCropRoundCorner(radius);
        return this;
    }

    /**
     * circleCrop, setLoadCallback and diskCache return the adapter's own result instead of this,
     * so calls chained after them go to the adapter directly rather than through this class.
     */
    @Override
    public ImageAdapter circleCrop() {
        return imageAdapter.circleCrop();
    }

    @Override
    public ImageAdapter setLoadCallback(ImageLoadCallback imageLoadCallback) {
        return imageAdapter.setLoadCallback(imageLoadCallback);
    }

    /**
     * Disk cache settings are pushed again after each load when a global config exists, so every
     * request gets them.
     */
    @Override
    public ImageLoader load(Object model) {
        imageAdapter.load(model);
        if (globalConfig != null) {
            imageAdapter.diskCache(globalConfig);
        }
        return this;
    }

    @Override
    public ImageAdapter transform(Transformation transformation) {
        imageAdapter.transform(transformation);
        return this;
    }

    @Override
    public ImageAdapter placeholder(@DrawableRes int placeholder) {
        imageAdapter.placeholder(placeholder);
        return this;
    }

    @Override
    public void clearMemory() {
        imageAdapter.clearMemory();
    }

    @Override
    public void intoDrawable(DrawableTarget drawableTarget) {
        imageAdapter.intoDrawable(drawableTarget);
    }

    @Override
    public ImageAdapter diskCache(Config config) {
        return imageAdapter.diskCache(config);
    }

    @Override
    public ImageAdapter roundCorner(int round) {
        imageAdapter.roundCorner(round);
        return this;
    }

    @Override
    public void onTrimMemory(int level) {
        imageAdapter.onTrimMemory(level);
    }

    /**
     * into, intoBitmap and intoDrawable return nothing and so end a chain.
     */
    @Override
    public void into(ImageView imageView) {
        imageAdapter.into(imageView);
    }

    @Override
    public ImageAdapter errorDrawable(Drawable drawable) {
        imageAdapter.errorDrawable(drawable);
        return this;
    }

    @Override
    public ImageAdapter rotate(float degree) {
        imageAdapter.rotate(degree);
        return this;
    }

    @Override
    public void intoBitmap(ImageTarget imageTarget) {
        imageAdapter.intoBitmap(imageTarget);
    }

    @Override
    public ImageAdapter errorRes(@DrawableRes int error) {
        imageAdapter.errorRes(error);
        return this;
    }

    @Override
    public ImageAdapter placeholderDrawable(Drawable drawable) {
        imageAdapter.placeholderDrawable(drawable);
        return this;
    }

    @Override
    public ImageAdapter scaleType(ImageView.ScaleType type) {
        imageAdapter.scaleType(type);
        return this;
    }

}
