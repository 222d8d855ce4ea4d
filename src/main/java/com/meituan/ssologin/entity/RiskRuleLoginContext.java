package com.meituan.ssologin.entity;

/**
 * 风控上下文: device and network facts sent with each login request.
 */
public class RiskRuleLoginContext {

    /** 设备ID */
    private String deviceId;

    /** 机型 */
    private String model;

    /** WiFi名称 */
    private String ssid;

    /** WiFi MAC */
    private String connInfo;

    /** 网络类型: -1 未知, 0 无网络, 1 WiFi, 2 2G, 3 3G, 4 4G, 5 5G */
    private int netType;

    /** SDK版本 */
    private String sdkVersion;

    /** 品牌 主板 系统版本 */
    private String osInfo;

    /** 请求来源 */
    private String source;

    /** 业务ID */
    private String bizId;

    public RiskRuleLoginContext(String deviceId, String model, String ssid, String connInfo, int netType, String sdkVersion, String osInfo, String source, String bizId) {
        this.deviceId = deviceId;
        this.model = model;
        this.ssid = ssid;
        this.connInfo = connInfo;
        this.netType = netType;
        this.sdkVersion = sdkVersion;
        this.osInfo = osInfo;
        this.source = source;
        this.bizId = bizId;
    }
}
