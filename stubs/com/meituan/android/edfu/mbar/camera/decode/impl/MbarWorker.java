// Stand-in for the MBar barcode engine's decode worker (no native decoder on this host): each frame's luminance is decoded with ZXing.
package com.meituan.android.edfu.mbar.camera.decode.impl;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.android.edfu.mbar.camera.decode.DecodeCallback;
import com.meituan.android.edfu.mbar.camera.decode.MBarResult;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Takes camera frames (luminance first, as NV21) while started and decodes each one; a frame
 * without a code is reported as a failed decode, so the caller asks for the next one. Formats are
 * reported by the engine's numbers (QR 64, EAN-13 13, Code 128 128, ...).
 */
public class MbarWorker {

    private final DecodeCallback callback;
    private volatile boolean running;
    private volatile boolean released;

    public MbarWorker(Context context, DecodeCallback callback) {
        this.callback = callback;
    }

    public void decode(byte[] data, int width, int height, boolean oneShot, Object extra, RawImage image) {
        if (!running || released || data == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        com.google.zxing.Result decoded;
        try {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))), hints);
        } catch (ReaderException | IllegalArgumentException e) {
            callback.onDecodeFail();
            return;
        }
        MBarResult code = new MBarResult();
        code.result = decoded.getText();
        code.type = format(decoded.getBarcodeFormat());
        CallBackResult result = new CallBackResult();
        result.result = code.result;
        result.format = (int) code.type;
        result.width = width;
        result.height = height;
        result.multiCodeResult = Collections.singletonList(code);
        callback.onDecodeSuccess(result);
    }

    /** The engine's number for a format; -1 for one it has none for. */
    public static int format(com.google.zxing.BarcodeFormat format) {
        switch (format) {
            case QR_CODE: return 64;
            case EAN_13: return 13;
            case EAN_8: return 8;
            case UPC_A: return 12;
            case UPC_E: return 9;
            case CODE_128: return 128;
            case CODE_39: return 39;
            case CODE_93: return 93;
            case CODABAR: return 38;
            case ITF: return 25;
            case PDF_417: return 57;
            case DATA_MATRIX: return 3;
            default: return -1;
        }
    }

    public void start() {
        if (!released) {
            running = true;
        }
    }

    public void stop() {
        running = false;
    }

    public void release() {
        running = false;
        released = true;
    }

    public boolean isRunning() {
        return running;
    }
}
