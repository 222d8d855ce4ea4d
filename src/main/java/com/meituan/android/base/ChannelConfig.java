/*
 * Answers two channel checks by comparing BaseConfig.channel to fixed strings with
 * TextUtils.equals. A null channel equals neither string, so both methods return true for it.
 */
package com.meituan.android.base;

import android.text.TextUtils;

public final class ChannelConfig {

    private static final String CHANNEL_MARKET = "market";

    private static final String CHANNEL_SAMSUNG = "samsung";

    public static boolean isNotSamsungChannel() {
        return !TextUtils.equals(BaseConfig.channel, "samsung");
    }

    public static boolean isNotMarketChannel() {
        return !TextUtils.equals(BaseConfig.channel, "market");
    }
}
