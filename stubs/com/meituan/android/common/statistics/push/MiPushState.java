// Stand-in for the analytics SDK's Mi push state: no Mi push service intent reaches this app.
package com.meituan.android.common.statistics.push;

public final class MiPushState {

    private static final MiPushState INSTANCE = new MiPushState();

    public static MiPushState getInstance() {
        return INSTANCE;
    }

    public boolean hasServiceIntent() {
        return false;
    }
}
