/*
 * Contract for sources reporting system-wide and current-process CPU usage.
 */
package com.sankuai.meituan.mtliveqos.utils.cpu;

public interface IMtliveQosCupUsedRate {
    float getSystemCpuRate();

    float getProcessCpuRate();
}
