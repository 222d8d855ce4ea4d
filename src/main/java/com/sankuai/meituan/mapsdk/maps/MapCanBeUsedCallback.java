package com.sankuai.meituan.mapsdk.maps;

/**
 * 监听Map所属服务是否可用
 */
public interface MapCanBeUsedCallback {
    /**
     * @param res 服务是否可用
     */
    void onMapUsable(boolean res);
}
