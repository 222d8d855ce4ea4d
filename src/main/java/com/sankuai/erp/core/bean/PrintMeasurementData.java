/*
 * Holds the metrics of one measured text run or image: the font metric values (ascent, descent,
 * top, bottom, leading, baseline), the measured height and width, and the source width. All fields
 * are public, so callers may read and change them directly. Two constructors fill them, and
 * toString prints every field for logging.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 文本测量信息
 */
@KeepThis
public class PrintMeasurementData {
    public int ascent;
    public int descent;
    public int top;
    public int bottom;
    public int leading;
    public int baseline;

    public int height;
    public int width;

    public int sourceWidth; //实际原图的宽度，可能经过缩放

    public PrintMeasurementData() {
    }

    /**
     * Leaves sourceWidth at its default of 0, so callers that need the source width must use the
     * nine-argument constructor or set the field afterwards.
     */
    public PrintMeasurementData(int top, int bottom, int ascent, int descent, int leading, int baseline, int height,
            int width) {
        this.top = top;
        this.bottom = bottom;
        this.ascent = ascent;
        this.descent = descent;
        this.leading = leading;
        this.baseline = baseline;
        this.height = height;
        this.width = width;
    }

    /**
     * Same as the eight-argument constructor, but also stores sourceWidth, which can differ from
     * width after the image is scaled.
     */
    public PrintMeasurementData(int top, int bottom, int ascent, int descent, int leading, int baseline, int height,
            int width, int sourceWidth) {
        this.top = top;
        this.bottom = bottom;
        this.ascent = ascent;
        this.descent = descent;
        this.leading = leading;
        this.baseline = baseline;
        this.height = height;
        this.width = width;
        this.sourceWidth = sourceWidth;
    }

    @Override
    public String toString() {
        return "PrintMeasurementData{" +
                "top=" + top +
                ", ascent=" + ascent +
                ", descent=" + descent +
                ", bottom=" + bottom +
                ", leading=" + leading +
                ", baseline=" + baseline +
                ", height=" + height +
                ", width=" + width +
                ", sourceWidth=" + sourceWidth +
                '}';
    }

}
