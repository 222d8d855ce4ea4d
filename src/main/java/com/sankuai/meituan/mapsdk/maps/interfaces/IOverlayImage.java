package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

/**
 * Overlay anchored at one geographic position, with scale and alpha. getAlpha reports values in
 * [0, 1]. Id, zIndex and visibility come from IMapElement.
 */
public interface IOverlayImage extends IMapElement {
    /**
     * 获取标注的坐标点。
     *
     * @return 标注的坐标点的地理位置
     */
    LatLng getPosition();
    /**
     * 设置标注点的地理位置
     *
     * @param position 标注点的地理位置
     */
    void setPosition(LatLng position);
    /**
     * 设置标注的缩放倍数
     *
     * @param scale 缩放倍数
     */
    void setScale(float scale);
    /**
     * 获取标注的透明度
     * @return 标记物的透明度, 返回值范围为[0, 1]
     */
    float getAlpha();

    /**
     * 释放该标注所占用的图片资源。
     */
    @Deprecated
    void destroy();

    /**
     * 设置覆盖物的Z axis
     *
     * @param zIndex 覆盖物新的Z axis
     */
    @Override
    void setZIndex(float zIndex);
    /**
     * 获取覆盖物ID
     *
     * @return 覆盖物ID
     */
    @Override
    String getId();

    /**
     * 获取覆盖物是否可见
     *
     * @return 覆盖物是否可见
     */
    @Override
    boolean isVisible();

    /**
     * Returns the custom object attached with setData.
     */
    Object getData();

    @Override
    float getZIndex();

    @Override
    void remove();

    /**
     * Attaches an arbitrary object to this overlay, which getData later returns.
     */
    void setData(Object data);

    @Override
    void setVisible(boolean visible);


}
