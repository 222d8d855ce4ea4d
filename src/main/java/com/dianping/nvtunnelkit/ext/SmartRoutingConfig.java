package com.dianping.nvtunnelkit.ext;

/**
 * A tunnel's routing settings (TunnelConfig holds one each).
 */
public class SmartRoutingConfig {
}
