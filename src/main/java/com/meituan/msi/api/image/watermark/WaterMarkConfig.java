/*
 * Immutable settings for the tiled text watermark: text, colour, alpha, size in pixels and
 * rotation. Builder collects values, and build() swaps any numeric value left at zero for a
 * default before copying them into the config. WatermarkDrawable reads the settings through the
 * getters.
 */
package com.meituan.msi.api.image.watermark;

import com.meituan.msi.util.DisplayUtil;

public class WaterMarkConfig {
    //默认水印的透明度
    private static final int DEFAULT_ALPHA = 15;
    //默认字体颜色
    private static final int DEFAULT_TEXT_COLOR = 0xFF000000;
    //默认的字体大小
    private static final float DEFAULT_TEXT_SIZE = 10f;
    //默认水印的旋转角度
    private static final float DEFAULT_ROTATION = -20;
    //背景文本
    private final String text;
    //字体颜色
    private final int textColor;
    //透明度
    private final int alpha;
    //字体大小
    private final float textSize;
    //旋转角度
    private final float rotation;

    private WaterMarkConfig(Builder builder){
        text = builder.text;
        textColor = builder.textColor;
        alpha = builder.alpha;
        textSize = builder.textSize;
        rotation = builder.rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public String getText() {
        return text;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    @Override public String toString(){
        return "WaterMarkConfig{" +
                "mWaterMarkText='" + text + '\'' +
                ", mWaterMarkTextColor=" + textColor +
                ", mWaterMarkTextSize=" + textSize +
                ", mWaterMarkRotation=" + rotation +
                '}';
    }

    public static class Builder {
        private String text;
        private int textColor;
        private int alpha;
        private float textSize;
        private float rotation;

        public Builder(){
        }

        /**
         * Zero means unset, so zero can't be chosen explicitly: alpha 0 becomes 15, rotation 0
         * becomes -20, and colour 0 becomes opaque black. Text has no default and may stay null.
         */
        public WaterMarkConfig build(){
            if(textColor == 0){
                textColor = DEFAULT_TEXT_COLOR;
            }
            if(alpha == 0){
                alpha = DEFAULT_ALPHA;
            }
            if(textSize == 0){
                 // The default 10 sp is converted to pixels here, just as setTextSize converts on
                 // set, so textSize always holds pixels.
                 textSize = DisplayUtil.spToPx(DEFAULT_TEXT_SIZE);
            }
            if(rotation == 0){
                rotation = DEFAULT_ROTATION;
            }
            return new WaterMarkConfig(this);
        }

        public Builder setRotation(float rotation) {
            this.rotation = rotation;
            return this;
        }

        public Builder setText(String text){
            this.text = text;
            return this;
        }

        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public Builder setTextColor(int color){
            this.textColor = color;
            return this;
        }

        public Builder setTextSize(float textSize){
            this.textSize = DisplayUtil.spToPx(textSize);
            return this;
        }
    }
}
