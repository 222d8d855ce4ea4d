/*
 * Describes one image to show and how to show it. Source getters report the resolved source as a
 * URI, a drawable resource id or a byte array, with the source type code telling which applies,
 * and the original string is kept alongside. Setters adjust target size, placeholder and error
 * images, fade-in and memory or disk caching.
 */
package com.sankuai.saas.foundation.media.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * Disk cache strategy takes ImageDiskCacheStrategy codes and the source type reports
 * ImageSourceType codes. Placeholder and error images each come as both a Drawable and a resource
 * id. There are no setters for the source fields, so the source is fixed once an implementation
 * has resolved it.
 */
public interface IImageSource {
    /**
     * 磁盘缓存
     *
     * @see com.sankuai.saas.foundation.media.enumeration.ImageDiskCacheStrategy
     */
    int getDiskCacheStrategy();
    /**
     * 错误Drawable
     */
    @Nullable
    Drawable getErrorDrawable();
    /**
     * 错误资源Id
     */
    @DrawableRes
    int getErrorResId();
    /**
     * 目标高度
     */
    double getHeight();
    /**
     * 原始地址
     */
    String getOriginalSource();
    /**
     * 占位Drawable
     */
    @Nullable
    Drawable getPlaceholderDrawable();
    /**
     * 占位资源Id
     */
    @DrawableRes
    int getPlaceholderResId();
    /**
     * 图片字节数组
     */
    @Nullable
    byte[] getSourceBytes();
    /**
     * 图片资源Id
     */
    @DrawableRes
    int getSourceResId();
    /**
     * 数据源类型
     *
     * @see com.sankuai.saas.foundation.media.enumeration.ImageSourceType
     */
    int getSourceType();
    /**
     * 图片地址
     */
    @Nullable
    Uri getSourceUri();
    /**
     * 目标宽度
     */
    double getWidth();
    /**
     * 是否跳过内存缓存
     */
    boolean isSkipMemoryCache();
    /**
     * 是否使用渐渐显示图片
     */
    boolean isUseFade();
    /**
     * 设置硬盘缓存
     *
     * @param diskCacheStrategy 参考 {@link com.sankuai.saas.foundation.media.enumeration.ImageDiskCacheStrategy}
     */
    void setDiskCacheStrategy(int diskCacheStrategy);

    /**
     * 设置异常现实图片
     */
    void setErrorDrawable(Drawable errorDrawable);
    /**
     * 设置异常显示图片
     */
    void setErrorResId(@DrawableRes int errorResId);

    /**
     * 目标高度
     */
    void setHeight(double height);
    /**
     * 设置占位显示图片
     */
    void setPlaceholderDrawable(Drawable placeholderDrawable);

    /**
     * 设置占位显示图片
     */
    void setPlaceholderResId(@DrawableRes int placeholderResId);

    /**
     * 设置是否跳过内存缓存
     */
    void setSkipMemoryCache(boolean skipMemoryCache);

    /**
     * 是否使用渐渐显示图片的模型
     */
    void setUseFade(boolean useFade);

    /**
     * 目标宽度
     */
    void setWidth(double width);
}
