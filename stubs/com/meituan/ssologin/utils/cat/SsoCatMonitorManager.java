// Stand-in for the SSO SDK's CAT monitor setup: keeps the host app id and context that the response monitor reports under; uploads nothing.
package com.meituan.ssologin.utils.cat;

import android.content.Context;

public final class SsoCatMonitorManager {

    private static final SsoCatMonitorManager INSTANCE = new SsoCatMonitorManager();

    private Context context;

    private int hostAppId;

    private SsoCatMonitorManager() {
    }

    public static SsoCatMonitorManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int hostAppId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.hostAppId = hostAppId;
    }

    public Context getContext() {
        return context;
    }

    public int getHostAppId() {
        return hostAppId;
    }
}
