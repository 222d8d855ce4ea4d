/*
 * Plain data for one AOI polygon: outline points, fill and stroke styling and layer order;
 * CustomMarkerWidget.buildAoiText fills in aoiId when it draws the polygon.
 */
package com.meituan.sankuai.navisdk_ui.map.custom;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

public class AoiConfigInfo {
    /**
     * AOI轮廓点集合，外包围
     */
    public List<LatLng> points;
    /**
     * 填充色
     */
    public int fillColor;
    /**
     * 线宽
     */
    public int strokeWidth;
    /**
     * 描边色
     */
    public int strokeColor;
    /**
     * 图层层级，大层级在上层显示
     */
    public int zIndex;
    /**
     * AOI唯一id，添加时自动生成
     */
    public String aoiId;
}
