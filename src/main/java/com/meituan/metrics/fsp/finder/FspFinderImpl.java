/*
 * Finder contract: receives an FspConfig, then examines an FspBean in locate.
 */
package com.meituan.metrics.fsp.finder;

import com.meituan.metrics.fsp.FspBean;
import com.meituan.metrics.fsp.FspConfig;

public interface FspFinderImpl {
    void setConfig(FspConfig config);
    void locate(FspBean bean);
}
