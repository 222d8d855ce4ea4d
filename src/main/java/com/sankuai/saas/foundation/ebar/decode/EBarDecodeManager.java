/*
 * Sends each camera frame to one or two decoder workers, MBar and MLKit, chosen from the HornUtils
 * decoder name list at construction, and merges their reports into one callback. decode admits a
 * frame only while none is in flight. The workers report through anonymous DecodeCallbacks into
 * synchronized handlers, which count reports against mDecoderNameList.size(). The first success is
 * forwarded, a failure is forwarded only once every decoder has failed, and the in-flight flag
 * clears when all have reported. Static setters write detector configuration shared by both
 * libraries.
 */
package com.sankuai.saas.foundation.ebar.decode;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.meituan.android.edfu.mbar.camera.decode.MbarQRProcessor;
import com.meituan.android.edfu.mbar.util.DetectorConfig;
import com.meituan.android.edfu.mbar.util.MBarDynloader;
import com.sankuai.saas.foundation.ebar.decode.mbar.MBarWorker;
import com.sankuai.saas.foundation.ebar.decode.mlkit.MLKitScannerProcessor;
import com.sankuai.saas.foundation.ebar.decode.mlkit.MLKitWorker;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;
import com.sankuai.saas.foundation.ebar.util.EBarLog;
import com.sankuai.saas.foundation.ebar.util.HornUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class EBarDecodeManager {
    public static float finalZoomRate = 1.f;

    private MLKitWorker mMLKitDecoder;

    /**
     * In-flight flag for the current frame: decode sets it with compareAndSet, and the handlers or
     * stopDecode clear it.
     */
    private final AtomicBoolean mIsDecoding = new AtomicBoolean(false);

    /**
     * Set by a frame's first success so that later successes and failures for that frame are not
     * forwarded.
     */
    private final AtomicBoolean mHasSuccessResult = new AtomicBoolean(false);

    /**
     * Names of the workers built in initDecoders, one or two entries; its size is the number of
     * reports expected per frame.
     */
    private final List<String> mDecoderNameList = new ArrayList<>();

    private final AtomicInteger mFailureCount = new AtomicInteger(0); //记录failure的次数，与mDecoderNameList.size()比较

    private final AtomicInteger mReportCount = new AtomicInteger(0); // reports (success or fail) received for the current frame

    /**
     * Caller's callback, reached only from the success and fail handlers; onZoom is never called
     * on it here.
     */
    private final DecodeCallback mOriginalCallback;

    private int currentFrameOrientation; //当前扫描时的手机的方向

    private MBarWorker mMBarDecoder;

    /**
     * HornUtils is initialised first, and initDecoders then reads the decoder name list from it.
     */
    public EBarDecodeManager(Context context, DecodeCallback callback) {
        mOriginalCallback = callback;

        HornUtils.initHorn(context);
        initDecoders(context);
    }

    /**
     * Decode a frame of data
     *
     * @param data     Image data
     * @param width    Image width
     * @param height   Image height
     * @param stride   Image stride
     * @param format   Image format
     * @param rotation Image rotation
     */
    public void decode(@NonNull final byte[] data, final int width, final int height,
                       final int stride, final int format, int rotation
    ) {
        // Only one frame is in flight at a time. Frames arriving while the flag is set are dropped
        // silently. The flag is cleared once every decoder has reported on the frame, or by
        // stopDecode.
        if (mIsDecoding.compareAndSet(false, true)) {
            // The resets happen before any worker starts, because callbacks may arrive on other
            // threads as soon as decode is called.
            mFailureCount.set(0);
            mReportCount.set(0);
            mHasSuccessResult.set(false);

            this.currentFrameOrientation = rotation;

            if (mMLKitDecoder != null) {
                log("mMLKitDecoder[" + mMLKitDecoder.hashCode() + "].decode");
                // MLKit gets 360 - rotation, so a frame at 90 is passed as 270 and one at 0 as
                // 360, while MBar gets the rotation unchanged.
                mMLKitDecoder.decode(data, width, height, stride, format, 360 - rotation);
            }

            if (mMBarDecoder != null) {
                log("mMBarDecoder[" + mMBarDecoder.hashCode() + "].decode");
                mMBarDecoder.decode(data, width, height, stride, format, rotation);
            }
        }
    }

    public void release() {
        log("release");

        // Stopping first also clears the in-flight flag before the workers are released and
        // nulled.
        stopDecode();

        // The MBar dynamic loader is touched only when an MBar worker existed, and it is unloaded
        // only if it reports loaded.
        if (mMBarDecoder != null) {
            mMBarDecoder.release();
            mMBarDecoder = null;

            MBarDynloader.inUse = false; //disable once release
            if (MBarDynloader.loaded) MBarDynloader.unload();
        }

        if (mMLKitDecoder != null) {
            mMLKitDecoder.release();
            mMLKitDecoder = null;
        }
    }

    /**
     * These setters write static config fields, so a value applies to every manager; each copies
     * the same value into one EBarDetectorConfig field and one DetectorConfig field.
     */
    public static void setScanPriority(final int scanPriority) {
        // MLKit
        EBarDetectorConfig.scanPriority = scanPriority;
        //MBar:
        DetectorConfig.timeoutSeconds = scanPriority;
    }

    public static void setMultiCodeScanTrigger(final boolean multiCodeScanTrigger) {
        //MLKit:
        EBarDetectorConfig.multicodeScanTrigger = multiCodeScanTrigger;
        //MBar:
        DetectorConfig.testMode = multiCodeScanTrigger;
    }

    public static void setScanFormat(final int scanType) {
        //MLKit:
        EBarDetectorConfig.scanFormat = scanType;
        //MBar:
        DetectorConfig.retryCount = scanType;
    }

    public static void setMultiFrameNumber(final int multiFrameNumber) {
        //MLKit:
        EBarDetectorConfig.multiFrameNumber = multiFrameNumber;
        //MBar:
        DetectorConfig.maxRetries = multiFrameNumber;
    }

    public static void setAutoZoomerTrigger(final boolean autoZoomerTrigger) {
        //MLKit:
        EBarDetectorConfig.autoZoomerTrigger = autoZoomerTrigger;
        //MBar:
        DetectorConfig.logEnabled = autoZoomerTrigger;
    }

    public static void setMaxCodeNumber(final int maxCodeNumber) {
        //MLKit:
        EBarDetectorConfig.maxCodeNumber = maxCodeNumber;
        //MBar:
        DetectorConfig.threadCount = maxCodeNumber;
    }

    /**
     * Although an instance method, it writes static ROI fields, storing the same RectF reference
     * in both processors.
     */
    public void setScanROI(RectF scanRect) {
        MLKitScannerProcessor.scanROI = scanRect;
        MbarQRProcessor.scanROI = scanRect;
    }

    /**
     * Leaves the in-flight flag alone, so a frame still in flight keeps blocking decode.
     */
    public void startDecode() {
        log("startDecode");

        if (mMBarDecoder != null) {
            mMBarDecoder.start();
        }

        if (mMLKitDecoder != null) {
            mMLKitDecoder.start();
        }
    }

    public void stopDecode() {
        log("stopDecode");

        if (mMBarDecoder != null) {
            mMBarDecoder.stop();
        }

        if (mMLKitDecoder != null) {
            mMLKitDecoder.stop();
        }

        // Cleared after the workers stop so the next decode call is admitted even if they never
        // report on the current frame.
        mIsDecoding.set(false);
    }

    private void initDecoders(Context context) {
        List<String> decoderNameList = HornUtils.getEBarDecoderNameList();

        mDecoderNameList.clear();

        // MBar is built only when the list names it; its callbacks stamp decoderName and, for MBar
        // only, the frame rotation.
        if (decoderNameList.contains("mbar")) {
            mMBarDecoder = new MBarWorker(context, new DecodeCallback() {
                @Override
                public void onDecodeSuccess(@NonNull CallBackResult result) {
                    // Uses the rotation stored by the latest decode call, not the 360 - rotation
                    // value given to MLKit.
                    result.rotation = currentFrameOrientation;
                    result.decoderName = "mbar";

                    handleDecodeSuccess(result, "mbar");
                }

                @Override
                public void onDecodeFail() {
                    handleDecodeFail("mbar");
                }

                @Override
                public void onZoom(float zoomRate) {
                    handleZoomRate("mbar", zoomRate);
                }
            });

            mDecoderNameList.add("mbar");

            MBarDynloader.init(context);
        }

        // MLKit is the fallback: if the list names neither decoder, mDecoderNameList is still
        // empty here, so at least one decoder always exists.
        if (decoderNameList.contains("mlkit") || mDecoderNameList.isEmpty()) {
            mMLKitDecoder = new MLKitWorker(context, new DecodeCallback() {
                @Override
                public void onDecodeSuccess(@NonNull CallBackResult result) {
                    result.decoderName = "mlkit";

                    handleDecodeSuccess(result, "mlkit");
                }

                @Override
                public void onDecodeFail() {
                    handleDecodeFail("mlkit");
                }

                @Override
                public void onZoom(float zoomRate) {
                    handleZoomRate("mlkit", zoomRate);
                }
            });

            mDecoderNameList.add("mlkit");
        }

        log("Initialized " + mDecoderNameList + " decoders");
    }

    /**
     * Synchronized with handleDecodeFail so that success and failure counting never interleave.
     * The first success wins, and later ones for the same frame are only logged. The in-flight
     * flag is cleared once every decoder has reported for the frame.
     */
    private synchronized void handleDecodeSuccess(CallBackResult result, String decoderName) {
        // With two decoders, MBar succeeds first (report 1 of 2, success forwarded); MLKit then
        // fails (report 2 of 2), and handleDecodeFail clears the flag and drops the failure.
        if (mReportCount.incrementAndGet() >= mDecoderNameList.size()) mIsDecoding.set(false);

        if (mHasSuccessResult.compareAndSet(false, true)) {
            log("handleDecodeSuccess：first success " + decoderName + "[" + result.result + "]");

            // The callback runs while this object's lock is held, so a slow callback delays the
            // other decoder's report.
            if (mOriginalCallback != null) {
                mOriginalCallback.onDecodeSuccess(result);
            }
        } else {
            log("handleDecodeSuccess：additional success " + decoderName + "[" + result.result + "]");
        }
    }

    private synchronized void handleDecodeFail(String decoderName) {
        // Counted before the success check so that a failure arriving after a success still
        // completes the frame's report tally.
        boolean allReported = mReportCount.incrementAndGet() >= mDecoderNameList.size();
        if (mHasSuccessResult.get()) {
            if (allReported) mIsDecoding.set(false);
            // If we already have a success result, ignore this failure
            log("Ignoring fail from " + decoderName + " (already have success)");
            return;
        }

        mFailureCount.incrementAndGet();
        log("handleDecodeFail " + decoderName + " fail, mFailureCount: " + mFailureCount);

        // With two decoders and no success, the first failure gives a count of 1 and is held back;
        // the second gives 2, clears the flag and forwards onDecodeFail.
        if (mFailureCount.get() >= mDecoderNameList.size()) {
            // All decoders failed, trigger fail callback
            mIsDecoding.set(false);
            log("All decoders failed");

            if (mOriginalCallback != null) {
                mOriginalCallback.onDecodeFail();
            }
        }
    }

    /**
     * Zoom requests from both workers end here and are only logged.
     */
    private void handleZoomRate(String decoderName, float zoomRate) {
        log("Zoom from " + decoderName + ": " + zoomRate + "  But not callback");
    }

    private void log(String s) {
        EBarLog.log("EBarDecodeM[" + hashCode() + "]", s);
    }

    /**
     * Returns a new array in construction order, with mbar before mlkit when both exist.
     */
    public String[] getDecoderNames() {
        return mDecoderNameList.toArray(new String[0]);
    }

    /**
     * Reports the in-flight frame flag, not whether the workers are started.
     */
    public boolean isDecodeRun() {
        return mIsDecoding.get();
    }
}
