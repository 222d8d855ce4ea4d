// Stand-in for the MBar barcode engine's image decoder (no decoder library on this host): the image file is decoded with ZXing.
package com.meituan.android.edfu.mbar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.meituan.android.edfu.mbar.camera.decode.MBarResult;
import com.meituan.android.edfu.mbar.camera.decode.impl.MbarWorker;

import java.io.File;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

public class ImageScanCodeUtil {

    public interface ScanCallback {
        void onResult(Result result);
    }

    /**
     * Decodes the image file and hands the code found to the callback (its format by the engine's
     * numbers, as the frame worker reports them); null for an image without a code or a file that
     * is no image.
     */
    public static void scanCode(String imagePath, ScanCallback callback) {
        if (callback != null) {
            callback.onResult(decode(imagePath));
        }
    }

    private static Result decode(String imagePath) {
        // (read only an existing file: the host's decoder would leave an empty one where none is)
        Bitmap bitmap = imagePath == null || !new File(imagePath).isFile() ? null : BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        com.google.zxing.Result decoded;
        try {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (ReaderException e) {
            return null;
        }
        MBarResult code = new MBarResult();
        code.result = decoded.getText();
        code.type = MbarWorker.format(decoded.getBarcodeFormat());
        Result result = new Result(decoded.getText(), BarcodeFormat.valueOf(decoded.getBarcodeFormat().name()));
        result.setCodeformat((int) code.type);
        result.multiCodeResult = Collections.singletonList(code);
        result.imgWidth = width;
        result.imgHeight = height;
        return result;
    }
}
