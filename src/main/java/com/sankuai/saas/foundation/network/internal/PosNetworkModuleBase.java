/*
 * Adds a variant of getApi that returns the same API object behind a dynamic proxy, so each
 * interface method call passes through an OfflineMonitor handler first.
 */
package com.sankuai.saas.foundation.network.internal;

import com.sankuai.reco.android.network.NetworkModuleBase;

import java.lang.reflect.Proxy;

/**
 * @Description: NetworkModuleBase 加上离线监控
 */
public final class PosNetworkModuleBase<T> extends NetworkModuleBase<T> {

  public PosNetworkModuleBase(Class<T> cls) {
    super(cls);
  }

  /**
   * Proxy.newProxyInstance accepts only interfaces, so mApiClass must be an interface type.
   */
  public T getApiWithOfflineMonitor() {
    return mApiClass.cast(
        Proxy.newProxyInstance(
            mApiClass.getClassLoader(),
            new Class[] {mApiClass},
            new OfflineMonitor<>(super.getApi(false))));
  }
}
