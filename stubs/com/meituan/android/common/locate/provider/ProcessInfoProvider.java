// Stand-in for the locating SDK's process info: whether this process is the app's main one.
package com.meituan.android.common.locate.provider;

import android.content.Context;

import com.sankuai.saas.framework.utils.ProcessUtils;

public final class ProcessInfoProvider {

    private static volatile ProcessInfoProvider sInstance;
    private final Context context;

    private ProcessInfoProvider(Context context) {
        this.context = context;
    }

    public static ProcessInfoProvider getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ProcessInfoProvider.class) {
                if (sInstance == null) {
                    sInstance = new ProcessInfoProvider(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return sInstance;
    }

    public boolean isInMainProcess() {
        return ProcessUtils.isMainProcess(context);
    }
}
