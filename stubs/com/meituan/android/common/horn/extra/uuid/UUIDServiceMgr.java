// Stand-in for the remote-config SDK's device-id hook registry: holds the one registered service.
package com.meituan.android.common.horn.extra.uuid;

public final class UUIDServiceMgr {
    private static final UUIDServiceMgr INSTANCE = new UUIDServiceMgr();
    private volatile IUUIDService service;

    public static UUIDServiceMgr getInstance() {
        return INSTANCE;
    }

    public IUUIDService getService() {
        return service;
    }

    public void setService(IUUIDService service) {
        this.service = service;
    }
}
