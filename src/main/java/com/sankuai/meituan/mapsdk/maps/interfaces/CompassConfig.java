/*
 * Supplies an app key, a city id and string configuration values looked up by key.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface CompassConfig {
    String getAppKey();
    String getCityId();
    /**
     *
     * 传入key,获得配置相关信息
     * */
    String getConfigValue(String key);
}
