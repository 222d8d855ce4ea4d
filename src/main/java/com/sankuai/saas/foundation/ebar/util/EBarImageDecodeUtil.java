/*
 * Decodes a barcode or QR code from a local image file off the main thread. scanCode cancels any
 * earlier job, then starts an AsyncTask on a shared executor. The task loads a downsampled bitmap,
 * passes it to MLKitDetector, copies the detection fields into a Result and recycles the bitmap.
 * The result arrives on the main thread through onPostExecute. One static field tracks the running
 * task, so a new scan or cancelScanCode replaces it.
 */
package com.sankuai.saas.foundation.ebar.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.ebar.decode.CallBackResult;
import com.sankuai.saas.foundation.ebar.decode.mlkit.MLKitDetector;

import java.util.concurrent.Executor;

/**
 * <p>Title: EBarImageDecodeUtil</p>
 * <p>Description: 图片解码工具</p>
 */
public final class EBarImageDecodeUtil {

    private static String TAG = "EBarImageDecodeUtil";

    /**
     * 解码线程池
     */
    private static Executor mExecutor = Jarvis.newCachedThreadPool(
            EBarDetectorConfig.generateThreadName(EBarImageDecodeUtil.class.getSimpleName()));

    /**
     * 解码任务
     */
    private static volatile ImageScanCodeAsyncTask task;

    public interface ImageScanCodeResultListener {
        /**
         * 扫码完成后回调
         *
         * @param result 扫码后的结果
         */
        void imageScanCodeFinish(Result result);
    }

    @Deprecated
    public interface ImageScanCodeListener {

        void imageScanCodeFinish(String content);
    }

    /**
     * 计算要处理的图片缩放的比例
     */
    static int calculateInSampleSize(BitmapFactory.Options options,
            int requestWidth, int requestHeight) {
        // Reads the bounds set by a prior inJustDecodeBounds pass and returns a power of two. For
        // a 4000x3000 image against 500x500, the halves are 2000 and 1500. The loop goes from 1 to
        // 2 to 4 and stops once 1500/4 = 375 is no longer above 500, so the image decodes at
        // 1000x750. If only one side exceeds the request, the loop's AND test can leave the result
        // at 1.
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;

        if (imageHeight > requestHeight || imageWidth > requestWidth) {
            final int heightRatio = imageHeight / 2;
            final int widthRatio = imageWidth / 2;
            // 逐步翻倍，直到缩放后宽高的一半不再同时大于请求尺寸
            while ((heightRatio / inSampleSize) > requestHeight
                    && (widthRatio / inSampleSize) > requestWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Interrupts the running task, if there is one. A cancelled AsyncTask runs onCancelled instead
     * of onPostExecute, so its listener is never called.
     */
    public static void cancelScanCode() {
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = null;
    }

    /**
     * 解析本地图片
     *
     * @param imgPath  本地图片地址
     * @param listener 解析完成回调
     */
    public static void scanCode(final String imgPath,
            final ImageScanCodeResultListener listener) {

        // An empty path or a null listener is ignored silently, with no callback.
        if (TextUtils.isEmpty(imgPath) || listener == null) {
            return;
        }

        cancelScanCode();

        task = new ImageScanCodeAsyncTask(null, listener);
        // The true flag tells doInBackground that params[0] is a file path rather than a Bitmap.
        task.executeOnExecutor(mExecutor, imgPath, true);
    }

    private final static class ImageScanCodeAsyncTask extends
            AsyncTask<Object, Void, Result> {

        private ImageScanCodeListener imageScanCodeListener;

        private ImageScanCodeResultListener imageScanCodeResultListener;

        ImageScanCodeAsyncTask(ImageScanCodeListener imageScanCodeListener,
                ImageScanCodeResultListener imageScanCodeResultListener) {
            this.imageScanCodeListener = imageScanCodeListener;
            this.imageScanCodeResultListener = imageScanCodeResultListener;
        }

        protected Result doInBackground(Object... params) {
            // Expects exactly two parameters, the source and the path flag. Anything else yields a
            // null result.
            if (params.length != 2) {
                return null;
            }

            long start = System.currentTimeMillis();

            Bitmap bitmap = null;
            Result result = null;

            try {

                if ((boolean) params[1]) {

                    String path = (String) params[0];
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions, so the sample size can be chosen
                    // before any pixels are allocated. The second pass then decodes at that
                    // reduced size.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = calculateInSampleSize(options, 500,
                            500);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(path, options);

                } else {
                    bitmap = (Bitmap) params[0];
                }

                if (bitmap == null) {
                    return null;
                }

            } catch (OutOfMemoryError outofmemoryerror) {
                // Any load failure, out-of-memory included, means the listener receives null. The
                // collection calls only try to free memory, and their own errors are ignored.
                try {
                    System.gc();
                    System.runFinalization();
                } catch (Throwable ignored) {
                }
                return null;
            } catch (Throwable throwable) {
                return null;
            }

            // A null detector result becomes a Result with empty text. This lets listeners tell a
            // failed load (null) apart from a detector that returned nothing (empty text).
            CallBackResult decodeResult = MLKitDetector.getInstance(SaContext.getContext()).decodeImage(bitmap);
            if (decodeResult != null) {
                result = new Result(decodeResult.result);
                result.setCodeFormat(decodeResult.format);
                result.isMultiCodeScan = decodeResult.isMulticodeScan;
                result.multiCodeResult = decodeResult.multiCodeResult;
                result.imgHeight = decodeResult.height;
                result.imgWidth = decodeResult.width;
                result.imgRotation = decodeResult.rotation;
                result.decoderName = EBarConstants.DECODER_NAME_ML_KIT;
            } else {
                result = new Result("");
            }

            try {
                // The bitmap is recycled here because it is not passed on in the result.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception ex) {

            }

            return result;
        }

        protected void onPostExecute(final Result result) {
            super.onPostExecute(result);

            // Clears the static reference so that cancelScanCode has nothing left to cancel.
            task = null;

            if (imageScanCodeResultListener != null) {
                imageScanCodeResultListener.imageScanCodeFinish(result);
            }

            if (imageScanCodeListener != null) {
                if (result != null) {
                    // The deprecated listener receives only the text, or an empty string when the
                    // result is null.
                    imageScanCodeListener.imageScanCodeFinish(result.getText());
                } else {
                    imageScanCodeListener.imageScanCodeFinish("");
                }
            }

        }

        protected void onCancelled() {

        }

    }

}
