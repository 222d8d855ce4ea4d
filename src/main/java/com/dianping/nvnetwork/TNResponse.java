package com.dianping.nvnetwork;

/**
 * What a TN tunnel read from the server: its body and the id of the request it answers; or an ack
 * the tunnel made itself (how many requests it acknowledges, with its status code). The tunnel
 * adds when it was received, when its request was sent, when its connection was bound and when the
 * request's writing ended (nanoTime).
 */
public class TNResponse {
    public byte[] body;
    public String id;
    public int statusCode;
    public boolean isAck;
    public int ackCount;
    public long receiveNanos;
    public long sendNanos;
    public long tunnelConnected;
    public long requestEnd;

    public TNResponse() {
    }

    public TNResponse(byte[] body) {
        this.body = body;
    }
}
