package com.sankuai.saas.biz.order.legacyprint;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * ESC/POS commands for receipt printers. Images (logos, bar codes, QR codes) are turned into
 * monochrome raster data: bitmapData gives the width in bytes, the height and the packed rows, and
 * rasterImage wraps that in a "GS v 0" print command.
 */
public final class ESCUtil {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    /** ESC a 0 */
    public static final byte[] alignLeft = {ESC, 0x61, 0x00};
    /** ESC a 1 */
    public static final byte[] alignCenter = {ESC, 0x61, 0x01};
    /** ESC E 1 */
    public static final byte[] boldOn = {ESC, 0x45, 0x01};
    /** ESC E 0 */
    public static final byte[] boldOff = {ESC, 0x45, 0x00};
    /** GS ! 0: normal width and height */
    public static final byte[] fontSizeNormal = {GS, 0x21, 0x00};
    /** GS ! 0x01: double height */
    public static final byte[] fontSizeLarge = {GS, 0x21, 0x01};
    /** GS ! 0x11: double width and height */
    public static final byte[] fontSizeTitle = {GS, 0x21, 0x11};
    /** ESC 2: default line spacing */
    public static final byte[] lineHeightNormal = {ESC, 0x32};
    /** ESC 3 n: line spacing of n dots */
    public static final byte[] lineHeightLarge = {ESC, 0x33, 0x50};

    private ESCUtil() {
    }

    /**
     * ESC @: clears the buffer and resets the printer's modes.
     */
    public static byte[] initPrinter() {
        return new byte[]{ESC, 0x40};
    }

    /**
     * Monochrome raster data of a bitmap: 2 bytes width in bytes (little endian), 2 bytes height,
     * then one bit per pixel, rows top down, dark pixels set. A null bitmap gives an empty array.
     */
    public static byte[] bitmapData(Bitmap bitmap) {
        if (bitmap == null) {
            return new byte[0];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int widthBytes = (width + 7) / 8;
        byte[] data = new byte[4 + widthBytes * height];
        data[0] = (byte) (widthBytes & 0xFF);
        data[1] = (byte) ((widthBytes >> 8) & 0xFF);
        data[2] = (byte) (height & 0xFF);
        data[3] = (byte) ((height >> 8) & 0xFF);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                int pixel = row[x];
                int gray = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
                boolean dark = Color.alpha(pixel) > 127 && gray < 128;
                if (dark) {
                    data[4 + y * widthBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return data;
    }

    /**
     * GS v 0 m xL xH yL yH d1...dk for data made by bitmapData. Empty data gives an empty command.
     */
    public static byte[] rasterImage(byte[] data) {
        if (data == null || data.length < 4) {
            return new byte[0];
        }
        byte[] command = new byte[4 + data.length];
        command[0] = GS;
        command[1] = 0x76;
        command[2] = 0x30;
        command[3] = 0x00;
        System.arraycopy(data, 0, command, 4, data.length);
        return command;
    }

    /**
     * Raster data of a linear bar code. symbology follows the ESC/POS numbering: 0 UPC-A, 1 UPC-E,
     * 2 EAN-13, 3 EAN-8, 4 CODE39, 5 ITF, 6 CODABAR, 7 CODE93, 8 CODE128.
     */
    public static byte[] barcodeData(String content, int symbology, int width, int height) {
        return bitmapData(encode(content, toFormat(symbology), width, height));
    }

    /**
     * Raster data of a QR code of the given size.
     */
    public static byte[] qrCodeData(String content, int width, int height) {
        return bitmapData(encode(content, BarcodeFormat.QR_CODE, width, height));
    }

    private static BarcodeFormat toFormat(int symbology) {
        switch (symbology) {
            case 0:
                return BarcodeFormat.UPC_A;
            case 1:
                return BarcodeFormat.UPC_E;
            case 2:
                return BarcodeFormat.EAN_13;
            case 3:
                return BarcodeFormat.EAN_8;
            case 4:
                return BarcodeFormat.CODE_39;
            case 5:
                return BarcodeFormat.ITF;
            case 6:
                return BarcodeFormat.CODABAR;
            case 7:
                return BarcodeFormat.CODE_93;
            default:
                return BarcodeFormat.CODE_128;
        }
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
