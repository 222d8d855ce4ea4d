// Stand-in for the remote-config SDK's init options: device level and the services it may use.
package com.meituan.android.common.horn;

import com.meituan.android.common.horn.extra.sharkpush.ISharkPushService;
import com.meituan.android.common.horn.extra.uuid.IUUIDService;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public abstract class HornConfiguration {

    /**
     * 1 (low end) to 3 (high end).
     */
    public int getDeviceLevel() {
        return 3;
    }

    public IUUIDService uuidService() {
        return null;
    }

    public RawCall.Factory callFactory() {
        return null;
    }

    public ISharkPushService sharkPushService() {
        return null;
    }
}
