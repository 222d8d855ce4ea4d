package com.meituan.msi.api.time;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The device clocks: wall time, time since boot and time asleep since boot, in ms.
 */
@MsiSupport
public class GetCurrentTimeResponse {
    public long deviceStartupTime;
    public long deviceTime;
    public long systemSleepTime;
}
