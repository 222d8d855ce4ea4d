/*
 * Turns a barcode format name into a BarcodeFormat constant, matching case-insensitively against
 * fixed name strings. Null, empty, "NONE" and any unknown name give null, so callers must handle a
 * null result. The accepted names are not always the enum constant names: the names leave out the
 * underscores, and "I25" maps to ITF. As a result, passing a constant's own name, such as
 * "QR_CODE", does not round-trip.
 */
package com.meituan.android.edfu.mbar.util;

import android.text.TextUtils;

/**
 * BarcodeFormat utilities
 *
 */

public class BarcodeFormatUtil {

    /**
     * The constructor has no body and every member is static, so parseFormat is called on the
     * class itself.
     */
    BarcodeFormatUtil() {
    }

    /**
     * Each string is compared with equalsIgnoreCase, so "qrcode", "QrCode" and "QRCODE" all select
     * FORMAT_QRCODE.
     */
    private static final String FORMAT_NONE = "NONE";
    private static final String FORMAT_AZTEC = "AZTEC";
    private static final String FORMAT_CODABAR = "CODABAR";
    private static final String FORMAT_CODE39 = "CODE39";
    private static final String FORMAT_CODE93 = "CODE93";
    private static final String FORMAT_CODE128 = "CODE128";
    private static final String FORMAT_DATAMATRIX = "DATAMATRIX";
    private static final String FORMAT_EAN8 = "EAN8";
    private static final String FORMAT_EAN13 = "EAN13";
    /**
     * "I25" is the only accepted spelling for ITF; the text "ITF" itself is not in this list and
     * yields null.
     */
    private static final String FORMAT_I25 = "I25";
    private static final String FORMAT_MAXICODE = "MAXICODE";
    private static final String FORMAT_PDF417 = "PDF417";
    private static final String FORMAT_QRCODE = "QRCODE";
    private static final String FORMAT_RSS14 = "RSS14";
    private static final String FORMAT_RSSEXPANDED = "RSSEXPANDED";
    private static final String FORMAT_UPCA = "UPCA";
    private static final String FORMAT_UPCE = "UPCE";
    private static final String FORMAT_UPCEANEXTENSION = "UPCEANEXTENSION";

    /**
     * This second group also drops underscores before digits, e.g. "EAN2" gives EAN_2 and "ISBN13"
     * gives ISBN_13, while "DATABAR_EXP" keeps its underscore.
     */
    private static final String FORMAT_PARTIAL = "PARTIAL";
    private static final String FORMAT_EAN2 = "EAN2";
    private static final String FORMAT_EAN5 = "EAN5";
    private static final String FORMAT_ISBN10 = "ISBN10";
    private static final String FORMAT_ISBN13 = "ISBN13";
    private static final String FORMAT_COMPOSITE = "COMPOSITE";
    private static final String FORMAT_DATABAR = "DATABAR";
    private static final String FORMAT_DATABAR_EXP = "DATABAR_EXP";

    /**
     * Tests the names one after another and returns the constant for the first match. Because no
     * two names are equal ignoring case, the order of the tests never changes the result.
     */
    static BarcodeFormat parseFormat(String barcodeFormat) {
        // TextUtils.isEmpty is true for both null and "", so neither reaches the comparisons
        // below.
        if (TextUtils.isEmpty(barcodeFormat)) {
            return null;
        }
        // "NONE" returns the same null as an unknown name, so a caller cannot tell an explicit "no
        // format" from a typo.
        if (FORMAT_NONE.equalsIgnoreCase(barcodeFormat)) {
            return null;
        } else if (FORMAT_AZTEC.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.AZTEC;
        } else if (FORMAT_CODABAR.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.CODABAR;
        } else if (FORMAT_CODE39.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.CODE_39;
        } else if (FORMAT_CODE93.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.CODE_93;
        } else if (FORMAT_CODE128.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.CODE_128;
        } else if (FORMAT_DATAMATRIX.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.DATA_MATRIX;
        } else if (FORMAT_EAN8.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.EAN_8;
        } else if (FORMAT_EAN13.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.EAN_13;
        } else if (FORMAT_I25.equalsIgnoreCase(barcodeFormat)) {
            // Example: "i25" matches FORMAT_I25 ignoring case and returns ITF.
            return BarcodeFormat.ITF;
        } else if (FORMAT_MAXICODE.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.MAXICODE;
        } else if (FORMAT_PDF417.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.PDF_417;
        } else if (FORMAT_QRCODE.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.QR_CODE;
        } else if (FORMAT_RSS14.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.RSS_14;
        } else if (FORMAT_RSSEXPANDED.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.RSS_EXPANDED;
        } else if (FORMAT_UPCA.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.UPC_A;
        } else if (FORMAT_UPCE.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.UPC_E;
        } else if (FORMAT_UPCEANEXTENSION.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.UPC_EAN_EXTENSION;
        } else if (FORMAT_PARTIAL.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.PARTIAL;
        } else if (FORMAT_EAN2.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.EAN_2;
        } else if (FORMAT_EAN5.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.EAN_5;
        } else if (FORMAT_ISBN10.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.ISBN_10;
        } else if (FORMAT_ISBN13.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.ISBN_13;
        } else if (FORMAT_COMPOSITE.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.COMPOSITE;
        } else if (FORMAT_DATABAR.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.DATABAR;
        } else if (FORMAT_DATABAR_EXP.equalsIgnoreCase(barcodeFormat)) {
            return BarcodeFormat.DATABAR_EXP;
        }
        // Reached when nothing matched, e.g. "QR_CODE" or "DATA_MATRIX", because the names drop
        // the underscore; "QR" alone also lands here.
        return null;
    }

}
