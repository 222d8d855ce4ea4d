/*
 * Carries one decode result: text, format and creation timestamp, plus optional corner points, a
 * numeric code format, image size and a multi-code result list. The text, format and timestamp are
 * final and fixed by the constructors. The other fields are mutable; resultPoint is set only by
 * the four-argument constructor. cvtPoint2Result converts a flat coordinate array into the
 * corner-point holder that constructor takes.
 */
package com.meituan.android.edfu.mbar.util;

import com.meituan.android.edfu.mbar.camera.decode.MBarResult;

import java.util.List;

public final class Result {
    private final String text;
    private final BarcodeFormat format;
    /**
     * Null unless the four-argument constructor was used.
     */
    private ResultPoint resultPoint;
    private final long timestamp;
    public boolean isMultiCodeScan;
    /**
     * 0 until setCodeformat is called.
     */
    private int codeformat;
    public List<MBarResult> multiCodeResult;
    public int imgWidth;
    public int imgHeight;

    public Result(String text, BarcodeFormat format) {
        // Stamps the result with the current wall-clock time.
        this(text, format, System.currentTimeMillis());
    }

    /**
     * 将坐标数组转换为四个定位点。
     * <p>
     * [数组下标含义]
     * 第0位：左下角x坐标
     * 第1位：左下角y坐标
     * 第2位：左上角x坐标
     * 第3位：左上角y坐标
     * 第4位：右上角x坐标
     * 第5位：右上角y坐标
     * 第6位：右下角x坐标
     * 第7位：右下角y坐标
     * <p>
     * 数组为空或长度不足 8 时返回 null
     *
     * @return ResultPoint
     */
    public static ResultPoint cvtPoint2Result(int[] position) {
        ResultPoint resultPoint = null;
        // Only the first eight entries are read; any extra entries are ignored.
        if (position != null && position.length >= 8) {
            resultPoint = new ResultPoint();
            resultPoint.lbx = position[0];
            resultPoint.lby = position[1];
            resultPoint.ltx = position[2];
            resultPoint.lty = position[3];
            resultPoint.rtx = position[4];
            resultPoint.rty = position[5];
            // The bottom-right corner comes from indices 6 and 7, and the top-right from indices 4
            // and 5, so the fields below are not declared in array order.
            resultPoint.rbx = position[6];
            resultPoint.rby = position[7];
        }
        return resultPoint;
    }

    /**
     * Plain mutable holder; its fields can be changed after the result is built.
     */
    public static final class ResultPoint {
        public int lbx;
        public int lby;
        public int ltx;
        public int lty;
        public int rbx;
        public int rby;
        public int rtx;
        public int rty;
    }

    public Result(String text, BarcodeFormat format, long timestamp) {
        this.text = text;
        this.format = format;
        this.timestamp = timestamp;
    }

    public Result(String text, BarcodeFormat format, long timestamp, ResultPoint resultPoint) {
        this(text, format, timestamp);
        this.resultPoint = resultPoint;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }

    public int getCodeformat() {
        return codeformat;
    }

    public ResultPoint getResultPoint() {
        return resultPoint;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // Returns the text unchanged, so it returns null when the result was built with null text.
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCodeformat(int codeformat) {
        this.codeformat = codeformat;
    }
}
