package com.dianping.nvtunnelkit.core;

import java.util.List;

/**
 * The open connections of a tunnel.
 */
public interface INvConnectionManager<C> {
    List<C> getConnections();
}
