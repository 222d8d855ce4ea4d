package com.sankuai.erp.core.net;

/**
 * Implementations are installed through NetworkMonitorUtil.setIcmp, and pingIcmp throws until one
 * is set.
 */
public interface ICMP {

    /**
     * 通过ICMP协议ping指定主机
     *
     * @param host host
     * @return 是否可达
     */
    boolean ping(String host);
}
