/*
 * Converts ML Kit Barcode objects into the module's EBarcodeResult. Each result carries the raw
 * value, the format mapped by MLKitFormatTranslator, and the bounding-box edges as floats. The
 * edges are in the coordinates of the image given to the scanner, which is the cropped frame when
 * a scan region is set.
 */
package com.sankuai.saas.foundation.ebar.decode.mlkit;

import android.graphics.RectF;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.util.EBarLog;

import java.util.ArrayList;
import java.util.List;

public class ResultConverter {
    private static final String TAG = "ResultConverter";

    public static EBarcodeResult from(Barcode barcode) {
        EBarcodeResult result = new EBarcodeResult();
        result.result = barcode.getRawValue();
        result.formatType = MLKitFormatTranslator.toCodeFormat(barcode.getFormat());
        // The Rect's int edges become floats through RectF, e.g. Rect(10, 20, 110, 60) gives 10.0,
        // 20.0, 110.0 and 60.0.
        RectF boundingBox = new RectF(barcode.getBoundingBox());
        result.left = boundingBox.left;
        result.top = boundingBox.top;
        result.right = boundingBox.right;
        result.bottom = boundingBox.bottom;

        EBarLog.log(TAG, "Barcode{" +
                "rawValue=" + barcode.getRawValue() +
                ", format=" + barcode.getFormat() +
                ", boundingBox=" + barcode.getBoundingBox() +
                "} to EBarcodeResult{" +
                "result=" + result.result +
                ", formatType=" + result.formatType +
                ", bounds=[" + result.left + "," + result.top + "," + result.right + "," + result.bottom + "]" +
                "}");

        return result;
    }

    /**
     * Returns a new empty list for null or empty input, never null, so callers such as the
     * processor chain always get a list. Otherwise it returns one result per barcode, in the same
     * order.
     */
    public static List<EBarcodeResult> from(List<Barcode> barcodes) {
        if (barcodes == null || barcodes.isEmpty()) {
            return new ArrayList<>();
        }

        List<EBarcodeResult> eBarcodeResults = new ArrayList<>();
        for (Barcode barcode : barcodes) {
            eBarcodeResults.add(from(barcode));
        }
        return eBarcodeResults;
    }
}
