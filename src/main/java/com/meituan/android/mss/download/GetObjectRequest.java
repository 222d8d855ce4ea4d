package com.meituan.android.mss.download;

import com.meituan.android.mss.net.MssBaseRequest;

public class GetObjectRequest extends MssBaseRequest {

    public Range range;

    public GetObjectRequest(String bucket, String filePath) {
        // The two-argument form passes a null range.
        this(bucket, filePath, null);
    }

    public GetObjectRequest(String bucket, String filePath, Range range) {
        this.bucket = bucket;
        this.key = filePath;
        this.range = range;
        enabled = true; //下载默认开启
    }

    /**
     * A byte range of the object, both ends inclusive; an end below 0 means "to the end".
     */
    public static class Range {
        public long start;

        public long end;

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        /**
         * The value of the HTTP Range header, e.g. "bytes=0-1023" or "bytes=1024-".
         */
        public String getRangeHeader() {
            return "bytes=" + start + "-" + (end >= 0 ? String.valueOf(end) : "");
        }
    }
}
