/*
 * Decides when a camera frame may be sent for remote recognition, and sends it as a rotated JPEG.
 * All state is static and shared by every caller. shouldDecode first requires a 1.5 s cooldown
 * since the last remote start, then requires status == 100, plus a per-type score threshold when
 * scoreReady is true. When it returns true it records the code type. recognizeRemote then sends
 * the frame with that type and restarts the cooldown. reset returns every control value to its
 * initial state.
 */
package com.meituan.android.edfu.mbar.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.android.edfu.edfucamera.argorithm.RawImage;
import com.meituan.android.edfu.mbar.camera.decode.MbarQRProcessor;
import com.meituan.android.edfu.mbar.netservice.IImageNetProcessor;
import com.meituan.android.edfu.mbar.netservice.NetDetector;
import com.sankuai.common.utils.IOUtils;

import java.io.ByteArrayOutputStream;

public class NetWorkDecodeUtils {

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean busy) {
        NetWorkDecodeUtils.busy = busy;
    }

    private static boolean busy = false;
    /**
     * Cooldown measured from lastStartTime; a new decode is allowed only strictly after 1500 ms.
     */
    private static final float COOLDOWN_MS = 1500f;
    private static final float RETRY_MS = 3_000f;
    private static final int TIMEOUT_MS = 12_000;
    // region 控制变量
    private static long lastStartTime = 0;
    public static long lastRequestTime = 0;
    /**
     * Holds the score fetched by the latest scored check and is read by isScoreAboveThreshold.
     */
    private static float lastScore = 0;
    /**
     * Only shouldDecode sets this, and only when it returns true, so recognizeRemote sends the
     * type from the last approved decision.
     */
    private static int currentType = -1;
    /**
     * Scores must strictly exceed these: above 600 for type 2, above 200 for type 3, and above 30
     * for type 1.
     */
    private static final float THRESHOLD_TYPE2 = 600f;
    private static final float THRESHOLD_TYPE3 = 200f;
    private static final float THRESHOLD_TYPE1 = 30f;
    private static final int NO_TYPE = -1;
    /**
     * Only the value 100 allows a decode; any other value blocks both branches.
     */
    public static int status;
    // endregion

    /**
     * 是否应当发起一次图片解码，仅在 status 为 100 时解码。
     *
     * @param processor
     * @param scoreReady  为 true 时需先调用 processor.getCodeScore() 取评分并与阈值比较
     * @param lastState    为 false 时不解码
     * @param currentType  当前码类型
     * @return boolean
     */
    public static boolean shouldDecode(MbarQRProcessor processor, boolean scoreReady, boolean lastState, int currentType) {
        if (!isCooldownPassed(lastState)) {
            return false;
        }

        if (!scoreReady) {
            // ======== 不需要评分 ========
            boolean shouldDecode = status == 100;
            // The parameter shadows the static field, so the field is named through the class to
            // update it.
            NetWorkDecodeUtils.currentType = shouldDecode ? currentType : NetWorkDecodeUtils.currentType;
            return shouldDecode;
        }

        // ======== 需要评分：类型 2、3，或类型 1 且已到重试时间 =========
        if (currentType == 2 ||
                currentType == 3 ||
                (currentType == 1 && isRetryDue(currentType))) {
            // getCodeScore is called only on this branch, so lastScore keeps its old value when
            // scoring is skipped.
            lastScore = processor.getCodeScore();
            boolean scoreOK = isScoreAboveThreshold(currentType);
            boolean shouldDecode = scoreOK && status == 100;
            NetWorkDecodeUtils.currentType = shouldDecode ? currentType : NetWorkDecodeUtils.currentType;
            return shouldDecode;
        }

        // 默认不decode
        return false;
    }

    private static boolean isCooldownPassed(boolean lastState) {
        // With lastStartTime at its initial 0 the time test passes at once; lastState false always
        // blocks.
        return System.currentTimeMillis() - lastStartTime > COOLDOWN_MS && lastState;
    }

    private static boolean isRetryDue(int currentType) {
        // While lastRequestTime is 0, which is its initial and reset value, a retry is never due.
        return currentType >= 0 && lastRequestTime != 0
                && System.currentTimeMillis() - lastRequestTime >= RETRY_MS;
    }

    private static boolean isScoreAboveThreshold(int currentType) {
        switch (currentType) {
            case 2:
                return lastScore > THRESHOLD_TYPE2;
            case 3:
                return lastScore > THRESHOLD_TYPE3;
            case 1:
                return lastScore > THRESHOLD_TYPE1;
            default:
                return false;
        }
    }


    /**
     * A missing active network, or any exception (for example a null context), gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        } catch (Exception e) {
            return false;
        }
    }

    public static String normalizeCode(int decodeType, String rawText) {
        // For type 57, which codeTypeOf maps from "pdf417", a leading "CO" is replaced by "J";
        // "CO123" becomes "J123", while "CO" alone is returned unchanged because length must
        // exceed 2.
        if (decodeType == 57 &&
                !rawText.isEmpty() &&
                rawText.length() > 2 &&
                rawText.charAt(0) == 'C' &&
                rawText.charAt(1) == 'O') {
            return "J" + rawText.substring(2);
        }
        return rawText;
    }

    public static void recognizeRemote(NetDetector netDetector, RawImage rawImage,
            IImageNetProcessor.IRecognitionCallback callback) {
        // busy is true only while this method runs, because the finally block clears it on every
        // path.
        setBusy(true);
        // The start time is stamped before the format check, so a frame that is not sent still
        // restarts the 1.5 s cooldown.
        NetWorkDecodeUtils.setLastStartTime(System.currentTimeMillis());
        ByteArrayOutputStream os = null;
        try {
            if (rawImage != null) {
                // 仅处理格式为 1 的 YUV 数据
                if (rawImage.m_imageFormat == 1) {
                    final YuvImage yuvImage = new YuvImage(rawImage.m_jDataObj, android.graphics.ImageFormat.NV21,
                            rawImage.m_nImgWidth, rawImage.m_nImgHeight, null);
                    os = new ByteArrayOutputStream();
                    // Compresses the whole frame at quality 80, then rotates it 90 degrees before
                    // sending.
                    yuvImage.compressToJpeg(
                            new Rect(0, 0, rawImage.m_nImgWidth, rawImage.m_nImgHeight), 80,
                            os);
                    final byte[] bytes = os.toByteArray();
                    byte[] pics = rotateJpeg(bytes);
                    netDetector.recognize(0, currentType, pics, callback);
                }
            }
        } catch (Throwable ignored) {

        } finally {
            try {
                setBusy(false);
            } finally {
                IOUtils.closeQuietly(os);
            }
        }
    }

    public static void reset() {
        lastRequestTime = 0;
        lastStartTime = 0;
        lastScore = 0;
        currentType = -1;
        busy = false;
    }

    /**
     * Decodes the JPEG, rotates it 90 degrees with filtering, re-encodes it at quality 90, and
     * recycles both bitmaps. If the bytes cannot be decoded, rotateBitmap stays null, compress
     * throws, the exception is caught, and null is returned.
     */
    private static byte[] rotateJpeg(byte[] imageData) {
        Bitmap bitmap = null;
        if (imageData.length != 0) {
            try {
                bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Exception e) {
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        Bitmap rotateBitmap = null;
        if (bitmap != null) {
            rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        // The source bitmap is recycled only after the rotated copy exists.
        if (rotateBitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        byte[] byteArray = null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            byteArray = stream.toByteArray();
        } catch (Exception ignored) {
            // ignore
        }
        if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
            rotateBitmap.recycle();
        }
        return byteArray;
    }

    public static void setLastStartTime(long lastStartTime) {
        NetWorkDecodeUtils.lastStartTime = lastStartTime;
    }

    /**
     * Maps a code name to its numeric type; an unknown name gives -1, the same value as NO_TYPE. A
     * null name throws, since switching on a null String does.
     */
    public static int codeTypeOf(String codeType) {
        switch (codeType) {
            case "qrcode":
                return 64;
            case "pdf417":
                return 57;
            case "barcode":
                return 1;
            case "dm":
                return 3;
            default:
                return -1;
        }
    }
}
