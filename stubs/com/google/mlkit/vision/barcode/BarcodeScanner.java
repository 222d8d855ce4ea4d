// Stand-in for ML Kit's bar code scanner (no detection model here): each image is decoded with ZXing, for the formats asked.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {

    /** ZXing's formats by ML Kit's numbers. */
    private static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.FORMAT_CODE_128);
        FORMATS.put(BarcodeFormat.CODE_39, Barcode.FORMAT_CODE_39);
        FORMATS.put(BarcodeFormat.CODE_93, Barcode.FORMAT_CODE_93);
        FORMATS.put(BarcodeFormat.CODABAR, Barcode.FORMAT_CODABAR);
        FORMATS.put(BarcodeFormat.DATA_MATRIX, Barcode.FORMAT_DATA_MATRIX);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.FORMAT_EAN_13);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.FORMAT_EAN_8);
        FORMATS.put(BarcodeFormat.ITF, Barcode.FORMAT_ITF);
        FORMATS.put(BarcodeFormat.QR_CODE, Barcode.FORMAT_QR_CODE);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.FORMAT_UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.FORMAT_UPC_E);
        FORMATS.put(BarcodeFormat.PDF_417, Barcode.FORMAT_PDF417);
        FORMATS.put(BarcodeFormat.AZTEC, Barcode.FORMAT_AZTEC);
    }

    /**
     * Only the formats are read from these options; the zoom suggestion callback is never called
     * here, unlike ML Kit, which calls it when a code looks too small to decode.
     */
    private final BarcodeScannerOptions options;

    BarcodeScanner(BarcodeScannerOptions options) {
        this.options = options;
    }

    /**
     * The codes of the options' formats (all for none) found in the image, each with its corners
     * in the upright image (turned by the image's rotation); an empty list for an image without one.
     */
    public Task<List<Barcode>> process(InputImage image) {
        LuminanceSource source;
        Bitmap bitmap = image.getBitmapInternal();
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        } else {
            // camera frames (NV21, YV12) start with their luminance plane
            source = new PlanarYUVLuminanceSource(image.getByteArray(), image.getWidth(), image.getHeight(),
                    0, 0, image.getWidth(), image.getHeight(), false);
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<BarcodeFormat> asked = new ArrayList<>();
        for (Map.Entry<BarcodeFormat, Integer> format : FORMATS.entrySet()) {
            if ((options.getBarcodeFormats() & format.getValue()) != 0) {
                asked.add(format.getKey());
            }
        }
        if (!asked.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, asked);
        }
        Result[] found;
        try {
            found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return Tasks.forResult(Collections.<Barcode>emptyList());
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : found) {
            Integer format = FORMATS.get(result.getBarcodeFormat());
            ResultPoint[] points = result.getResultPoints() == null ? new ResultPoint[0] : result.getResultPoints();
            Point[] corners = new Point[points.length];
            Rect box = null;
            for (int i = 0; i < points.length; i++) {
                corners[i] = upright((int) points[i].getX(), (int) points[i].getY(), image);
                if (box == null) {
                    box = new Rect(corners[i].x, corners[i].y, corners[i].x, corners[i].y);
                } else {
                    box.union(corners[i].x, corners[i].y);
                }
            }
            // The decoded text fills both the raw and the display value.
            barcodes.add(new Barcode(format == null ? Barcode.FORMAT_UNKNOWN : format, result.getText(),
                    result.getText(), box, corners));
        }
        return Tasks.forResult(barcodes);
    }

    /** A point of the image as stored, in the image turned upright by its rotation. */
    private static Point upright(int x, int y, InputImage image) {
        switch (image.getRotationDegrees() % 360) {
            case 90:
                return new Point(image.getHeight() - 1 - y, x);
            case 180:
                return new Point(image.getWidth() - 1 - x, image.getHeight() - 1 - y);
            case 270:
                return new Point(y, image.getWidth() - 1 - x);
            default:
                return new Point(x, y);
        }
    }

    /**
     * Does nothing in this stub, while ML Kit's scanner releases its detector here.
     */
    public void close() {
    }
}
