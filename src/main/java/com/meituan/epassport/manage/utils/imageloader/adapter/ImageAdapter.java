/*
 * Declares the fluent image-loading contract that GlideImageAdapter implements. Methods returning
 * ImageAdapter configure the pending request and can be chained after load(); the into methods
 * start the load and end the chain, while cancelAll, clearMemory and onTrimMemory act on the
 * loader as a whole.
 */
package com.meituan.epassport.manage.utils.imageloader.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.meituan.epassport.manage.utils.imageloader.Config;
import com.meituan.epassport.manage.utils.imageloader.Priority;
import com.meituan.epassport.manage.utils.imageloader.callback.DrawableTarget;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageLoadCallback;
import com.meituan.epassport.manage.utils.imageloader.callback.ImageTarget;
import com.meituan.epassport.manage.utils.imageloader.transform.Transformation;

public interface ImageAdapter {

    ImageAdapter with(Context context);

    /**
     * Begins a chain; the configuring methods below have an effect only after this call.
     */
    ImageAdapter load(Object object);

    ImageAdapter errorRes(@DrawableRes int res);

    ImageAdapter errorDrawable(Drawable drawable);

    ImageAdapter placeholder(@DrawableRes int res);

    ImageAdapter placeholderDrawable(Drawable drawable);

    void cancelAll();

    ImageAdapter setPriority(@Priority.PriorityType int priority);

    ImageAdapter diskCache(Config config);

    @Deprecated
    ImageAdapter centerCropRoundCorner(int roundCorner);

    ImageAdapter roundCorner(int roundCorner);

    ImageAdapter rotate(float degrees);

    ImageAdapter circleCrop();

    ImageAdapter resize(int targetWidth, int targetHeight);

    ImageAdapter scaleType(ImageView.ScaleType scaleType);

    ImageAdapter setLoadCallback(ImageLoadCallback loadCallback);

    ImageAdapter transform(Transformation transformation);

    /**
     * In GlideImageAdapter, each of the three into methods clears the pending request.
     */
    void into(ImageView target);

    void intoBitmap(ImageTarget imageTarget);

    void intoDrawable(DrawableTarget target);

    void clearMemory();

    void onTrimMemory(int level);

}
