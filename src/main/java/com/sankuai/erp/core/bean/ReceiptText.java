/*
 * Describes one text print element as public mutable fields: content, wrapping, font, alignment,
 * colour, border and reverse display. The copy constructor clones an element so a caller can alter
 * the clone.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;

/**
 * 描述：打印文本命令模型
 */
@KeepThis
public class ReceiptText {
    public String lineChar;

    /**
     * 文本内容
     */
    public String content;

    /**
     * 文本是否不换行
     */
    public boolean nowrap;

    public PrintFont printFont;

    /**
     * 排列位置，取值:left、center、right
     */
    public Align align;

    /**
     * 是否打印颜色
     */
    public boolean color;

    /**
     * 线宽（单位px）
     */
    public int borderWidth;

    /**
     * 线条风格
     */
    public LineStyle borderStyle;

    /**
     * 文本是否为反显效果
     */
    public boolean reverse = false;

    /**
     * 文本颜色
     */
    public int enumColor = 0;


    public ReceiptText() {

    }

    /**
     * The copy gets its own PrintFont object built from the source's font, while the align and
     * borderStyle references are shared. A null argument throws NullPointerException.
     */
    public ReceiptText(ReceiptText receiptText) {
        this.lineChar = receiptText.lineChar;
        this.content = receiptText.content;
        this.align = receiptText.align;
        this.nowrap = receiptText.nowrap;
        this.color = receiptText.color;
        this.printFont = new PrintFont(receiptText.printFont);
        this.borderWidth = receiptText.borderWidth;
        this.borderStyle = receiptText.borderStyle;
        this.reverse = receiptText.reverse;
        this.enumColor = receiptText.enumColor;
    }

    /**
     * Lists all ten fields, with lineChar and content quoted.
     */
    @Override
    public String toString() {
        return "ReceiptText{" +
                "lineChar='" + lineChar + '\'' +
                ", content='" + content + '\'' +
                ", nowrap=" + nowrap +
                ", printFont=" + printFont +
                ", align=" + align +
                ", color=" + color +
                ", borderWidth=" + borderWidth +
                ", borderStyle=" + borderStyle +
                ", reverse=" + reverse +
                ", enumColor=" + enumColor +
                '}';
    }
}
