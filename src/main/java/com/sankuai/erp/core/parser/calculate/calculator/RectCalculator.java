/*
 * Draws rectangle and line bitmaps for image elements. The size comes from the image's width and
 * height, and the stroke from its border width and line style. Full and thumbnail loading return
 * the same bitmap.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.parser.BitmapFactory;

public class RectCalculator extends BaseImageCalculator {

    @Override
    public String getType() {
        return "rect";
    }

    @Override
    protected IBitmap loadBitmap(ReceiptImage receiptImage, int printWidth) {
        // Every dimension comes from the image fields, so the bitmap is not scaled to the paper
        // width passed in.
        return BitmapFactory.createLine(receiptImage.imageWidth, receiptImage.imageHeight,
                receiptImage.borderWidth, receiptImage.lineStyle);
    }

    @Override
    protected IBitmap loadThumbnail(ReceiptImage receiptImage, int printWidth) {
        // Identical to loadBitmap; printWidth is not used in either.
        return BitmapFactory.createLine(receiptImage.imageWidth, receiptImage.imageHeight,
                receiptImage.borderWidth, receiptImage.lineStyle);
    }

}
