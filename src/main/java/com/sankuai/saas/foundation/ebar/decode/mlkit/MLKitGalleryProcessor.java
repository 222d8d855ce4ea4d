/*
 * Decodes a single Bitmap with an ML Kit barcode scanner, blocking the calling thread until the
 * scanner finishes or ten seconds pass. decodeBitmap wraps the bitmap as an unrotated InputImage
 * and logs the raw barcodes. It then runs the converted results through the result processor chain
 * and builds a CallBackResult from the first result left. The scanner is configured once in the
 * constructor and closed by release, so decodeBitmap must be called before release; every failure
 * path returns null rather than throwing.
 */
package com.sankuai.saas.foundation.ebar.decode.mlkit;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.ebar.EBarcodeResult;
import com.sankuai.saas.foundation.ebar.decode.CallBackResult;
import com.sankuai.saas.foundation.ebar.decode.common.FormatFilterProcessor;
import com.sankuai.saas.foundation.ebar.decode.common.FrameMetadata;
import com.sankuai.saas.foundation.ebar.decode.common.ResultProcessorChain;
import com.sankuai.saas.foundation.ebar.decode.common.ResultSelectProcessor;
import com.sankuai.saas.foundation.ebar.decode.common.ResultSortProcessor;
import com.sankuai.saas.foundation.ebar.util.EBarDetectorConfig;
import com.sankuai.saas.foundation.ebar.util.EBarLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ML Kit Bitmap 条码处理器
 */
public class MLKitGalleryProcessor {

    private static final String TAG = "MLKitBitmapProcessor";

    /**
     * Null after release; any later decode then fails inside decodeBitmap and returns null.
     */
    private BarcodeScanner barcodeScanner;
    private BarcodeScannerOptions options;
    private ResultProcessorChain processorChain;

    public MLKitGalleryProcessor() {
        initBarcodeScanner();
        initProcessorChain();
    }

    private List<Barcode> decodeImageWithTimeout(InputImage inputImage) {
        // 设置超时时间为10秒
        final int DECODE_TIMEOUT_MS = 10000;

        try {
            // 使用Tasks.await方法添加超时控制
            Task<List<Barcode>> task = barcodeScanner.process(inputImage);
            // Tasks.await blocks this thread and may not be used on the main thread. The
            // IllegalStateException it throws there is not caught here, but decodeBitmap's general
            // catch turns it into null.
            return Tasks.await(task, DECODE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            if (e instanceof InterruptedException) {
                // Catching InterruptedException clears the thread's interrupt flag, so it is set
                // again for code further up the stack.
                Thread.currentThread().interrupt();
            }
            EBarLog.log(TAG, "decodeImageWithTimeout: 解码超时或异常 " + e.getMessage());
            // Errors and timeouts yield an empty list, which decodeBitmap handles exactly like
            // finding no barcode.
            return new ArrayList<>();
        }
    }

    /**
     * 初始化条码扫描器
     */
    private void initBarcodeScanner() {
        BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
        // The scan format is read only here, so later changes to EBarDetectorConfig.scanFormat do
        // not affect an existing instance.
        MLKitFormatTranslator.setBarcodeFormats(EBarDetectorConfig.scanFormat, builder);
        options = builder.build();
        barcodeScanner = BarcodeScanning.getClient(options);
    }

    /**
     * 初始化处理器链
     */
    private void initProcessorChain() {
        processorChain = new ResultProcessorChain();
        // The processors are added as format filter, then sort, then select.
        processorChain.addProcessor(new FormatFilterProcessor());
        processorChain.addProcessor(new ResultSortProcessor());
        processorChain.addProcessor(new ResultSelectProcessor());
    }

    /**
     * 输出原始条码数据日志
     *
     * @param barcodes ML Kit 识别到的原始条码
     */
    private void logRawBarcodeData(List<Barcode> barcodes) {
        // Null or empty input logs nothing, not even the header line.
        if (CollectionUtils.isEmpty(barcodes)) {
            return;
        }
        EBarLog.log(TAG, "logRawBarcodeData-原始数据：");
        for (int i = 0; i < barcodes.size(); i++) {
            Barcode barcode = barcodes.get(i);
            EBarLog.log(TAG, "logRawBarcodeData-数据" + (i + 1) + "：" + "Barcode{" +
                    "rawValue=" + barcode.getRawValue() +
                    ", format=" + barcode.getFormat() +
                    ", boundingBox=" + barcode.getBoundingBox() +
                    '}');
        }
    }

    public CallBackResult decodeBitmap(@NonNull Bitmap bitmap) {
        // Checked at runtime despite @NonNull; a recycled bitmap has no pixels to read.
        if (bitmap == null || bitmap.isRecycled()) {
            EBarLog.log(TAG, "decodeBitmap: bitmap is null or recycled");
            return null;
        }

        EBarLog.log(TAG, "decodeBitmap: 开始解码，图片大小 " + bitmap.getWidth() + "x" + bitmap.getHeight());

        try {
            // Rotation 0 treats the bitmap as upright, matching the rotation 0 given to the
            // metadata and to the result, so coordinates agree throughout.
            InputImage inputImage = InputImage.fromBitmap(bitmap, 0);
            List<Barcode> barcodes = decodeImageWithTimeout(inputImage);

            if (CollectionUtils.isEmpty(barcodes)) {
                EBarLog.log(TAG, "decodeBitmap: 未检测到条码");
                return null;
            }

            EBarLog.log(TAG, "decodeBitmap: 检测到 " + barcodes.size() + " 个条码");
            logRawBarcodeData(barcodes);

            // 使用统一的处理器链处理结果
            FrameMetadata metadata = new FrameMetadata.Builder()
                    .setWidth(bitmap.getWidth())
                    .setHeight(bitmap.getHeight())
                    .setRotation(0)
                    .build();

            // The chain decides which barcode comes first, and that first element alone supplies
            // result and format below.
            List<EBarcodeResult> processedResults =
                    processorChain.process(metadata, ResultConverter.from(barcodes));

            // The chain may discard every barcode, for example those outside the configured
            // formats, which also yields null.
            if (processedResults.isEmpty()) {
                EBarLog.log(TAG, "decodeBitmap: 处理后无有效结果");
                return null;
            }

            EBarLog.log(TAG, "decodeBitmap: 处理后得到 " + processedResults.size() + " 个有效结果");

            // 转换为 CallBackResult 格式
            com.sankuai.saas.foundation.ebar.decode.CallBackResult result = new com.sankuai.saas.foundation.ebar.decode.CallBackResult();
            // Marked as a single-code scan even when several barcodes remain; multiCodeResult
            // still carries the whole processed list, including the first entry.
            result.isMulticodeScan = false;
            result.result = processedResults.get(0).result;
            result.multiCodeResult = processedResults;
            result.format = processedResults.get(0).getFormatType();
            result.height = bitmap.getHeight();
            result.width = bitmap.getWidth();
            result.rotation = 0;

            EBarLog.log(TAG, "decodeBitmap: 最终结果: " + result.result);
            return result;

        } catch (Exception e) {
            EBarLog.log(TAG, "decodeBitmap: 解码异常 " + e.getMessage());
            SaLogger.errorWithThrowable(TAG, "Bitmap decode error", e);
            return null;
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        if (barcodeScanner != null) {
            // Setting the field to null after close makes a second release call a no-op apart from
            // the log line.
            barcodeScanner.close();
            barcodeScanner = null;
        }
        EBarLog.log(TAG, "release: 资源已释放");
    }
}
