// Stand-in for the long-connection network SDK's HTTP channel: its progress event, posted on the SDK's RxBus
// while a request body is sent or an answer read.
package com.dianping.nvnetwork.http.impl;

public class RxDefaultHttpService {

    public static class Progress {
        private final String reqId;
        private final int current;
        private final int total;

        public Progress(String reqId, int current, int total) {
            this.reqId = reqId;
            this.current = current;
            this.total = total;
        }

        public String reqId() {
            return reqId;
        }

        public int current() {
            return current;
        }

        public int total() {
            return total;
        }
    }
}
