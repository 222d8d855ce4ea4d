// Stand-in for the live QoS SDK's remote-config (Horn) update callback; no config service here calls it.
package com.sankuai.meituan.mtliveqos.common;

public interface LiveHornCallback {
}
