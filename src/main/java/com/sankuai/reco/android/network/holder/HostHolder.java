/*
 * Loads the first IHosts registered under "pick" on first use and keeps it. Double-checked locking
 * on the volatile field makes concurrent first calls perform one lookup.
 */
package com.sankuai.reco.android.network.holder;

import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.reco.android.network.IHosts;

public class HostHolder {
    private HostHolder() {

    }

    static volatile IHosts hosts;

    public static IHosts getHosts(){
        if (hosts == null) {
            synchronized (HostHolder.class) {
                if (hosts == null) {
                    hosts = ServiceLoader.loadServices(IHosts.class, "pick").get(0);
                }
            }
        }
        return hosts;
    }
}
