/*
 * Lazily loads and keeps the first IRetrofitFacade registered under "pick". Double-checked locking
 * on a volatile field makes concurrent first calls perform one lookup, and later calls skip the
 * lock.
 */
package com.sankuai.reco.android.network.holder;

import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.reco.android.network.IRetrofitFacade;

public final class RetrofitFacadeHolder {

    private RetrofitFacadeHolder() {

    }

    static volatile IRetrofitFacade facade;

    public static IRetrofitFacade getFacade() {
        if (facade == null) {
            synchronized (RetrofitFacadeHolder.class) {
                if (facade == null) {
                    facade = ServiceLoader.loadServices(IRetrofitFacade.class, "pick").get(0);
                }
            }
        }
        return facade;
    }
}
