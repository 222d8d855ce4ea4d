/*
 * Renders text as a black-and-white QR code bitmap of the requested size with ZXing, encoding the
 * text as UTF-8. Empty input or a WriterException returns null, and other exceptions reach the
 * caller.
 */
package com.meituan.android.base.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeFactory {

    public static Bitmap createQrCodeBitmap(String str, int width, int height) {

        try {
            if (!TextUtils.isEmpty(str)) {

                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                BitMatrix matrix = qrCodeWriter.encode(str, BarcodeFormat.QR_CODE,
                        width, height, hints);

                // One ARGB int per pixel in row-major order: pixel (x, y) sits at y * width + x,
                // so in a 200-wide image (3, 2) is index 403. Set modules become opaque black and
                // the rest opaque white.
                int[] pixels = new int[width * height];

                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        } else {
                            pixels[y * width + x] = 0xffffffff;
                        }
                    }
                }

                // RGB_565 has no alpha channel, which the two opaque colours do not need, and
                // takes two bytes per pixel instead of four for ARGB_8888.
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
