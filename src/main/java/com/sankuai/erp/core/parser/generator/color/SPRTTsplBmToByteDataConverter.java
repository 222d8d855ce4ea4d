/*
 * Wraps a converted bitmap as a coloured ReceiptImage and emits it as TSPL label commands through
 * an inner SPRTTsplDataConverter. init must run before toData, because init builds the inner
 * converter and initializes it with the same parameters.
 */
package com.sankuai.erp.core.parser.generator.color;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.generator.TsplBmToByteDataConverter;
import com.sankuai.erp.core.parser.generator.TsplDataConverter;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.utils.ImageUtils;

/**
 * 图片转换为标签打印指令
 */
public class SPRTTsplBmToByteDataConverter extends TsplBmToByteDataConverter {

    private TsplDataConverter dataConverter;

    public SPRTTsplBmToByteDataConverter(TsplInstructionSet instructionSet) {
        super(instructionSet);
    }

    @Override
    public void init(PrintReceiptParams pParam, ReceiptInitParameter param, int initOriginX, int initOriginY) {
        super.init(pParam, param, initOriginX, initOriginY);
        // A new inner converter is created on each init call.
        dataConverter = new SPRTTsplDataConverter(tsplInstructionSet);
        dataConverter.init(pParam, param, initOriginX, initOriginY);
    }

    @Override
    public byte[] toData() {
        IBitmap srcBitmap = bitmapConverter.toData();

        // 指令集要求时先将图片放大两倍
        if (instructionSet != null && instructionSet.isInvertColor()) {
            srcBitmap = ImageUtils.scaleBitmap(srcBitmap, srcBitmap.getWidth() * 2, srcBitmap.getHeight() * 2);
        }

        IBitmap targetBitmap = bitmapConverter.scaleBitmap(srcBitmap);

        // A null scale result returns an empty array and nothing is appended.
        if (targetBitmap == null) {
            return new byte[0];
        }
        ReceiptImage receiptImage = new ReceiptImage();
        receiptImage.bitmap = targetBitmap;
        receiptImage.imageHeight = targetBitmap.getHeight();
        receiptImage.imageWidth = targetBitmap.getWidth();
        // Any non-zero colour sends SPRTTsplDataConverter.appendBitmap down its two-layer split
        // path.
        receiptImage.enumColor = 0xFF0000;
        dataConverter.appendBitmap(receiptImage, ReceiptLayout.defaultLayout());

        // The output is whatever the inner converter has collected.
        return dataConverter.toData();
    }
}
