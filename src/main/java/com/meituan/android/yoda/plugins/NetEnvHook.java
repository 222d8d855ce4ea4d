package com.meituan.android.yoda.plugins;

/**
 * The host's hook that says which server environment to use (1 production, 2 stage, 3 dev, 4 beta, 5 test).
 */
public interface NetEnvHook {
    int getNetEnv();
}
