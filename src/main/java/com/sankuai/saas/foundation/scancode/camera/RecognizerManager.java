/*
 * Decodes barcodes from single preview frames until one is found. startRecognize asks the camera
 * for one frame. onPreviewFrame rotates that frame 90 degrees into a shared buffer and, on an IO
 * thread, decodes the recognition area with a reader limited to the requested formats. When
 * decoding completes or fails, the decoding flag clears and the next frame is requested, so at
 * most one frame is decoded at a time. The first non-null result is stored in resultRef, which
 * stops further requests. It is delivered to the callback on the main thread unless paused, and
 * resumeRecognize delivers it again.
 */
package com.sankuai.saas.foundation.scancode.camera;

import android.hardware.Camera;

import androidx.annotation.NonNull;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.sankuai.saas.foundation.scancode.decode.CameraDecodeTask;
import com.sankuai.saas.foundation.scancode.decode.DecodeFormatManager;
import com.sankuai.saas.foundation.scancode.util.OffsetRect;
import com.sankuai.saas.foundation.scancode.util.Size;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class RecognizerManager {

    private final Camera camera;
    private final OnRecognizeCodeCallback callback;
    private final Size cameraSize;
    private final OffsetRect recogArea;
    private final MultiFormatReader reader;
    /**
     * Set on the camera thread and cleared on the IO thread, so it is volatile; it keeps decodes
     * from overlapping.
     */
    private       volatile boolean  decoding = false;
    private       volatile byte[]    dataBuf;
    private boolean      pauseRecognize = false;
    private final AtomicReference<Result> resultRef = new AtomicReference<>();

    public RecognizerManager(int codeTypes, Camera camera, Size theCameraSize, OffsetRect recogArea,
                             @NonNull OnRecognizeCodeCallback callback) {
        Preconditions.requireNonNull(theCameraSize);
        this.camera = camera;
        this.cameraSize = theCameraSize;
        this.recogArea = recogArea;
        this.callback = callback;
        this.reader = new MultiFormatReader();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, DecodeFormatManager.getDecodeFormats(codeTypes));
        reader.setHints(hints);
    }

    /**
     * Double-checked so the buffer is only replaced when the frame length changes.
     */
    private void buildBuffer(int size) {
        if (dataBuf == null || dataBuf.length != size) {
            synchronized (this) {
                if (dataBuf == null || dataBuf.length != size) {
                    dataBuf = new byte[size];
                }
            }
        }
    }

    private void notifyRecognizeResult(Result tResult) {
        if (!pauseRecognize) {
            Observable.just(tResult)
                      .doOnNext(callback::onRecognize)
                      .subscribeOn(AndroidSchedulers.mainThread())
                      .subscribe();
        }
    }

    private void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while a decode runs, or that are empty, are dropped without decoding.
        if (decoding || data == null || data.length == 0) {
            return;
        }
        decoding = true;
        buildBuffer(data.length);

        Observable.just(data).map(this::rotateImgData)
                  .map(b -> new CameraDecodeTask(reader, b,
                          Size.create(cameraSize.height, cameraSize.width), recogArea)).map(
                CameraDecodeTask::call).subscribeOn(Schedulers.io()).subscribe(new Observer<Result>() {
            @Override
            public void onCompleted() {
                // Requests the next frame; startRecognize does nothing once a result is stored or
                // while paused.
                decoding = false;
                startRecognize();
            }

            @Override
            public void onError(Throwable e) {
                decoding = false;
                startRecognize();
            }

            @Override
            public void onNext(Result r) {
                // A null decode result is not stored, so scanning continues.
                if (r != null) {
                    RecognizerManager.this.resultRef.set(r);
                    notifyRecognizeResult(r);
                }
            }
        });
    }

    private byte[] rotateImgData(byte[] data) {
        // 坐标转换
        for (int y = 0; y < cameraSize.height; y++) {
            for (int x = 0; x < cameraSize.width; x++) {
                // Writes pixel (x, y) to column height-1-y of row x, a clockwise turn. With width
                // 4 and height 3, index 1 (x=1, y=0) moves to 1*3+3-0-1 = 5. Only the first
                // width*height bytes are rotated. The result is height wide and width tall, which
                // is why the decode task gets the swapped size.
                dataBuf[x * cameraSize.height + cameraSize.height - y - 1] = data[x + y * cameraSize.width];
            }
        }
        return dataBuf;
    }

    /**
     * If a code was already found while paused, it is delivered again instead of scanning again.
     */
    public void resumeRecognize() {
        pauseRecognize = false;
        if (resultRef.get() == null) {
            startRecognize();
        } else {
            notifyRecognizeResult(resultRef.get());
        }
    }

    public void startRecognize() {
        if (decoding || pauseRecognize || resultRef.get() != null) {
            return;
        }
        // A one-shot callback delivers a single frame, and each decode requests the next one
        // itself.
        camera.setOneShotPreviewCallback((data, camera) -> onPreviewFrame(data, camera));
    }

    public void pauseRecognize() {
        pauseRecognize = true;
    }

    // -----Inner Class-----

    public interface OnRecognizeCodeCallback {
        void onRecognize(@NonNull Result result);
    }

}
