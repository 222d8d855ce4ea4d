/*
 * Read-only character widths for font A, font B and Chinese glyphs, fixed in the constructor.
 */
package com.sankuai.erp.core.bean;

/**
 * 字宽信息，只读不可写
 */
public class FontWidthParameter {
    /**
     * 12*24 px
     */
    private int fontA;
    /**
     * 9*24 px
     */
    private int fontB;

    /**
     * 24*24 px
     */
    private int chinese;

    public FontWidthParameter(int fontA, int fontB, int chinese) {
        this.fontA = fontA;
        this.fontB = fontB;
        this.chinese = chinese;
    }

    public int getChinese() {
        return chinese;
    }

    public int getFontA() {
        return fontA;
    }

    public int getFontB() {
        return fontB;
    }


    @Override
    public String toString() {
        return "FontWidthParameter{" +
                "fontA=" + fontA +
                ", fontB=" + fontB +
                ", chinese=" + chinese +
                '}';
    }

    /**
     * Uses the widths given in the field comments above.
     */
    public static FontWidthParameter createDefault() {
        return new FontWidthParameter(12, 9, 24);
    }
}
