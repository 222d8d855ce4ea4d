package com.sankuai.xm.network;

/**
 * Sends the SDK's HTTP requests: at once on the calling thread, or queued by priority.
 */
public interface Scheduler {
    void send(Request request);

    void sendAsync(Request request);

    void sendWithPriority(Request request, int priority);
}
