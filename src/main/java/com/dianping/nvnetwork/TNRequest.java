package com.dianping.nvnetwork;

/**
 * A request sent over a TN tunnel: its body, and for the old TN tunnel its id, url, frame flag and
 * secure bits, and the zip type its compress manager chose.
 */
public class TNRequest {
    public byte[] body;
    public String id;
    public String url;
    public byte zip;
    public boolean isSecure;
    public int macFlag;
    public int flag;
    public boolean isHttpRequest;

    public TNRequest(byte[] body) {
        this.body = body;
    }
}
