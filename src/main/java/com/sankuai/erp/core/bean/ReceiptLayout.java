/*
 * Holds the position, size and measured geometry of one print element. The six constructor values
 * (x, y, width, height and their px counterparts) are final. The measured box, measured content,
 * offsets, margins, paddings and the flex, layout and table settings are public and mutable.
 * Because the finals cannot be reassigned, copyWith builds a new object to change them and carries
 * the mutable state across. translateX and translateY move a placed element by shifting box and
 * content together, and defaultLayout supplies starting settings with non-null enum types.
 */
package com.sankuai.erp.core.bean;

import com.sankuai.erp.core.utils.KeepThis;
import com.sankuai.peripheral.annotation.Nullable;

/**
 * 描述：打印模型布局信息。
 */
@KeepThis
public class ReceiptLayout {

    /**
     * Input geometry fixed at construction. width and height are kept apart from widthPx and
     * heightPx, and toString reports x, y, widthPx and heightPx as the box.
     */
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int widthPx;
    public final int heightPx;

    /**
     * 元素box位置与尺寸
     */
    public int measuredBoxX;
    public int measuredBoxY;
    public int measuredBoxWidth;
    public int measuredBoxHeight;
    /**
     * 内容位置与尺寸
     */
    public int measuredContentX;
    public int measuredContentY;
    public int measuredContentWidth;
    public int measuredContentHeight;
    /**
     * 横向偏移量
     */
    public int xOffset;
    public int marginStart;
    public int marginEnd;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    public boolean feedLine;
    /**
     * flex alignType
     */
    public FlexAlignType flexAlignType;
    /**
     * flex wrapType
     */
    public FlexWrapType flexWrapType;
    /**
     * 布局类型
     */
    public LayoutType layoutType;
    /**
     * 表格是否允许跨行
     */
    public TableType tdType;

    /**
     * 过宽文本处理类型
     */
    @Nullable
    public BeyondPrintType beyondPrint;

    /**
     * 是否开启间距控制
     */
    public boolean openPitchControl;

    /**
     * 右侧间距
     */
    public int rightPitch;


    /**
     * Sets only the six final values. Every other int starts at 0, feedLine and openPitchControl
     * start at false, and all enum fields start at null, so use defaultLayout when non-null types
     * are needed.
     */
    public ReceiptLayout(int x, int y, int width, int height, int widthPx, int heightPx) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    /**
     * Copies all 6 final fields and all 23 mutable fields, sharing the enum references. A null
     * argument throws NullPointerException.
     */
    public ReceiptLayout(ReceiptLayout receiptLayout) {
        this.x = receiptLayout.x;
        this.y = receiptLayout.y;
        this.width = receiptLayout.width;
        this.height = receiptLayout.height;
        this.heightPx = receiptLayout.heightPx;
        this.widthPx = receiptLayout.widthPx;
        this.measuredBoxY = receiptLayout.measuredBoxY;
        this.measuredBoxX = receiptLayout.measuredBoxX;
        this.measuredBoxWidth = receiptLayout.measuredBoxWidth;
        this.measuredBoxHeight = receiptLayout.measuredBoxHeight;
        this.measuredContentX = receiptLayout.measuredContentX;
        this.measuredContentY = receiptLayout.measuredContentY;
        this.measuredContentWidth = receiptLayout.measuredContentWidth;
        this.measuredContentHeight = receiptLayout.measuredContentHeight;
        this.xOffset = receiptLayout.xOffset;
        this.marginStart = receiptLayout.marginStart;
        this.marginEnd = receiptLayout.marginEnd;
        this.paddingTop = receiptLayout.paddingTop;
        this.paddingBottom = receiptLayout.paddingBottom;
        this.paddingLeft = receiptLayout.paddingLeft;
        this.paddingRight = receiptLayout.paddingRight;
        this.feedLine = receiptLayout.feedLine;
        this.flexAlignType = receiptLayout.flexAlignType;
        this.flexWrapType = receiptLayout.flexWrapType;
        this.layoutType = receiptLayout.layoutType;
        this.tdType = receiptLayout.tdType;
        this.beyondPrint = receiptLayout.beyondPrint;
        this.openPitchControl = receiptLayout.openPitchControl;
        this.rightPitch = receiptLayout.rightPitch;
    }

