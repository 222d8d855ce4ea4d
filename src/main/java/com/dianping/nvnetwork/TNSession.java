package com.dianping.nvnetwork;

import com.dianping.nvnetwork.tnold.TNBaseConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * A request's exchange over a TN tunnel: the request, the connection it went on, the scores the
 * pooled connections had when it chose, its flags, its answer and how long it took (ms); its
 * connections' scores go into the request's trace.
 */
public class TNSession {

    public final String sessionId;
    public final TNRequest request;
    public volatile TNBaseConnection connection;
    public volatile TNResponse response;
    public final List<Score> scores = new ArrayList<>();
    public volatile long elapsedMillis;
    public int flagBase;
    public int flagExtra;
    /**
     * nanoTime when the request was started, bound to its connection and fully written.
     */
    public volatile long startNanos;
    public volatile long boundNanos;
    public volatile long sentNanos;

    public TNSession(TNRequest request) {
        this.request = request;
        this.sessionId = request.id;
        this.flagBase = request.flag;
        this.flagExtra = request.macFlag;
    }

    /**
     * A connection's address and the score it had when the request chose among them.
     */
    public static class Score {
        public String address;
        public double value;
    }
}
