/*
 * Settings handed to KNBWebManager: a fixed web timeout of 25000 and a debug flag.
 */
package com.sankuai.saas.foundation.knb.internal;

import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.saas.common.util.SaContext;

public class KNBSettingImpl implements KNBWebManager.ISetting {
    @Override // com.sankuai.meituan.android.knb.KNBWebManager.ISetting
    public int getWebTimeout() {
        return 25000;
    }

    @Override // com.sankuai.meituan.android.knb.KNBWebManager.ISetting
    public boolean isDebug() {
        // Read on each call, so it follows SaContext's current debug mode rather than the value at
        // init.
        return SaContext.isDebugMode();
    }
}
