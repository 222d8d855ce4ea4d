package com.sankuai.meituan.mapsdk.maps.interfaces;

import com.sankuai.meituan.mapsdk.maps.model.ArrowOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

/**
 * Arrow map element drawn along points. Height is set with the points, or separately with a unit.
 */
public interface IArrow extends IMapElement {

    /**
     *
     * @return 箭头的点集合
     */
    List<LatLng> getPoints();

    /**
     * Fill, stroke, border and dash colors are separate int values.
     */
    int getFillColor();

    void setFillColor(int fillColor);

    void setStrokeColor(int strokeColor);

    int getStrokeColor();

    void setTag(Object tag);

    Object getTag();

    /**
     * Width has a setter here and its getter further down.
     */
    void setWidth(float width);

    void setBorderWidth(float borderWidth);

    float getBorderWidth();

    /**
     * Border width and border color are set separately from the stroke color.
     */
    void setBorderColor(int borderColor);

    /**
     *
     * @param minPitch 箭头开始抬高的倾斜角度
     */
    void setMinPitch(float minPitch);

    /**
     *
     * @return 箭头开始抬高的倾斜角度
     */
    float getMinPitch();

    /**
     *
     * @param height 箭头高度
     */
    @Deprecated
    void setLegacyHeight(float height);

    /**
     *
     * @return 获取箭头高度
     */
    @Deprecated
    float getLegacyHeight();

    /**
     *
     * @param points 点集合
     * @param height 箭头高度
     */
    void setPoints(List<LatLng> points, float height);

    /**
     *
     * @return 箭头宽度
     */
    float getWidth();

    /**
     *
     * @param fraction 透明度
     */
    void setOpacity(float fraction);

    /**
     *
     * @return 透明度
     */
    float getOpacity();

    /**
     *
     * @param dashed 是否展示虚线
     */
    void setDashed(boolean dashed);

    /**
     *
     * @return 是否正在展示虚线
     */
    boolean isDashed();

    /**
     *
     * @return 虚线颜色
     */
    int getDashColor();

    /**
     *
     * @param height 高度
     * @param unit 高度单位
     */
    void setHeight(float height, ArrowOptions.HeightUnit unit);

    /**
     *
     * @return 高度的值
     */
    float getHeight();

    /**
     *
     * @return 高度单位
     */
    ArrowOptions.HeightUnit getHeightUnit();

    /**
     * Elevation is kept apart from height and its unit.
     */
    void setElevation(float elevation);

    float getElevation();


}
