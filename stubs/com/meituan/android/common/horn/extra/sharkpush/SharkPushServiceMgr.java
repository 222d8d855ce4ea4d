// Stand-in for the remote-config SDK's push hook registry: holds the one registered service.
package com.meituan.android.common.horn.extra.sharkpush;

public final class SharkPushServiceMgr {
    private static final SharkPushServiceMgr INSTANCE = new SharkPushServiceMgr();
    private volatile ISharkPushService service;

    public static SharkPushServiceMgr getInstance() {
        return INSTANCE;
    }

    public ISharkPushService getService() {
        return service;
    }

    public void setService(ISharkPushService service) {
        this.service = service;
    }
}
