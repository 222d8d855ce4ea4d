package com.meituan.metrics.traffic;

import android.content.Context;

/**
 * Makes the system traffic provider that the background traffic manager polls.
 */
public final class SystemTrafficProviderFactory {

    private SystemTrafficProviderFactory() {
    }

    public static SystemTrafficProvider createProvider(Context context) {
        return new SystemTrafficProvider(context);
    }
}
