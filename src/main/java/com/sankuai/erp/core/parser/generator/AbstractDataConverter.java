/*
 * Routes barcode and QR code appends to appendBitmap, so subclasses implement one bitmap path and
 * codes are drawn like images; the other DataConverter methods stay abstract.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptLayout;

/**
 * 数据类型转换器.该类将[实施绘制ReceiptElement]行为转换为具体数据类型
 * 条码和二维码都按位图追加
 */
public abstract class AbstractDataConverter<T> implements DataConverter<T> {

    @Override
    public void appendBarcode(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        appendBitmap(receiptImage, receiptLayout);
    }

    @Override
    public void appendQrCode(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        appendBitmap(receiptImage, receiptLayout);
    }

}
