// Stand-in for the MBar barcode engine's code formats.
package com.meituan.android.edfu.mbar.util;

public enum BarcodeFormat {
    AZTEC,
    CODABAR,
    CODE_39,
    CODE_93,
    CODE_128,
    DATA_MATRIX,
    EAN_8,
    EAN_13,
    ITF,
    MAXICODE,
    PDF_417,
    QR_CODE,
    RSS_14,
    RSS_EXPANDED,
    UPC_A,
    UPC_E,
    UPC_EAN_EXTENSION,
    PARTIAL,
    EAN_2,
    EAN_5,
    ISBN_10,
    ISBN_13,
    COMPOSITE,
    DATABAR,
    DATABAR_EXP
}
