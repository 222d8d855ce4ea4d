/*
 * Maps between the module's CodeType bit flags and ZXing BarcodeFormat values in both directions,
 * using three fixed groups: retail product symbologies, industrial linear symbologies and
 * two-dimensional symbologies. getDecodeFormats builds the POSSIBLE_FORMATS hint from a requested
 * mask. convertCodeType turns a decoded result's format back into a coarse type.
 */
package com.sankuai.saas.foundation.scancode.decode;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.sankuai.saas.foundation.scancode.enumeration.CodeType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * 解析数据处理管理类
 */
public final class DecodeFormatManager {
    /**
     * 商品码
     */
    private static final Set<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED);


    /**
     * 条形码
     */
    private static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.ITF,
            BarcodeFormat.CODABAR);

    /**
     * 二维码
     */
    private static final Set<BarcodeFormat> QR_CODE_FORMATS = EnumSet.of(BarcodeFormat.AZTEC,
            BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE);

    /***
     * barcodeFormat -> code type
     *
     * @param barcodeFormat barcodeFormat
     * @return code type «bar code; product code; qr code» after convert
     */
    @CodeType
    public static int convertCodeType(@Nullable BarcodeFormat barcodeFormat) {
        // Product and industrial formats both become BAR_CODE, so the returned value cannot tell
        // them apart. A format outside the three groups, such as DATA_MATRIX, stays UNKNOWN.
        int parsedRs = CodeType.UNKNOWN;
        if (barcodeFormat == null) {
            return parsedRs;
        }
        if (PRODUCT_FORMATS.contains(barcodeFormat)
                || INDUSTRIAL_FORMATS.contains(barcodeFormat)) {
            parsedRs = CodeType.BAR_CODE;
        } else if (QR_CODE_FORMATS.contains(barcodeFormat)) {
            parsedRs = CodeType.QR_CODE;
        }
        return parsedRs;
    }

    /**
     * 获取请求的条码类型对应的解码格式
     *
     * @param requestCodeType 请求的条码类型
     * @return 返回DecodeFormat
     */
    @NonNull
    public static Collection<BarcodeFormat> getDecodeFormats(@CodeType int requestCodeType) {
        // Each flag adds its group on its own. For example, a mask of 5 (PRODUCT_CODE | QR_CODE)
        // gives the six product formats plus the three 2D formats, nine in total. A mask with none
        // of the three bits gives an empty set that can still be changed.
        Collection<BarcodeFormat> decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        if ((requestCodeType & CodeType.PRODUCT_CODE) > 0) {
            decodeFormats.addAll(PRODUCT_FORMATS);
        }
        if ((requestCodeType & CodeType.INDUSTRIAL_CODE) > 0) {
            decodeFormats.addAll(INDUSTRIAL_FORMATS);
        }
        if ((requestCodeType & CodeType.QR_CODE) > 0) {
            decodeFormats.addAll(QR_CODE_FORMATS);
        }
        return decodeFormats;
    }
}
