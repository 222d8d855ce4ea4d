/*
 * Produces QR code bitmaps for image elements. Full and thumbnail loading share one path: the code
 * is built from the image url at the print width with the image's code margin, and the module
 * width that comes back with it is stored on the image.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.Pair;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.parser.code.CodeCreator;

public class QrCalculator extends BaseImageCalculator {

    @Override
    public String getType() {
        return "qr";
    }

    @Override
    protected IBitmap loadBitmap(ReceiptImage receiptImage, int printWidth) {
        return loadThumbnail(receiptImage, printWidth);
    }

    @Override
    protected IBitmap loadThumbnail(ReceiptImage receiptImage, int printWidth) {
        // A missing image, or a failed code creation, yields a null bitmap instead of an error.
        if (receiptImage == null) return null;
        //生成二维码Bitmap
        Pair pair = CodeCreator.createQrCode2(
                receiptImage.url, printWidth, receiptImage.codeMargin);
        if (pair == null) return null;
        Object value = pair.value;
        // The pair's value is the module width, and it is written back onto the image; a null
        // value stores 0. The pair's key is the bitmap itself.
        receiptImage.moduleWidth = value != null ? (Integer) value : 0;
        return (IBitmap) pair.key;
    }

}
