package com.dianping.shield.component.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * 说明：Android颜色过滤工具类
 */
public class ColorFilterUtil {

    //===========================================================
    //
    //  1.基础滤镜
    //
    //===========================================================

    /**
     * 灰色滤镜
     */
    public static void setDrawableGray(Drawable drawable) {
        // Each helper here replaces any color filter already set on its target; filters do not
        // stack.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getGrayFilter());
    }

    /**
     * ImageView 灰色滤镜
     */
    public static void setImageGray(ImageView imageView) {
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getGrayFilter());
    }

    /**
     * 自定义颜色染色
     *
     * @param color 目标颜色
     */
    public static void tintDrawable(Drawable drawable, @ColorInt int color) {
        // The filter is built by ColorMatrixColorFilterUtil from the given color int.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getTintFilter(color));
    }

    /**
     * 根据 RGB 参数设置颜色过滤器
     *
     * @param red   red   R 颜色的偏移量，正值为增强，负值为减弱。
     * @param green green G 颜色的偏移量，正值为增强，负值为减弱。
     * @param blue  blue  B 颜色的偏移量，正值为增强，负值为减弱。
     */
    public static void setDrawableRgbFilter(Drawable drawable,
                                            int red,
                                            int green,
                                            int blue) {
        // The offsets are passed to getRgbFilter unchanged.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getRgbFilter(red, green, blue));
    }

    /**
     * 根据 ARGB 参数设置颜色过滤器
     *
     * @param alpha alpha A 透明度偏移量，正值为增强，负值为减弱。
     * @param red   red   R 颜色的偏移量，正值为增强，负值为减弱。
     * @param green green G 颜色的偏移量，正值为增强，负值为减弱。
     * @param blue  blue  B 颜色的偏移量，正值为增强，负值为减弱。
     */
    public static void setDrawableArgbFilter(Drawable drawable,
                                             int alpha,
                                             int red,
                                             int green,
                                             int blue) {
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getArgbFilter(alpha, red, green, blue));
    }

    /**
     * 根据颜色资源设置染色过滤器
     */
    public static void tintDrawableByColorRes(Drawable drawable,
                                              Context context,
                                              @ColorRes int colorRes) {
        // Resolved through ContextCompat, so the given context decides which resource value
        // applies.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getTintFilter(ContextCompat.getColor(context, colorRes)));
    }

    /**
     * 根据颜色 HEX 参数设置染色颜色
     */
    public static void tintDrawableByHex(Drawable drawable, String hexColor) {
        // Color.parseColor throws IllegalArgumentException for an unparseable string, and nothing
        // here catches it.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getTintFilter(Color.parseColor(hexColor)));
    }

    /**
     * 直接根据 ColorMatrix 设置颜色过滤器
     */
    public static void setDrawableMatrixFilter(Drawable drawable, float[] matrix) {
        // A ColorMatrix uses a 4x5 layout of 20 floats.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getMatrixFilter(matrix));
    }

    /**
     * ImageView 自定义颜色染色
     *
     * @param color 目标颜色
     */
    public static void tintImage(ImageView imageView, @ColorInt int color) {
        // Set on the ImageView itself, so it applies to whatever drawable the view shows.
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getTintFilter(color));
    }

    /**
     * ImageView 根据 RGB 参数设置颜色过滤器
     *
     * @param red   red   R 颜色的偏移量，正值为增强，负值为减弱。
     * @param green green G 颜色的偏移量，正值为增强，负值为减弱。
     * @param blue  blue  B 颜色的偏移量，正值为增强，负值为减弱。
     */
    public static void setImageRgbFilter(ImageView imageView,
                                         int red,
                                         int green,
                                         int blue) {
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getRgbFilter(red, green, blue));
    }


    /**
     * ImageView 根据 ARGB 参数设置颜色过滤器
     *
     * @param alpha alpha A 透明度偏移量，正值为增强，负值为减弱。
     * @param red   red   R 颜色的偏移量，正值为增强，负值为减弱。
     * @param green green G 颜色的偏移量，正值为增强，负值为减弱。
     * @param blue  blue  B 颜色的偏移量，正值为增强，负值为减弱。
     */
    public static void setImageArgbFilter(ImageView imageView,
                                          int alpha,
                                          int red,
                                          int green,
                                          int blue) {
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getArgbFilter(alpha, red, green, blue));
    }

    /**
     * ImageView 根据颜色资源设置染色过滤器
     */
    public static void tintImageByColorRes(ImageView imageView,
                                           Context context,
                                           @ColorRes int colorRes) {
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getTintFilter(ContextCompat.getColor(context, colorRes)));
    }

    /**
     * ImageView 根据颜色 HEX 参数设置染色颜色
     */
    public static void tintImageByHex(ImageView imageView, String hexColor) {
        // Same parse rule as tintDrawableByHex: an invalid string throws before the filter
        // changes.
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getTintFilter(Color.parseColor(hexColor)));
    }

    /**
     * ImageView 直接根据 ColorMatrix 设置颜色过滤器
     */
    public static void setImageMatrixFilter(ImageView image, float[] matrix) {
        image.setColorFilter(ColorMatrixColorFilterUtil.getMatrixFilter(matrix));
    }

    //===========================================================
    //
    //  2.封装 ColorMatrix 设置变换
    //
    //===========================================================

    /**
     * 黑白
     */
    public static void setDrawableGrayscale(Drawable drawable) {
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getGrayscaleFilter());
    }

    /**
     * ImageView 黑白
     */
    public static void setImageGrayscale(ImageView imageView) {
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getGrayscaleFilter());
    }

    /**
     * 反转
     */
    public static void setDrawableInvert(Drawable drawable) {
        // Each call replaces the previous filter, so calling this twice does not restore the
        // original colors.
        drawable.setColorFilter(ColorMatrixColorFilterUtil.getInvertFilter());
    }

    /**
     * ImageView 反转
     */
    public static void setImageInvert(ImageView imageView) {
        imageView.setColorFilter(ColorMatrixColorFilterUtil.getInvertFilter());
    }
}
