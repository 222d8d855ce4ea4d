package com.dianping.imagemanager.base;

import android.content.Context;

/**
 * What the image manager's loaders and decoders share: the application context, and the log,
 * monitor and size-limit bridges a host may install.
 */
public class IMBaseEnvironment {

    /**
     * Gives the configured upper limit that ImageManagerUtils.getConfiguredLimit reports.
     */
    public interface LimitProvider {
        int getLimit();
    }

    private static final IMBaseEnvironment INSTANCE = new IMBaseEnvironment();

    public Context context;
    public IMCodeLog codeLog;
    public IMMonitorService monitorService;
    public LimitProvider limitProvider;

    public static IMBaseEnvironment getInstance() {
        return INSTANCE;
    }
}
