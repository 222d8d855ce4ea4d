/*
 * Carries font settings and metrics for one piece of printed text as public mutable fields, with a
 * no-argument constructor, a copy constructor and a toString listing every field.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * Project 用来描述字体信息
 */
@KeepThis
public class PrintFont {

    public boolean bold;

    public boolean doubleWidth;

    public boolean doubleHeight;
    /**
     * Project x轴的字体缩放比率
     */
    public float xFontScale;

    /**
     * Project y轴的字体缩放比率
     */
    public float yFontScale;

    public int fontSize;

    /**
     * 字体高度
     */
    public int fontHeight;

    public String typeface;

    public int fontDecent;

    public int fontAscent;

    public int baseLine;

    public int fontLeading;

    public FontType fontType;

    /**
     * TypefaceName
     */
    public String rootTypefaceName;

    public FontDeformation fontDeformation;

    /**
     * Leaves booleans false, numbers 0 (both scale factors included) and references null.
     */
    public PrintFont(){

    }

    /**
     * Copies all fifteen fields one by one, and that must be non-null. References are assigned, so
     * the copy shares the fontType and fontDeformation objects with the source. A field added to
     * the class must be added here and in toString, or copies will lose it.
     */
    public PrintFont(PrintFont that){
        bold = that.bold;
        doubleWidth = that.doubleWidth;
        doubleHeight = that.doubleHeight;
        xFontScale = that.xFontScale;
        yFontScale = that.yFontScale;
        fontSize = that.fontSize;
        fontDecent = that.fontDecent;
        fontAscent = that.fontAscent;
        baseLine = that.baseLine;
        fontHeight = that.fontHeight;
        typeface = that.typeface;
        rootTypefaceName = that.rootTypefaceName;
        fontLeading = that.fontLeading;
        fontType = that.fontType;
        fontDeformation = that.fontDeformation;
    }

    /**
     * Prints typeface and rootTypefaceName without quotes, so a null name shows as null.
     */
    @Override
    public String toString() {
        return "PrintFont{" +
                "bold=" + bold +
                ", doubleWidth=" + doubleWidth +
                ", doubleHeight=" + doubleHeight +
                ", xFontScale=" + xFontScale +
                ", yFontScale=" + yFontScale +
                ", fontSize=" + fontSize +
                ", typeface=" + typeface+
                ", fontDecent=" + fontDecent +
                ", fontAscent=" + fontAscent +
                ", baseLine=" + baseLine +
                ", fontHeight=" + fontHeight +
                ", fontLeading=" + fontLeading +
                ", fontType=" + fontType +
                ", rootTypefaceName=" + rootTypefaceName +
                ", fontDeformation=" + fontDeformation +
                '}';
    }
}
