package com.dianping.nvnetwork;

/**
 * A request sent over a TN tunnel: its body, and for the old TN tunnel its id, url, frame flag and
 * secure bits, the zip type its compress manager chose, whether it waits for a connection and whether
 * it may go as QUIC early data.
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
    /**
     * Whether the request waits for a connection when the pool is empty.
     */
    public boolean needConnect;
    /**
     * Whether the request may go as early data (0-RTT) on a QUIC tunnel's early connection.
     */
    public boolean enable0Rtt;

    public TNRequest(byte[] body) {
        this.body = body;
    }
}
