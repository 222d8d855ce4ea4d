package com.sankuai.meituan.tte;

import android.content.Context;

/**
 * Entry point of the transport encryption module. It is initialised once with the application
 * context and the time allowed for a key negotiation.
 */
public final class TTE {

    private static volatile Context sContext;

    private static volatile long sTimeoutMillis;

    private TTE() {
    }

    /**
     * Keeps the application context (not the passed Activity) and the negotiation timeout in
     * milliseconds. A later call replaces both.
     */
    public static void init(Context context, long timeoutMillis) {
        sContext = context == null ? null : context.getApplicationContext();
        sTimeoutMillis = timeoutMillis;
    }
}
