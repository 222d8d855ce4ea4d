package com.sankuai.meituan.mapsdk.maps.interfaces;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.List;

/**
 *
 * 多边形，由多个点构成，是一个闭合的区域。
 */
public interface IPolygon extends IMapElement {
    /**
     * 指定多边形是否允许接收点触摸事件。
     *
     * @param clickable true表示接收事件，反之不接收。
     */
    void setClickable(boolean clickable);

    /**
     * 获取多边形是否允许接收点触摸事件。
     *
     * @return true 接受，反之不接受。
     */
    boolean isClickable();

    /**
     * 获取多边形中有序点数组，点构成多边形的形状。
     *
     * @return 有序点数组。
     */
    List<LatLng> getPoints();

    /**
     * 设置多边形的多个点，这些点将按照顺序构成多边形的形状。
     *
     * @param points 多边形上的坐标点
     */
    void setPoints(@NonNull List<LatLng> points);

    /**
     * 设置多边形的边界线宽度，单位为像素。
     * @param width 边界线的宽度值，单位为像素。
     */
    void setStrokeWidth(float width);
    /**
     * 获取多边形的边界线宽度，单位为像素。
     *
     * @return 边界线的宽度值，单位为像素
     */
    float getStrokeWidth();

    /**
     * 获取多边形的边界线颜色。颜色使用十六进制的 0xAARRGGBB 格式。
     *
     * @return 多边形的边界线颜色
     */
    int getStrokeColor();

    /**
     * 设置多边形边界线的颜色。颜色使用十六进制的 0xAARRGGBB 格式。
     *
     * @param color 多边形边界线的颜色
     */
    void setStrokeColor(int color);

    /**
     * 获取多边形的填充颜色。颜色使用十六进制的0xAARRGGBB 格式。
     *
     * @return 多边形的填充颜色
     */
    int getFillColor();

    /**
     * 设置多边形的填充颜色。颜色使用十六进制的0xAARRGGBB格式。
     *
     * @param color 多边形的填充颜色
     */
    void setFillColor(int color);

    /**
     * 将该多边形跟一个对象关联。
     *
     * @param tag 多边形关联的对象。
     */
    void setTag(Object tag);

    /**
     * 获取该多边形之前关联的对象。
     *
     * @return 多边形关联的对象。
     */
    Object getTag();

    /**
     * 判断一个点是否在多边形内部。
     *
     * @param point 一个点，由地理坐标表示。
     * @return 是否包含该点。
     */
    boolean containsPoint(@NonNull LatLng point);

    /**
     * 设置多边形的填充位图。
     *
     * @param bitmap 一个位图。
     */
    void setFillBitmap(BitmapDescriptor bitmap);

    /**
     * 获取多边形的填充位图。
     *
     * @return 位图。
     */
    BitmapDescriptor getFillBitmap();

}
