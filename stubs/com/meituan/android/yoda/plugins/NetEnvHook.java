// Stand-in for the Yoda risk-verification SDK's network-environment hook: the host says which server environment to use.
package com.meituan.android.yoda.plugins;

public interface NetEnvHook {
    int getNetEnv();
}
