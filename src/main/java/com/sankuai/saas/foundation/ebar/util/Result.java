/*
 * Holds one scan result: the decoded text, its time in milliseconds, an optional four-corner
 * location and a code format. It also has public fields for image size, rotation, multi-code
 * results and decoder name, which callers set directly. The static converter turns a flat corner
 * array into a ResultPoint.
 */
package com.sankuai.saas.foundation.ebar.util;

import com.sankuai.saas.foundation.ebar.EBarcodeResult;

import java.util.List;

/**
 * Encapsulates the result of scan
 */
public final class Result {

    private final String text;
    private final long timestamp;
    /**
     * Null unless the three-argument constructor was used.
     */
    private ResultPoint resultPoint;
    private int codeFormat;
    public int imgWidth;
    public int imgHeight;
    public int imgRotation;
    public List<EBarcodeResult> multiCodeResult;

    public boolean isMultiCodeScan;

    public String decoderName;

    public Result(String rawResult, long timestamp) {
        this.text = rawResult;
        this.timestamp = timestamp;
    }

    public Result(String rawResult, long timestamp, ResultPoint resultPoint) {
        this(rawResult, timestamp);
        this.resultPoint = resultPoint;
    }

    public Result(String rawResult) {
        // Stamps the result with the current wall-clock time.
        this(rawResult, System.currentTimeMillis());
    }

    public int getCodeFormat() {
        return codeFormat;
    }

    public ResultPoint getResultPoint() {
        return resultPoint;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCodeFormat(int codeFormat) {
        this.codeFormat = codeFormat;
    }

    @Override
    public String toString() {
        return text;
    }

    public static final class ResultPoint {

        public int ltx, lty;
        public int rtx, rty;
        public int rbx, rby;
        public int lbx, lby;
    }

    /**
     * Reads the array as four x,y pairs in the order left-bottom, left-top, right-top,
     * right-bottom; for example {1,2,3,4,5,6,7,8} gives lbx=1, lby=2, ltx=3 and rty=6. It returns
     * null for a null array or one shorter than eight, and ignores entries past index 7.
     */
    public static ResultPoint cvtPoint2Result(int[] points) {
        if (points == null || points.length < 8)
            return null;
        ResultPoint p = new ResultPoint();
        p.lbx = points[0];
        p.lby = points[1];
        p.ltx = points[2];
        p.lty = points[3];
        p.rtx = points[4];
        p.rty = points[5];
        p.rbx = points[6];
        p.rby = points[7];

        return p;
    }
}