    /**
     * Builds a layout with new final values and copies all 23 mutable fields from the source.
     * Measured values are carried over unchanged, so they still describe the source until
     * something recomputes them. For example, copying a layout whose measuredBoxWidth is 200 with
     * a new width of 100 keeps measuredBoxWidth at 200.
     */
    public static ReceiptLayout copyWith(ReceiptLayout receiptLayout, int x, int y, int width, int height, int widthPx, int heightPx) {
        ReceiptLayout layout = new ReceiptLayout(x, y, width, height, widthPx, heightPx);
        layout.measuredContentX = receiptLayout.measuredContentX;
        layout.measuredContentY = receiptLayout.measuredContentY;
        layout.measuredContentWidth = receiptLayout.measuredContentWidth;
        layout.measuredContentHeight = receiptLayout.measuredContentHeight;
        layout.measuredBoxWidth = receiptLayout.measuredBoxWidth;
        layout.measuredBoxHeight = receiptLayout.measuredBoxHeight;
        layout.measuredBoxX = receiptLayout.measuredBoxX;
        layout.measuredBoxY = receiptLayout.measuredBoxY;
        layout.xOffset = receiptLayout.xOffset;
        layout.paddingTop = receiptLayout.paddingTop;
        layout.paddingBottom = receiptLayout.paddingBottom;
        layout.paddingRight = receiptLayout.paddingRight;
        layout.paddingLeft = receiptLayout.paddingLeft;
        layout.marginStart = receiptLayout.marginStart;
        layout.marginEnd = receiptLayout.marginEnd;
        layout.feedLine = receiptLayout.feedLine;
        layout.flexAlignType = receiptLayout.flexAlignType;
        layout.flexWrapType = receiptLayout.flexWrapType;
        layout.layoutType = receiptLayout.layoutType;
        layout.tdType = receiptLayout.tdType;
        layout.beyondPrint = receiptLayout.beyondPrint;
        layout.openPitchControl = receiptLayout.openPitchControl;
        layout.rightPitch = receiptLayout.rightPitch;
        return layout;
    }

    /**
     * Shifts box and content by the same amount, which keeps the content's offset inside the box.
     * With box x 10 and content x 14, translateX(6) gives 16 and 20. xOffset is not touched.
     */
    public void translateX(int dx) {
        this.measuredBoxX += dx;
        this.measuredContentX += dx;
    }

    /**
     * Works the same way as translateX on both measured y values. dy may be negative.
     */
    public void translateY(int dy) {
        this.measuredBoxY += dy;
        this.measuredContentY += dy;
    }

    /**
     * Uses -1 for x and y and 0 for all sizes, then sets left alignment, wrapping, relative layout
     * and normal table mode. beyondPrint is left null, as its Nullable mark allows.
     */
    public static ReceiptLayout defaultLayout() {
        ReceiptLayout layout = new ReceiptLayout(-1, -1, 0, 0, 0, 0);
        layout.flexAlignType = FlexAlignType.LEFT;
        layout.flexWrapType = FlexWrapType.WRAP;
        layout.layoutType = LayoutType.RELATIVE;
        layout.tdType = TableType.NORMAL;

        return layout;
    }


    /**
     * Padding prints in the order top, bottom, left, right.
     */
    @Override
    public String toString() {
        return "ReceiptLayout{" +
                "width=" + width +
                ", height=" + height +
                ", box=[" + x + "," + y + "," + widthPx + "," + heightPx + "]" +
                ", measuredBox=[" + measuredBoxX + "," + measuredBoxY + "," + measuredBoxWidth + "," + measuredBoxHeight + "]" +
                ", measuredContent=[" + measuredContentX + "," + measuredContentY + "," + measuredContentWidth + "," + measuredContentHeight + "]" +
                ", padding=[" + paddingTop + "," + paddingBottom + ", " + paddingLeft + "," + paddingRight + "]" +
                ", xOffset=" + xOffset +
                ", marginStart=" + marginStart +
                ", marginEnd=" + marginEnd +
                ", feedLine=" + feedLine +
                ", flexAlignType=" + flexAlignType +
                ", flexWrapType=" + flexWrapType +
                ", layoutType=" + layoutType +
                ", tdType=" + tdType +
                ", beyondPrint=" + beyondPrint +
                ", openPitchControl=" + openPitchControl +
                ", rightPitch=" + rightPitch +
                '}';
    }
}
