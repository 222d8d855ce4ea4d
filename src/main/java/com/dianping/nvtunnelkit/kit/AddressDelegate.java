package com.dianping.nvtunnelkit.kit;

import java.net.SocketAddress;
import java.util.List;

/**
 * Gives a tunnel the addresses it connects to.
 */
public interface AddressDelegate {
    List<SocketAddress> getSocketAddresses();
}
