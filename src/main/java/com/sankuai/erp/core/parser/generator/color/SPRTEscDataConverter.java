/*
 * Builds ESC/POS bytes for text and images on a colour-capable printer, writing commands through
 * the base write helpers. Both append methods share lastAlign, so an alignment set by an image is
 * not sent again for following text with the same alignment. Text output caches the last size,
 * deformation, pitch and colour to skip repeated commands. Underline and reverse are switched off
 * after every text run.
 */
package com.sankuai.erp.core.parser.generator.color;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.FontDeformation;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.parser.instruction.CommonEscInstrutionSet;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;

public class SPRTEscDataConverter extends EscDataConverter {


    /**
     * Last alignment written. Because it starts as null, the first text always writes its
     * alignment unless that alignment is null too.
     */
    private Align lastAlign = null;
    private int lastXScale = 0;
    private int lastYScale = 0;
    private int lastRightPitch = 0;

    /**
     * Last colour seen in debug mode. It is only updated inside the debug branch, so it stays 0
     * otherwise.
     */
    private int lastColor2 = 0;
    private boolean flag = false;

    private FontDeformation lastFontDeformation = null;

    public SPRTEscDataConverter(EscInstructionSet instructionSet) {
        super(instructionSet);

    }

    @Override
    public void appendBitmap(ReceiptImage receiptImage, ReceiptLayout layout) {
        Align align = receiptImage.align;
        IBitmap bitmap = receiptImage.bitmap;
        int enumColor = receiptImage.enumColor;
        write(getAlignCommand(align));

        // A non-zero colour is encoded with this converter's instruction set. Colour 0 uses a
        // fresh common set with copies set to 1.
        if (enumColor != 0) {
            byte[] customInstruction = BitmapUtil.toInstructionBytes(bitmap, instructionSet, bitmap.getWidth());

            write(customInstruction);
        } else {
            CommonEscInstrutionSet set = new CommonEscInstrutionSet();
            set.setCopies(1);
            byte[] bitmapData = BitmapUtil.toInstructionBytes(
                    bitmap, set, bitmap.getWidth());
            write(bitmapData);
        }
        if (layout.feedLine) {
            write(instructionSet.lineFeed());
        }
        // Recorded so that a following text with the same alignment skips its alignment command.
        lastAlign = align;
    }

    @Override
    public void appendText(ReceiptText receiptText, ReceiptLayout layout) {
        Align align = receiptText.align;
        PrintFont printFont = receiptText.printFont;
        FontDeformation fontDeformation = printFont.fontDeformation;
        boolean bold = printFont.bold;
        boolean isReverse = receiptText.reverse;
        int color = receiptText.enumColor;
        // 处理边界问题
        int xScale = clampFontScale(printFont.xFontScale);
        int yScale = clampFontScale(printFont.yFontScale);

        /**
         * 对齐方式与上次打印不一样时才进行设置
         */
        if (lastAlign != align) {
            write(getAlignCommand(align));
            lastAlign = align;
        }

        /**
         * 颜色和下划线
         */
        boolean boo = false;
        if (lastColor2 != color) {
            boo = true;
        }
        // Underline follows colour only in debug mode. For example, a colour change from 0 to a
        // non-zero value writes underline on and stores the new colour.
        if (instructionSet.isDebug() && boo) {
            // 颜色非0时开启下划线，否则关闭
            write(instructionSet.setUnderline(color != 0));
            lastColor2 = color;
        }
        /**
         * 黑白反显
         */
        write(instructionSet.setReverseColor(isReverse));


        /**
         * 文字字体样式和大小与上次打印不一样时才进行设置
         */
        if (
                (lastFontDeformation != fontDeformation) ||
                        (lastXScale != xScale) ||
                        (lastYScale != yScale)
        ) {
            // Sent when the deformation (compared by reference), the x scale or the y scale
            // differs. For example, 2x2 text after 2x2 text sends nothing here.
            write(instructionSet.setCharSize(xScale, yScale, bold));
            lastFontDeformation = fontDeformation;
            lastXScale = xScale;
            lastYScale = yScale;
        }

        /**
         * 用于英文字符字间距
         */
        if (lastRightPitch != layout.rightPitch && layout.openPitchControl) {// 英文字符字间距
            // 设置国际字符集
            write(instructionSet.setCharset(layout.rightPitch));
            // Runs only when pitch control is on and the pitch has changed. rightPitch is passed
            // to both the charset command and the spacing command.
            write(instructionSet.setCharSpacing(layout.rightPitch));
            lastRightPitch = layout.rightPitch;
        }


        // The text goes after all mode commands so that they apply to it. Underline and reverse
        // are then switched off unconditionally, so the next append starts plain.
        writeText(receiptText.content);
        /**
         * 关闭下划线及黑白反显
         */
        write(instructionSet.setUnderline(false));
        write(instructionSet.setReverseColor(false));


        // Line feed only when the layout asks for it; BaseGroupGenerator sets feedLine only on the
        // last child's text.
        if (layout.feedLine) {
            write(instructionSet.lineFeed());
        }
    }


}
