package com.sankuai.meituan.mapsdk.maps.model;

import com.sankuai.meituan.mapsdk.maps.MapUtils;

/**
 * 聚合图标上的中心文字的样式
 */

public class AggregateIconCenterTextOptions extends TextStyle {

    /**
     * 内圆的半径
     */
    private float radius = 0f;

    /**
     * 内圆的颜色透明度
     */
    private float opacity = 0f;

    /**
     * 多行文字布局时使用的行数
     */
    private int lineCount = 1;

    /**
     * 多行文字布局时每行可以放几个字符
     */
    private int charsPerLine = 4;

    /**
     * Default offset coefficients for centring a single line of text; setLayout replaces both
     * together with the line layout.
     */
    private float offsetX = 24;

    private float offsetY = 35;

    /**
     * 设置文字的布局参数
     *
     * @param lineCount    行数
     * @param charsPerLine 每行文字数
     * @param offsetX      单行文字水平居中时的偏移系数
     * @param offsetY      单行文字竖直居中时的偏移系数
     * @return this
     */
    public AggregateIconCenterTextOptions setLayout(int lineCount, int charsPerLine, float offsetX, float offsetY) {
        // No range checks: lineCount and charsPerLine are stored as given, including zero or
        // negative values.
        this.lineCount = lineCount;
        this.charsPerLine = charsPerLine;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    /**
     * 设置中心文字覆盖圆的半径
     *
     * @param radius      半径
     * @return this
     */
    public AggregateIconCenterTextOptions setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public int getCharsPerLine() {
        return charsPerLine;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getOpacity() {
        return opacity;
    }

    public int getLineCount() {
        return lineCount;
    }

    public float getOffsetX() {
        return offsetX;
    }

    /**
     * 设置内圆的透明度
     *
     * @param opacity     透明度，限制在 0.0f-1.0f 之间
     * @return this
     */
    public AggregateIconCenterTextOptions setOpacity(float opacity) {
        // Only opacity is clamped, for example 1.5 becomes 1.0 and -0.2 becomes 0.0; radius is
        // stored as given.
        this.opacity = MapUtils.clamp(opacity, 0f, 1f);
        return this;
    }
}
