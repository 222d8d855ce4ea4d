/*
 * Lazy singleton, built through the holder-class idiom, that hands out a single UUIDServiceImpl.
 */
package com.meituan.android.common.horn.extra.uuid;

public class UUIDServiceMgr {

    private IUUIDService service = new UUIDServiceImpl();

    public static UUIDServiceMgr getInstance() {
        // The holder class loads on first call, so creation happens once without explicit locking.
        return UUIDServiceHolder.instance;
    }

    private static class UUIDServiceHolder {
        private static final UUIDServiceMgr instance = new UUIDServiceMgr();
    }

    private UUIDServiceMgr() {

    }

    public IUUIDService getService() {
        return service;
    }
}
