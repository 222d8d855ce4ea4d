package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.graphics.Typeface;

/**
 * 文字覆盖物
 */
public interface IText extends IOverlayImage {
    /**
     * 获取Text内容
     *
     * @return Text的内容
     */
    String getText();

    /**
     * 设置Text内容
     *
     * @param text Text的内容
     */
    void setText(String text);

    /**
     * 获取Text的字体大小
     *
     * @return Text的字体大小
     */
    float getTextSize();

    /**
     * 设置Text字体颜色
     *
     * @param color Text字体颜色
     */
    void setTextColor(int color);

    /**
     * 获取Text字体颜色
     *
     * @return Text字体颜色
     */
    int getTextColor();

    /**
     * 获取Text的背景颜色
     *
     * @return Text的背景颜色
     */
    int getBackgroundColor();

    /**
     * 设置Text的背景颜色
     *
     * @param color Text的背景颜色
     */
    void setBackgroundColor(int color);

    /**
     * 获取字体样式
     *
     * @return 字体样式，对应android.graphics.Typeface常量
     */
    int getFontStyle();

    /**
     * 设置字体样式
     *
     * @param fontStyle 字体样式，对应android.graphics.Typeface常量
     */
    void setFontStyle(int fontStyle);

    /**
     * 获取字体
     *
     * @return 字体
     */
    Typeface getTypeface();

    /**
     * 设置字体
     *
     * @param typeface 字体
     */
    void setTypeface(Typeface typeface);

    /**
     * 设置屏幕坐标系偏移量
     *
     * @param offsetX x轴偏移量
     * @param offsetY y轴偏移量
     */
    void setOffset(float offsetX, float offsetY);

    /**
     * 获取文字标注的旋转角
     *
     * @return 文字标注的旋转角
     */
    float getRotateAngle();
}
