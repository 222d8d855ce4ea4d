package com.sankuai.xm.network.httpurlconnection;

import com.sankuai.xm.network.Request;

/**
 * The SDK's one HTTP scheduler: requests are queued and sent on the scheduler's worker threads
 * through its HTTP client (see AbstractHttpScheduler).
 */
public class HttpScheduler extends AbstractHttpScheduler {

    private static class Holder {
        static final HttpScheduler INSTANCE = new HttpScheduler();
    }

    public static HttpScheduler getInstance() {
        return Holder.INSTANCE;
    }

    /** Queues the request to go out after delay milliseconds. */
    public void schedule(Request request, long delay) {
        sendWithDelay(request, delay);
    }

    public void submit(Request request, long delay) {
        schedule(request, delay);
    }
}
