// Stand-in for the live QoS SDK's config provider, which the host app hands in.
package com.sankuai.meituan.mtliveqos.common;

public interface LiveConfigProvider {
    boolean isDebug();
}
