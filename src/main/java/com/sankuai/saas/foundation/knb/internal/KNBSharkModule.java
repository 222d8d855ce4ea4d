/*
 * Lets Shark send its requests through the app's network stack by handing SharkManager the call
 * factory from NetworkService.
 */
package com.sankuai.saas.foundation.knb.internal;

import com.dianping.titans.shark.SharkManager;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.framework.BundlePlatform;

public final class KNBSharkModule implements SharkManager.ISharkModule {

    @Override // com.dianping.titans.shark.SharkManager.ISharkModule
    public RawCall.Factory getRawCallFactory() {
        // Looked up on every call; the cast throws ClassCastException if the service returns a
        // factory of another type.
        return (RawCall.Factory) BundlePlatform.getService(NetworkService.class).getCallFactory();
    }
}
