/*
 * Runs ML Kit barcode detection over NV21 camera frames one at a time and passes the filtered
 * results to a DecodeCallback. processByte parks the newest frame in latestImage.
 * processLatestImage moves that frame into processingImage, crops it to scanROI when one is set,
 * and hands it to processImage. The task listeners then log latency, run onSuccess or onFailure,
 * and pull the next parked frame. A non-null processingImage/processingMetaData pair marks a
 * detection in flight. start must come before frames arrive, because it clears that pair, rebuilds
 * the scanner and re-enables the scoped executor; stop disables the executor and closes the
 * scanner.
 */
package com.sankuai.saas.foundation.ebar.decode.mlkit;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.sankuai.ng.commonutils.GsonUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.decode.CallBackResult;
import com.sankuai.saas.foundation.ebar.decode.DecodeCallback;
import com.sankuai.saas.foundation.ebar.decode.common.FormatFilterProcessor;
import com.sankuai.saas.foundation.ebar.decode.common.FrameMetadata;
import com.sankuai.saas.foundation.ebar.decode.common.FrameSmoothProcessor;
import com.sankuai.saas.foundation.ebar.decode.common.PhotoSaveUtils;
import com.sankuai.saas.foundation.ebar.decode.common.ResultProcessorChain;
import com.sankuai.saas.foundation.ebar.decode.common.ResultSelectProcessor;
import com.sankuai.saas.foundation.ebar.decode.common.ResultSortProcessor;
import com.sankuai.saas.foundation.ebar.decode.common.ScanROIUtils;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;
import com.sankuai.saas.foundation.ebar.util.EBarLog;
import com.sankuai.saas.foundation.ebar.util.HornUtils;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.scancode.util.ScanCodeReporter;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;

/**
 * mlkit 码解析的处理类，负责整体的逻辑处理
 */
public class MLKitScannerProcessor implements ZoomSuggestionOptions.ZoomCallback {
    protected static final String MANUAL_TESTING_LOG = "LogTagForTest";
    private static final String TAG = "MLKitScannerProcessor";
    private static final String DECODE_FRAME_FLOW = "DECODE_FRAME_FLOW";
    /**
     * Used only by logMatrix, to read the memory the system has available.
     */
    private final ActivityManager activityManager;
    /**
     * Wraps the main-thread executor so that stop() can drop every task listener still pending and
     * start() can enable them again.
     */
    private final ScopedExecutor executor;
    /**
     * Created once in the constructor and reused by every init, so a setting applied in an earlier
     * init stays on the builder unless a later call overwrites it.
     */
    BarcodeScannerOptions.Builder optionsBuilder;
    BarcodeScannerOptions options;
    /**
     * Built lazily and set to null by stop, so the next init or onSuccess creates fresh
     * processors.
     */
    ResultProcessorChain processorChain;
    private BarcodeScanner barcodeScanner;
    /**
     * Starts as true so no frame is decoded before start(); processLatestImage checks it before
     * launching a detection.
     */
    private boolean isShutdown = true;

    /**
     * Holds the newest frame waiting for detection. Each processByte overwrites it, so at most one
     * frame waits and an older waiting frame is dropped.
     */
    @GuardedBy("this")
    private byte[] latestImage;

    /**
     * Holds the frame handed to the detector, cropped when scanROI is set. processLatestImage sets
     * it to null when no frame is waiting, which lets the next processByte start a detection at
     * once.
     */
    @GuardedBy("this")
    private byte[] processingImage;

    @GuardedBy("this")
    private FrameMetadata latestImageMetaData;

    @GuardedBy("this")
    private FrameMetadata processingMetaData;


    // Numer of frames processed.
    private int numRuns = 0;

    // Frame latency metrics.
    private long totalFrameMs = 0;
    private long maxFrameMs = 0;
    /**
     * Starts at Long.MAX_VALUE so the first Math.min takes the first measured latency.
     */
    private long minFrameMs = Long.MAX_VALUE;

