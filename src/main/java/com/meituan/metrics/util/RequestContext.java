package com.meituan.metrics.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The request that the calling thread is making, while a metrics interceptor follows it: the tags
 * that the network layers below collect for its record (e.g. its DNS lookup).
 */
public final class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    private final Map<String, Object> tags = new ConcurrentHashMap<>();

    private RequestContext() {
    }

    /**
     * Starts a request's context on this thread.
     */
    public static RequestContext begin() {
        RequestContext context = new RequestContext();
        CURRENT.set(context);
        return context;
    }

    /**
     * Ends this thread's request context.
     */
    public static void end() {
        CURRENT.remove();
    }

    /**
     * This thread's request context, or null outside a followed request.
     */
    public static RequestContext current() {
        return CURRENT.get();
    }

    public Map<String, Object> getTags() {
        return tags;
    }
}
