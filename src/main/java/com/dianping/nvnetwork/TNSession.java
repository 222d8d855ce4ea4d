package com.dianping.nvnetwork;

/**
 * A request's exchange over a TN tunnel; its connections' scores go into the request's trace.
 */
public class TNSession {

    /**
     * A connection's address and the score it had when the request chose among them.
     */
    public static class Score {
        public String address;
        public double value;
    }
}
