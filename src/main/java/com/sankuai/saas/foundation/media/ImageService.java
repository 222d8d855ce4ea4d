package com.sankuai.saas.foundation.media;

import android.app.Activity;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.media.listener.OnImageLoadListener;
import com.sankuai.saas.foundation.media.listener.OnTakeImageListener;
import com.sankuai.saas.foundation.media.model.IImageSource;
import com.sankuai.saas.foundation.media.parameter.TakeImageParameter;
import com.sankuai.saas.framework.service.annotation.DefInt;

/**
 * the service of image
 */
public interface ImageService {

    /**
     * 无效的token，无法加载图片时由 loadImage 返回，cancelLoadImage 会忽略该值
     */
    int INVALID_TOKEN = 0;

    /**
     * load image
     *
     * @param imageSource image source
     * @param view        container for image source
     * @return if >0 indicates that the image loading process has been started
     */
    @DefInt
    int loadImage(@NonNull IImageSource imageSource, @NonNull ImageView view);

    /**
     * take a photo
     *
     * @param activity  当前页面
     * @param parameter 拍照参数，为空时使用默认参数
     * @param listener  监听器
     */
    void takeImage(@NonNull Activity activity,
                   @Nullable TakeImageParameter parameter,
                   @NonNull OnTakeImageListener listener);

    /**
     * loadImage
     *
     * @param imageSource 图片资源
     * @param listener    回调
     * @return token，无法加载时为 INVALID_TOKEN
     */
    int loadImage(@NonNull IImageSource imageSource, OnImageLoadListener listener);

    /**
     * Creates an ImageSource object
     *
     * @param pathOrResId 图片来源
     * @return {@link IImageSource}对象
     */
    IImageSource createImageSource(String pathOrResId);

    /**
     * cancel loading image
     *
     * @param token token from loadImage method
     */
    void cancelLoadImage(int token);
}
