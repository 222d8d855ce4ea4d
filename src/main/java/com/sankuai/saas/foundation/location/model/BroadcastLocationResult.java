/*
 * Carries a broadcast fix as an EMPLocation, which marks it STATUS_OK whatever MtLocation is
 * passed.
 */
package com.sankuai.saas.foundation.location.model;

import com.meituan.android.common.locate.MtLocation;

/**
 * 广播的定位结果
 */
public class BroadcastLocationResult {

    public final EMPLocation location;

    public BroadcastLocationResult(final MtLocation location) {
        this.location = new EMPLocation(location);
    }
}
