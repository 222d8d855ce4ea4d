/*
 * Lazily loads and keeps the first INetEnvironment registered under "pick", which supplies the
 * user id, uuid and version name read by other holders. Double-checked locking on the volatile
 * field keeps the first load single.
 */
package com.sankuai.reco.android.network.holder;

import com.sankuai.meituan.serviceloader.ServiceLoader;
import com.sankuai.reco.android.network.INetEnvironment;

public class NetEnvironmentHolder {
    private NetEnvironmentHolder(){

    }
    static volatile INetEnvironment environment;

    public static INetEnvironment getEnvironment(){
        if (environment == null) {
            synchronized (NetEnvironmentHolder.class) {
                if (environment == null) {
                    environment = ServiceLoader.loadServices(INetEnvironment.class, "pick").get(0);
                }
            }
        }
        return environment;
    }
}
