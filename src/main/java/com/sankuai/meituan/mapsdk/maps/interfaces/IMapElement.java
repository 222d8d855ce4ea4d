package com.sankuai.meituan.mapsdk.maps.interfaces;

/**
 * Common contract for map overlays: removal, an id, zIndex draw order and visibility.
 * Sub-interfaces re-declare some of these methods.
 */
public interface IMapElement {

    /**
     * 删除覆盖物
     */
    void remove();

    /**
     * 获取覆盖物ID
     *
     * @return 覆盖物ID
     */
    String getId();

    /**
     * 设置覆盖物的Z axis
     *
     * @param zIndex 覆盖物新的Z axis
     */
    void setZIndex(float zIndex);

    /**
     * 获取覆盖物的zIndex
     *
     * @return 覆盖物zIndex
     */
    float getZIndex();

    /**
     * 获取覆盖物是否可见
     *
     * @return 覆盖物是否可见
     */
    boolean isVisible();

    /**
     * 设置控制覆盖物是否可见
     *
     * @param visible true为可见，false为不可见
     */
    void setVisible(boolean visible);

}
