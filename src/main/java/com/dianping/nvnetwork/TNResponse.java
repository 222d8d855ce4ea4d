package com.dianping.nvnetwork;

/**
 * What a TN tunnel read from the server: its body.
 */
public class TNResponse {
    public byte[] body;

    public TNResponse(byte[] body) {
        this.body = body;
    }
}
