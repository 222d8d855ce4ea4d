// Stand-in for the long-connection network SDK's gzip codec: a failed gzip encoding.
package com.dianping.nvnetwork.tnold.zip.gzip;

public class GzipEncodingException extends Exception {
    public GzipEncodingException(String message) {
        super(message);
    }

    public GzipEncodingException(Throwable cause) {
        super(cause);
    }
}
