package com.meituan.msi.api.time;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The network (SNTP) time in ms.
 */
@MsiSupport
public class GetNetworkTimeResponse {
    public long timestamp;
}
