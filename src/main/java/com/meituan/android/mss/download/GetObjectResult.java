/*
 * Holds a downloaded object in one of two forms. A streamed result has an empty content array and
 * a length given by the caller. An in-memory result holds the bytes, with a length taken from the
 * array.
 */
package com.meituan.android.mss.download;

import com.meituan.android.mss.model.MssBaseResult;

public class GetObjectResult extends MssBaseResult {

    public boolean streamed;

    public byte[] content;

    public long contentLength;

    public GetObjectResult(long contentLength) {
        this.streamed = true;
        this.content = new byte[0];
        this.contentLength = contentLength;
    }

    public GetObjectResult(byte[] content) {
        this.streamed = false;
        this.content = content;
        this.contentLength = content.length;
    }
}