    // Detector latency metrics.
    private long totalDetectorMs = 0;
    private long maxDetectorMs = 0;
    private long minDetectorMs = Long.MAX_VALUE;

    /**
     * Counts frames in the current one-second window, while framesPerSecond keeps the previous
     * window's count. fpsIntervalStartMs starts at 0, so the first frame, whose elapsedRealtime is
     * far above 1000, closes an empty window and publishes 0.
     */
    private int frameProcessedInOneSecondInterval = 0;
    private int framesPerSecond = 0;
    private long fpsIntervalStartMs = 0;
    /**
     * Set by start. Every use is null-checked, so results found before a callback exists are
     * processed but not delivered.
     */
    private DecodeCallback mDecodeCallback;

    /**
     * Static, so every instance shares it; null means the full frame is decoded.
     * processLatestImage copies it into a local once per frame, so a change made mid-frame cannot
     * mix two regions in one crop.
     */
    public static RectF scanROI;

    /**
     * Only prepares the executor and options builder; the scanner itself is built by reInit in
     * start, or lazily in detectInImage.
     */
    public MLKitScannerProcessor(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        executor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);
        optionsBuilder = new BarcodeScannerOptions.Builder();
    }


    /**
     * Registers this object as the zoom callback so ML Kit zoom suggestions reach setZoom.
     * EBarDetectorConfig.scanFormat is read on every init, so a format change takes effect at the
     * next start.
     */
    private void init() {

        ZoomSuggestionOptions zoomOptions = new ZoomSuggestionOptions.Builder(this).build();
        optionsBuilder.setZoomSuggestionOptions(zoomOptions);

        MLKitFormatTranslator.setBarcodeFormats(EBarDetectorConfig.scanFormat, optionsBuilder);

        options = optionsBuilder.build();
        barcodeScanner = BarcodeScanning.getClient(options);

        initProcessorChain();
    }

    /**
     * Returns early when a chain already exists, so repeated inits keep the same processors and
     * their state. The order matters: formats are filtered first, then results are sorted and
     * selected, then smoothed across frames. The smoothing config is read from HornUtils only when
     * the chain is created.
     */
    private void initProcessorChain() {
        if (processorChain != null) {
            return;
        }
        processorChain = new ResultProcessorChain();
        processorChain.addProcessor(new FormatFilterProcessor());
        processorChain.addProcessor(new ResultSortProcessor());
        processorChain.addProcessor(new ResultSelectProcessor());
        processorChain.addProcessor(new FrameSmoothProcessor(HornUtils.getFrameSmoothConfig()));
    }


    /**
     * Logs each raw barcode's geometry, values and driver-license fields at debug level; a null
     * barcode is ignored.
     */
    private void logExtrasForTesting(Barcode barcode) {
        if (barcode == null) {
            return;
        }

        SaLogger.debug(MANUAL_TESTING_LOG, "==========barcode info==========");

        // log bounding box and corner points.
        if (barcode.getBoundingBox() != null) {
            SaLogger.debug(MANUAL_TESTING_LOG, String.format("bounding box: %s", barcode.getBoundingBox().flattenToString()));
        }

        if (barcode.getCornerPoints() != null) {
            SaLogger.debug(MANUAL_TESTING_LOG,
                    String.format("corner points need 4, get %d", barcode.getCornerPoints().length));
            // Concatenates the Point strings, e.g. "Point(1, 2)Point(3, 4)", which the replace
            // calls turn into "(1, 2),(3, 4)".
            String cornerPoints = "";
            for (Point p : barcode.getCornerPoints()) {
                cornerPoints += p.toString();
            }
            cornerPoints = cornerPoints.replace("Point", "").replace(")(", "),(");
            SaLogger.debug(MANUAL_TESTING_LOG, "corner points:" + cornerPoints);
        }


        // log comman fields.
        SaLogger.debug(MANUAL_TESTING_LOG, "display value: " + barcode.getDisplayValue());
        SaLogger.debug(MANUAL_TESTING_LOG, "raw value: " + barcode.getRawValue());


        // log the driver license.
        Barcode.DriverLicense driverLicense = barcode.getDriverLicense();

        if (driverLicense != null) {
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license city: " + driverLicense.getAddressCity());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license state: " + driverLicense.getAddressState());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license street: " + driverLicense.getAddressStreet());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license zip code: " + driverLicense.getAddressZip());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license birthday: " + driverLicense.getBirthDate());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license document type: " + driverLicense.getDocumentType());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license expiry date: " + driverLicense.getExpiryDate());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license first name: " + driverLicense.getFirstName());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license middle name: " + driverLicense.getMiddleName());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license last name: " + driverLicense.getLastName());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license gender: " + driverLicense.getGender());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license issue date: " + driverLicense.getIssueDate());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license issue country: " + driverLicense.getIssuingCountry());
            SaLogger.debug(MANUAL_TESTING_LOG, "driver license number: " + driverLicense.getLicenseNumber());
        }

    }


    /**
     * Records latency and fps for one finished frame, and reports the decode cost only when
     * results are non-empty. For example, a frame dequeued at 1000 ms, whose detection started at
     * 1005 and finished at 1060, gives a frame latency of 60 and a detector latency of 55.
     */
    private void logMatrix(long cameraFrameCaptureStartMs, long detectionStartMs, List<Barcode> results) {
        long frameProcessedMs = SystemClock.elapsedRealtime();
        if (!CollectionUtils.isEmpty(results)) {
            ScanCodeReporter.reportFrameDecodeCost(
                    "mlkit",
                    EBarDetectorConfig.multicodeScanTrigger,
                    cameraFrameCaptureStartMs,
                    detectionStartMs,
                    frameProcessedMs
            );
        }
        long frameLatency = frameProcessedMs - cameraFrameCaptureStartMs;
        long detectorLatency = frameProcessedMs - detectionStartMs;

        // Keeps fewer than 500 latency data points to avoid sliding window latency calculation.
        if (numRuns >= 500) {
            // The 501st frame finds numRuns at 500, so it clears the stats and becomes run 1; the
            // fps counters are not touched.
            resetLatencyStats();
        }

        numRuns += 1;
        // Once at least 1000 ms have passed since the window began, the count is published as
        // framesPerSecond and a new window starts at this frame.
        if (frameProcessedMs - fpsIntervalStartMs >= 1000) {
            framesPerSecond = frameProcessedInOneSecondInterval;
            frameProcessedInOneSecondInterval = 0;
            fpsIntervalStartMs = frameProcessedMs;
        }
        frameProcessedInOneSecondInterval += 1;

        totalFrameMs += frameLatency;
        maxFrameMs = Math.max(frameLatency, maxFrameMs);
        minFrameMs = Math.min(frameLatency, minFrameMs);

        totalDetectorMs += detectorLatency;
        maxDetectorMs = Math.max(detectorLatency, maxDetectorMs);
        minDetectorMs = Math.min(detectorLatency, minDetectorMs);

        // log total delay and decode delay.
        if (frameProcessedInOneSecondInterval == 1) {
            // Runs on the first frame of each window, so roughly once per second. The averages use
            // integer division, and numRuns is at least 1 here.
            SaLogger.debug(TAG, "Num of Runs: " + numRuns);
            SaLogger.debug(TAG, "Frame latency: max=" + maxFrameMs + ", min=" + minFrameMs + ", avg=" + totalFrameMs / numRuns);
            SaLogger.debug(TAG, "Detector latency: max=" + maxDetectorMs + ", min=" + minDetectorMs + ", avg=" + totalDetectorMs / numRuns);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // Divides by 1024*1024 to turn bytes into MB, e.g. 3221225472 bytes gives 3072 MB.
            long availableMegs = mi.availMem / 1048576L;
            SaLogger.debug(TAG, "Memory available in system: " + availableMegs + " MB");
            SaLogger.debug(TAG, "FPS: " + framesPerSecond);
        }
    }

    /**
     * Read from HornService on every call, so toggling the switch takes effect without a restart.
     */
    private boolean needSaveDecodeImage() {
        return BundlePlatform.getService(HornService.class).getBoolean("empower_scanner_config", "needSaveMLKitDecodeImg", false);
    }

    /**
     * Wraps the bytes as an NV21 InputImage. When a crop was applied, the width and height passed
     * here are the cropped size.
     */
    private void processImage(byte[] data, final FrameMetadata frameMetadata, long cameraFrameCaptureMs) {
        InputImage inputImage =
                InputImage.fromByteArray(
                        data,
                        frameMetadata.getWidth(),
                        frameMetadata.getHeight(),
                        frameMetadata.getRotation(),
                        ImageFormat.NV21);
        // Both the success and failure paths pull the next queued frame. The listeners run on the
        // scoped executor, so they are dropped after stop().
        requestDetectInImage(inputImage, frameMetadata, cameraFrameCaptureMs)
                .addOnSuccessListener(executor, results -> processLatestImage(false))
                .addOnFailureListener(executor, e -> processLatestImage(false));
    }

    /**
     * Synchronized dequeue step. When no frame is waiting, the processing fields become null,
     * which marks the pipeline idle. When isShutdown is set, a waiting frame is moved into the
     * processing fields but not decoded, so processByte stays blocked until start clears them.
     * fromProcessByte is used only in log text.
     */
    private synchronized void processLatestImage(boolean fromProcessByte) {
        SaLogger.debug(DECODE_FRAME_FLOW, "3、exe processLatestImage fromProcessByte=" + fromProcessByte);
        processingImage = latestImage;
        processingMetaData = latestImageMetaData;
        latestImage = null;
        latestImageMetaData = null;

        RectF scanROI = MLKitScannerProcessor.scanROI;
        if (processingImage != null && processingMetaData != null && !isShutdown) {
            SaLogger.debug(DECODE_FRAME_FLOW, "4、call updateProcessingDataIfCrop fromProcessByte=" + fromProcessByte);
            // This timestamp is the frame's start time for logMatrix, so the frame latency
            // includes crop time, not the camera's capture time.
            long cameraFrameCaptureMs = SystemClock.elapsedRealtime();
            byte[] newData = processingImage;
            FrameMetadata newMetaData = processingMetaData;
            if (scanROI != null) {
                // The crop size comes from the pixel rect, e.g. left 40 and right 680 give a width
                // of 640.
                Rect rect = ScanROIUtils.convertRelativeToPixel(scanROI, processingMetaData);
                newMetaData = new FrameMetadata.Builder()
                        .setHeight(rect.bottom - rect.top)
                        .setWidth(rect.right - rect.left)
                        .setRotation(processingMetaData.getRotation())
                        .build();
                newData = ScanROIUtils.cropNV21(processingImage, processingMetaData, rect);

                // Storing the cropped bytes and size here means saveBarcodeImage saves exactly the
                // image that was decoded.
                processingImage = newData;
                processingMetaData = newMetaData;
            }
            SaLogger.debug(DECODE_FRAME_FLOW, "5、call processImage fromProcessByte=" + fromProcessByte);
            processImage(newData, newMetaData, cameraFrameCaptureMs);
        }
    }

    /**
     * Closes any existing scanner before init builds a new one from the current options.
     */
    private void reInit() {
        if (barcodeScanner != null) {
            barcodeScanner.close();
            barcodeScanner = null;
        }

        init();
    }

    /**
     * Leaves the fps window fields as they are.
     */
    private void resetLatencyStats() {
        numRuns = 0;

        totalFrameMs = 0;
        maxFrameMs = 0;
        minFrameMs = Long.MAX_VALUE;

        totalDetectorMs = 0;
        maxDetectorMs = 0;
        minDetectorMs = Long.MAX_VALUE;
    }

    /**
     * Does nothing when the Horn switch is off or no result survived the chain. It saves the bytes
     * and size held in processingImage and processingMetaData.
     */
    private void saveBarcodeImage(List<EBarcodeResult> eBarcodeResults) {
        if (!needSaveDecodeImage()) {
            return;
        }

        // 如果没有识别到码，不进行保存
        if (eBarcodeResults == null || eBarcodeResults.isEmpty()) {
            return;
        }

        PhotoSaveUtils.SaveResult saveResult = PhotoSaveUtils.saveBarcodeImage(
                SaContext.getContext(),
                processingImage,
                processingMetaData.getWidth(),
                processingMetaData.getHeight(),
                processingMetaData.getRotation(),
                eBarcodeResults
        );
        if (saveResult.success) {
            SaLogger.debug("mlkit", "照片保存成功: " + saveResult.filePath);
        } else {
            SaLogger.error("mlkit", "照片保存失败: " + saveResult.errorMessage);
        }
    }

    /**
     * The timestamp is taken after detectInImage has returned the task, so a lazy init inside it
     * counts toward frame latency but not detector latency.
     */
    private Task<List<Barcode>> setUpListener(
            Task<List<Barcode>> task,
            final FrameMetadata frameMetadata,
            long cameraFrameCaptureMs
    ) {
        long detectStartTimestampMs = SystemClock.elapsedRealtime();
        return task
                .addOnSuccessListener(executor, results -> {
                    logMatrix(cameraFrameCaptureMs, detectStartTimestampMs, results);
                    SaLogger.debug(DECODE_FRAME_FLOW, "7、call onSuccess");
                    onSuccess(results, frameMetadata);
                })
                .addOnFailureListener(executor, e -> {
                    SaLogger.debug(TAG, "Failed to process. Error: " + e.getLocalizedMessage());
                    e.printStackTrace();
                    onFailure(e);

                });
    }

    /**
     * Builds the scanner lazily when it is null, for example when a frame arrives before start has
     * run reInit.
     */
    protected Task<List<Barcode>> detectInImage(InputImage image) {
        if (barcodeScanner == null) {
            init();
        }
        return barcodeScanner.process(image);
    }

    /**
     * Converts the raw barcodes, runs them through the processor chain, and reports either
     * onDecodeFail when nothing is left or onDecodeSuccess with the surviving results.
     */
    protected void onSuccess(
            @NonNull List<Barcode> barcodes, FrameMetadata frameMetadata
    ) {
        SaLogger.debug("mlkit", "onSuccess");
        // The chain is null after stop, so it is rebuilt here.
        if (processorChain == null) {
            initProcessorChain();
        }

        if (!CollectionUtils.isEmpty(barcodes)) {
            EBarLog.log(TAG, "onSuccess-最原始数据：");
            for (int i = 0; i < barcodes.size(); i++) {
                Barcode barcode = barcodes.get(i);
                EBarLog.log(TAG, "onSuccess-数据" + (i + 1) + "：" + "Barcode{rawValue=" + barcode.getRawValue() + ", format=" + barcode.getFormat() + ", boundingBox=" + barcode.getBoundingBox() + "}");
            }
        }

        List<EBarcodeResult> eBarcodeResults = processorChain.process(
                frameMetadata,
                ResultConverter.from(barcodes)
        );

        if (eBarcodeResults.isEmpty()) {
            if (mDecodeCallback != null) {
                SaLogger.debug(DECODE_FRAME_FLOW, "8、call onDecodeFail");
                mDecodeCallback.onDecodeFail();
            }
        } else {
            // The first surviving result gives the primary value and format, and the whole list
            // goes to multiCodeResult; with two codes left, result and format come from the first
            // and both appear in multiCodeResult.
            CallBackResult result = new CallBackResult();
            result.isMulticodeScan = EBarDetectorConfig.multicodeScanTrigger;
            result.result = eBarcodeResults.get(0).result;
            result.multiCodeResult = eBarcodeResults;
            result.format = eBarcodeResults.get(0).getFormatType();
            // When scanROI was applied, these are the cropped frame's dimensions.
            if (frameMetadata != null) {
                result.height = frameMetadata.getHeight();
                result.width = frameMetadata.getWidth();
                result.rotation = frameMetadata.getRotation();
            }
            result.decoderName = "mlkit";

            // The image is saved only when a callback exists, and before onDecodeSuccess is
            // called.
            if (mDecodeCallback != null) {
                SaLogger.debug(DECODE_FRAME_FLOW, "8、saveBarcodeImage...");
                saveBarcodeImage(eBarcodeResults);

                SaLogger.debug(DECODE_FRAME_FLOW, "9、call onDecodeSuccess");
                EBarLog.log(TAG, "onSuccess-最终数据返回：" + GsonUtils.toJson(result));
                mDecodeCallback.onDecodeSuccess(result);
            }
        }


        // Logs every raw ML Kit barcode, including those the chain removed.
        for (Barcode barcode : barcodes) {
            logExtrasForTesting(barcode);
        }
    }

    /**
     * Only logs the error and does not notify the callback. The failure listener in processImage
     * still pulls the next frame.
     */
    protected void onFailure(@NonNull Exception e) {
        SaLogger.error(TAG, "Barcode detection failed " + e);
    }


    /**
     * Entry point per camera frame. It starts processing only when nothing is in flight. Otherwise
     * the frame waits in latestImage and is picked up when the current detection ends.
     */
    public void processByte(byte[] data, FrameMetadata frameMetadata) {
        SaLogger.debug(DECODE_FRAME_FLOW, "1、called processByte");

        // Overwriting this drops any frame that is still waiting.
        latestImage = data;
        latestImageMetaData = frameMetadata;
        // Starts processing only when no detection is in flight; otherwise the frame is picked up
        // when the current detection finishes.
        if (processingImage == null && processingMetaData == null) {
            SaLogger.debug(DECODE_FRAME_FLOW, "2、call processLatestImage");
            processLatestImage(true);
        }
    }

    /**
     * Forwards the suggested zoom ratio only when a callback is set and autoZoomerTrigger is on,
     * and returns false to ML Kit either way.
     */
    @Override
    public boolean setZoom(float v) {
        if (mDecodeCallback != null && EBarDetectorConfig.autoZoomerTrigger) {
            mDecodeCallback.onZoom(v);
        }
        return false;
    }

    public void start(DecodeCallback decodeCallBack) {
        isShutdown = false;
        this.mDecodeCallback = decodeCallBack;
        // Clearing the in-flight marker lets the first frame after start begin a detection, even
        // if a frame was left in the processing fields by a stop.
        processingImage = null;
        processingMetaData = null;

        reInit();

        // The executor is reset after reInit so the listeners of new tasks run again.
        executor.reset();
        resetLatencyStats();
    }

    public void stop() {
        // The executor is shut down first, so listeners of a detection still in flight are
        // dropped, including the one that would pull the next frame. isShutdown then stops
        // processLatestImage from launching more detections, and the null chain means the next run
        // gets fresh processors.
        executor.shutdown();
        isShutdown = true;
        resetLatencyStats();

        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
        processorChain = null;
    }

    /**
     * Returns the task with the logging and result listeners already attached, so the next-frame
     * listeners in processImage are registered after them.
     */
    private Task<List<Barcode>> requestDetectInImage(
            final InputImage image,
            final FrameMetadata frameMetadata,
            long cameraFrameCaptureMs) {
        return setUpListener(detectInImage(image), frameMetadata, cameraFrameCaptureMs);
    }

}
