/*
 * Maps integer scan-format codes to display names and sorts them into two groups. Two-dimensional
 * formats share the 0x03e9 to 0x03ec block, linear formats the 0x07d1 to 0x07da block, and legacy
 * formats use negative values, while UNSUPPORTED and UNKNOWN serve as sentinels. isQRCode
 * recognises the four two-dimensional codes, and isBarCode treats any value that is neither a
 * sentinel nor one of those four as a linear code.
 */
package com.sankuai.saas.foundation.ebar.util;

public class EBarCodeFormat {

    public static final int UNSUPPORTED = 0x0000;

    public static final int UNKNOWN = -0x0001;

    /**
     * 二维码格式
     */
    public static final int QRCODE = 0x03e9;
    /**
     * PDF417格式
     */
    public static final int PDF417 = 0x03ea;
    /**
     * DM Code格式
     */
    public static final int DMCODE = 0x03eb;

    /**
     * Aztec格式
     */
    public static final int AZTEC = 0x03ec;

    /**
     * EAN-13 (GTIN-13)格式
     */
    public static final int EAN13 = 0x07d1;

    /**
     * EAN-8 格式
     */
    public static final int EAN8 = 0x07d2;

    /**
     * UPCA 格式
     */
    public static final int UPCA = 0x07d3;

    /**
     * UPCE 格式
     */
    public static final int UPCE = 0x07d4;

    public static final int CODE128 = 0x07d5;

    public static final int CODE93 = 0x07d6;

    public static final int CODE39 = 0x07d7;

    public static final int CODABAR = 0x07d8;

    public static final int I25 = 0x07d9;

    public static final int ISBN10 = 0x07da;

    /**
     * 旧版的PDF417格式
     */
    public static final int _M_BAR_OLD_PDF417 = -0x03e9;

    /**
     * 旧版的QRCode格式
     */
    public static final int _M_BAR_OLD_QRCODE = -0x03ea;

    /**
     * 旧版的BARCODE格式
     */
    public static final int _M_BAR_OLD_BARCODE = -0x03eb;

    /**
     * A value without a case falls to the default and yields "UNKNOWN". This includes UNKNOWN
     * itself, which has no case of its own. DMCODE is reported as "DATA_MATRIX" rather than by its
     * constant name.
     */
    public static String getFormatName(int format) {

        switch (format) {
            case UNSUPPORTED:
                return "UNSUPPORTED";

            case QRCODE:
                return "QRCODE";

            case PDF417:
                return "PDF417";

            case DMCODE:
                return "DATA_MATRIX";

            case AZTEC:
                return "AZTEC";

            case EAN13:
                return "EAN13";

            case EAN8:
                return "EAN8";

            case UPCA:
                return "UPCA";

            case UPCE:
                return "UPCE";

            case CODE128:
                return "CODE128";

            case CODE93:
                return "CODE93";

            case CODE39:
                return "CODE39";

            case CODABAR:
                return "CODABAR";

            case I25:
                return "I25";

            case ISBN10:
                return "ISBN10";

            case _M_BAR_OLD_BARCODE:
                return "OLD_BARCODE";

            case _M_BAR_OLD_PDF417:
                return "OLD_PDF417";

            case _M_BAR_OLD_QRCODE:
                return "OLD_QRCODE";

            default:
                return "UNKNOWN";
        }
    }

    /**
     * Defined by exclusion, so the negative legacy codes and unlisted values such as 42 also
     * return true.
     */
    public static boolean isBarCode(int format) {
        return format != UNKNOWN && format != UNSUPPORTED && !isQRCode(format);
    }

    /**
     * True for all four two-dimensional formats, not only QR. The legacy old QR and old PDF417
     * codes return false here.
     */
    public static boolean isQRCode(int format) {
        return format == QRCODE || format == PDF417 || format == DMCODE
        || format == AZTEC;
    }
}
