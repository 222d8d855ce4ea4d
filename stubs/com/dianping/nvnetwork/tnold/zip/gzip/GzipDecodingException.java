// Stand-in for the long-connection network SDK's gzip codec: a failed gzip decoding.
package com.dianping.nvnetwork.tnold.zip.gzip;

public class GzipDecodingException extends Exception {
    public GzipDecodingException(String message) {
        super(message);
    }
}
