// Stand-in for the long-connection network SDK's HPACK codec: a failed HPACK encoding.
package com.dianping.nvnetwork.tnold.zip.hpack;

public class HpackEncodingException extends Exception {
    public HpackEncodingException(String message) {
        super(message);
    }
}
