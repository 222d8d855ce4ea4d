package com.dianping.nvnetwork;

/**
 * A request sent over a TN tunnel: its body.
 */
public class TNRequest {
    public byte[] body;

    public TNRequest(byte[] body) {
        this.body = body;
    }
}
