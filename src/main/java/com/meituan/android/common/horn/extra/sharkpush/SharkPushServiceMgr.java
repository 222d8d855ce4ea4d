/*
 * Lazy singleton, built through the holder-class idiom, that hands out a single
 * SharkPushServiceImpl.
 */
package com.meituan.android.common.horn.extra.sharkpush;

public class SharkPushServiceMgr {

    private ISharkPushService service = new SharkPushServiceImpl();

    public static SharkPushServiceMgr getInstance() {
        // The holder class is loaded on first access, so the instance is created once without
        // explicit locking.
        return SharkPushServiceHolder.instance;
    }

    private static class SharkPushServiceHolder {
        private static final SharkPushServiceMgr instance = new SharkPushServiceMgr();
    }

    private SharkPushServiceMgr() {

    }

    public ISharkPushService getService() {
        return service;
    }
}
