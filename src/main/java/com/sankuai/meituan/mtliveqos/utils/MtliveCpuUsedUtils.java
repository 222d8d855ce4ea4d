package com.sankuai.meituan.mtliveqos.utils;

import com.sankuai.meituan.mtliveqos.utils.cpu.IMtliveQosCupUsedRate;
import com.sankuai.meituan.mtliveqos.utils.cpu.MtliveQosCpuUsagerFactory;

/**
 * The app's and the system's CPU usage, read through the provider MtliveQosCpuUsagerFactory picks
 * for this Android version (one provider for the process, as each keeps its previous reading).
 */
public class MtliveCpuUsedUtils {
    private static IMtliveQosCupUsedRate rate;

    private static synchronized IMtliveQosCupUsedRate rate() {
        if (rate == null) {
            rate = MtliveQosCpuUsagerFactory.create();
        }
        return rate;
    }

    public static float getAppCpuUsage() {
        return rate().getProcessCpuRate();
    }

    public static float getSysCpuUsage() {
        return rate().getSystemCpuRate();
    }
}
