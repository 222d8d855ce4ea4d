// Stand-in for the long-connection network SDK's HPACK codec: a failed HPACK decoding.
package com.dianping.nvnetwork.tnold.zip.hpack;

public class HpackDecodingException extends Exception {
    public HpackDecodingException(String message) {
        super(message);
    }
}
