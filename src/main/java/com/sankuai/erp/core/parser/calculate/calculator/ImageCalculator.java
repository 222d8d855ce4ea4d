/*
 * Supplies the bitmap hooks of BaseImageCalculator for elements of type "img". A full bitmap and a
 * thumbnail are both built from the image's url at the recommended height, and a null image gives
 * null for either.
 */
package com.sankuai.erp.core.parser.calculate.calculator;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.utils.ImageUtils;

public class ImageCalculator extends BaseImageCalculator {

    @Override
    public String getType() {
        return "img";
    }

    @Override
    protected IBitmap loadBitmap(ReceiptImage receiptImage, int recommendHeight) {
        if (receiptImage == null) {
            return null;
        }
        return ImageUtils.loadBitmap(receiptImage.url, recommendHeight);
    }

    @Override
    protected IBitmap loadThumbnail(ReceiptImage receiptImage, int recommendHeight) {
        if (receiptImage == null) {
            return null;
        }
        return ImageUtils.createBitmap(receiptImage.url, recommendHeight);
    }
}
