/*
 * Renders a whole receipt as one bitmap and emits it as TSPL label data: the inherited bitmap
 * converter collects the drawing, and toData scales it, applies the gray conversion and hands it
 * to a TsplDataConverter created in init. init must run before toData, since the TSPL converter
 * and the gray settings are set only there.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.ImageUtils;

public class TsplBmToByteDataConverter extends EscBmToByteDataConverter {

    protected final TsplInstructionSet tsplInstructionSet;
    private TsplDataConverter tsplDataConverter;

    public TsplBmToByteDataConverter(TsplInstructionSet tsplInstructionSet) {
        // The superclass receives null; all TSPL commands come from tsplInstructionSet.
        super(null);
        this.tsplInstructionSet = tsplInstructionSet;
    }

    @Override
    public void init(PrintReceiptParams printReceiptParams, ReceiptInitParameter parameter, int availableWidthDots,
                     int unavailableWidthDots) {
        super.init(printReceiptParams, parameter, availableWidthDots, unavailableWidthDots);
        // A fresh TSPL converter per init gives each receipt its own setup commands instead of
        // appending to the previous receipt's bytes.
        tsplDataConverter = new TsplDataConverter(tsplInstructionSet);
        tsplDataConverter.init(printReceiptParams, parameter, availableWidthDots, unavailableWidthDots);
        grayType = parameter.grayType;
        threshold = parameter.threshold;
    }

    @Override
    public byte[] toData() {
        IBitmap bitmap;

        bitmap = this.bitmapConverter.toData();

        // Doubling happens only with a non-null instructionSet that asks for it, e.g. 288x400
        // becomes 576x800 before scaleBitmap.
        IBitmap scaleBitmap = bitmapConverter.scaleBitmap((instructionSet != null && instructionSet.needDoubleScale())
                ? ImageUtils.scaleBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2) : bitmap);
        // A null scaled bitmap yields an empty array instead of label data.
        if (scaleBitmap == null) {
            return new byte[0];
        }
        IBitmap bitmap1 = BitmapUtil.applyGrayType(grayType, threshold, scaleBitmap);
        ReceiptImage receiptImage = new ReceiptImage();
        receiptImage.bitmap = bitmap1;
        receiptImage.imageHeight = bitmap1.getHeight();
        receiptImage.imageWidth = bitmap1.getWidth();
        tsplDataConverter.appendBitmap(receiptImage, ReceiptLayout.defaultLayout());
        // The TSPL converter's toData appends its print command after the setup and bitmap bytes.
        return tsplDataConverter.toData();
    }
}
