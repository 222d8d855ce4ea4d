/*
 * Integer codes returned by getConnectionType: 0 when no force annotation is present, and 1, 2 or
 * 3 for the HttpForce, CipForce or CipPostFailOverForce annotation.
 */
package com.meituan.banma.matrix.wifi.net.annotation;

/**
 * 请求通道类型
 */
public @interface ConnectionType {
    /**
     * 配置默认值
     */
    public static final int CONNECTION_TYPE_CONFIG = 0;

    /**
     * http通道
     */
    public static final int CONNECTION_TYPE_HTTP = 1;

    /**
     * cip通道
     */
    public static final int CONNECTION_TYPE_CIP = 2;

    public static final int CONNECTION_TYOE_CIP_POST_FAIL_OVER = 3;
}
