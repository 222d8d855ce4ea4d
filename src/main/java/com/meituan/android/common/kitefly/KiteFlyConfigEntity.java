package com.meituan.android.common.kitefly;

import java.util.HashSet;
import java.util.Set;

/**
 * One key's sampling rule of the babel config (its "direct" object).
 */
class KiteFlyConfigEntity {

    DirectConfig directConfig;

    static class DirectConfig {
        boolean toggle;
        /** 0: by user ({@link #userSampleRate}); 1: by count ({@link #countSampleRate}). */
        int sampleRateType;
        boolean userSampleRate;
        int countSampleRate;
        final Set<String> processBlacklist = new HashSet<>();
    }
}
