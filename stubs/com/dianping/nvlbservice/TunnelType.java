// Stand-in for the load-balancing SDK's tunnel types.
package com.dianping.nvlbservice;

public enum TunnelType {
    PIKE, PIKE_IPV6
}
