/*
 * Writes TSPL label commands for text and bitmaps and adds colour switching. A colour-0 bitmap is
 * written as one block. A coloured bitmap is split into two layers written at the same origin,
 * with colour commands around the second layer. appendText always casts the instruction set to
 * SPRTColorTsplInstructionSet, and coloured bitmaps do too, so the set must be of that type.
 */
package com.sankuai.erp.core.parser.generator.color;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.Rect;
import com.sankuai.erp.core.parser.generator.TsplDataConverter;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.instruction.color.SPRTColorTsplInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;

/**
 * 标签模式指令转化器
 */
public class SPRTTsplDataConverter extends TsplDataConverter {

    /**
     * Emits one bitmap as header, raw rows, then suffix. bytesPerRow rounds the width up to whole
     * bytes; for example, width 100 gives (100+7)/8 = 13.
     */
    private void writeBitmapBlock(IBitmap srcBitmap, int measuredContentX, int measuredContentY) {
        IBitmap image = srcBitmap;
        int bytesPerRow = (image.getWidth() + 7) / 8;
        byte[] bitmapBytes = BitmapUtil.toBitmapBytes(image, image.getHeight());
        write(mTsplInstructionSet.getBoxCommand(bytesPerRow, image.getHeight(), measuredContentX, measuredContentY));
        write(bitmapBytes);
        write(mTsplInstructionSet.suffix().getBytes());
    }

    @Override
    public void appendBitmap(ReceiptImage imageObject, ReceiptLayout layout) {
        int enumColor = imageObject.enumColor;
        IBitmap srcBitmap = imageObject.bitmap;
        int measuredContentX = layout.measuredContentX;
        int measuredContentY = layout.measuredContentY;
        if (enumColor == 0) {
            writeBitmapBlock(srcBitmap, measuredContentX, measuredContentY);
        } else {
            // colorBitmap包含黑红双色，需要切分
            IBitmap[] colorBitmaps = BitmapUtil.splitColorLayers(srcBitmap);
            // Layer 0 is written in the default colour and layer 1 between colour on and colour
            // off. Both use the same origin, so they overlay.
            writeBitmapBlock(colorBitmaps[0], measuredContentX, measuredContentY);

            write(((SPRTColorTsplInstructionSet) mTsplInstructionSet).getColorCommand(true));

            writeBitmapBlock(colorBitmaps[1], measuredContentX, measuredContentY);

            write(((SPRTColorTsplInstructionSet) mTsplInstructionSet).getColorCommand(false));
        }
    }

    @Override
    public void appendText(ReceiptText receiptText, ReceiptLayout layout) {
        int enumColor = receiptText.enumColor;
        PrintFont printFont = receiptText.printFont;
        String content = receiptText.content;
        // Colour is switched on only for non-zero colours, but it is switched off after every
        // text. The font scales are cast to int for the text command.
        if (enumColor != 0) {
            write(((SPRTColorTsplInstructionSet) mTsplInstructionSet).getColorCommand(true));
        }
        // 填写文本
        write(mTsplInstructionSet.getTextCommand(content, layout.measuredContentX, layout.measuredContentY, (int) printFont.xFontScale, (int) printFont.yFontScale));
        // 设置反白
        if (receiptText.reverse) {
            // Reverse draws a rectangle over the measured content box after the text is written.
            Rect targetRect = new Rect(layout.measuredContentX, layout.measuredContentY, layout.measuredContentWidth, layout.measuredContentHeight);
            write(mTsplInstructionSet.getRectCommand(targetRect));
        }
        write(((SPRTColorTsplInstructionSet) mTsplInstructionSet).getColorCommand(false));
    }


    public SPRTTsplDataConverter(TsplInstructionSet tsplInstructionSet) {
        super(tsplInstructionSet);
    }
}
