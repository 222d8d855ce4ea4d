package com.meituan.android.yoda.config.verify;

import android.content.Context;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.YodaVerifyStrategyConfig;

/**
 * The verify strategy in force: a copy of what the business set, reset to the defaults when it
 * is cleared.
 */
public final class VerifyStrategyEntrance {
    private static final YodaVerifyStrategyConfig CONFIG = YodaVerifyStrategyConfig.create();

    private VerifyStrategyEntrance() {
    }

    public static IVerifyStrategyConfig getConfig() {
        return CONFIG;
    }

    public static void setConfig(Context context, @Nullable IVerifyStrategyConfig config) {
        if (config == null) {
            CONFIG.reset();
        } else {
            CONFIG.copyFrom(config);
        }
    }

    public static void clearConfig() {
        CONFIG.reset();
    }
}
