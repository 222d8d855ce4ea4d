/*
 * Delegates receipt drawing to the default bitmap converter and adds a gray step on output. toData
 * applies the gray type and threshold captured in init to the delegate's bitmap, then converts the
 * result to grayscale. Barcodes and QR codes reach the delegate through appendBitmap, as inherited
 * from the abstract base.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.BitmapConverter;
import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.BitmapFactory;
import com.sankuai.erp.core.utils.BitmapUtil;

/**
 * 增加对灰度类型的处理
 */
public class BitmapDataConverterProxy extends AbstractDataConverter<IBitmap> {

    protected final BitmapDataConverter mBitmapDataConverter;
    private GrayType grayType;
    private int threshold;

    public BitmapDataConverterProxy() {
        this.mBitmapDataConverter = BitmapConverter.getDefaultConverter();
    }

    /**
     * Every delegating method runs this first, so a missing default converter shows up as
     * IllegalArgumentException on first use rather than at construction.
     */
    private void checkConverter() {
        if (mBitmapDataConverter == null) {
            throw new IllegalArgumentException("mBitmapDataConverter is null ");
        }
    }

    @Override
    public void appendBitmap(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        checkConverter();
        mBitmapDataConverter.appendBitmap(receiptImage, receiptLayout);
    }

    @Override
    public void appendText(ReceiptText receiptText, ReceiptLayout receiptLayout) {
        checkConverter();
        mBitmapDataConverter.appendText(receiptText, receiptLayout);
    }

    @Override
    public IBitmap toData() {
        checkConverter();
        IBitmap iBitmap = mBitmapDataConverter.toData();
        // A null from the delegate or from the gray step ends in null, skipping grayscale
        // conversion.
        if (iBitmap == null) {
            return null;
        }
        IBitmap grayBitmap = BitmapUtil.applyGrayType(grayType, threshold, iBitmap);
        if (grayBitmap == null) {
            return null;
        }
        return BitmapFactory.grayscale(grayBitmap);
    }

    @Override
    public void destroy() {
        checkConverter();
        mBitmapDataConverter.destroy();
    }

    @Override
    public void init(PrintReceiptParams params, ReceiptInitParameter receiptInitParameter, int i, int i1) {
        checkConverter();
        mBitmapDataConverter.init(params, receiptInitParameter, i, i1);
        // Without a parameter the earlier gray settings stay, initially null and 0.
        if (receiptInitParameter != null) {
            grayType = receiptInitParameter.grayType;
            threshold = receiptInitParameter.threshold;
        }
    }
}
