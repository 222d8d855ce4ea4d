package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.graphics.Point;
import android.graphics.PointF;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.mapcore.utils.PointD;
import com.sankuai.meituan.mapsdk.maps.model.VisibleRegion;

/**
 * Converts between LatLng, screen pixels (Point or PointF) and the planar PointD system, and
 * computes camera positions. toScreenPoint maps to the current map. The array methods take an
 * explicit CameraPosition and also write into a caller-supplied float array. Screen coordinates
 * have their origin at the View's top-left corner.
 */
public interface IProjection {
    /**
     * 根据地理坐标获取相应的屏幕坐标。返回值为浮点坐标信息
     *
     * @param latLng 位于地球上的一个地理坐标
     * @return 屏幕坐标点信息, 单位为像素
     */
    PointF toScreenPointF(LatLng latLng);

    /**
     * 将一个点的地理坐标[经纬度]转化为该点在当前地图上的像素坐标。
     *
     * @param latLng 地理坐标
     * @return 当前地图上的像素坐标。
     *
     */
    Point toScreenPoint(LatLng latLng);

    /**
     * 根据PointD获取经纬度信息
     *
     * @param pointD 直角坐标系对象
     * @return 经纬度
     */
    LatLng toLatLng(PointD pointD);

    /**
     * 根据屏幕坐标获取经纬度
     *
     * @param point 屏幕坐标
     * @return 经纬度
     */
    LatLng fromScreenLocation(Point point);

    /**
     * 获取地图可视区域的坐标范围
     *
     * @return 可视区域范围
     */
    VisibleRegion getVisibleRegion();

    /**
     * 根据latlng获取直角坐标系信息
     *
     * @param latLng 经纬度
     * @return 直角坐标系对象
     */
    PointD toPointD(LatLng latLng);

    /**
     * 计算相机的位置信息
     *
     * @param width    宽度
     * @param height   高度
     * @param bounds   经纬度范围
     * @param padding  边距
     * @param rotation 旋转角度
     * @return 相机位置
     */
    CameraPosition calculateCameraPosition(float width, float height, LatLngBounds bounds, int[] padding, double rotation);

    /**
     * 根据经纬度转换得到屏幕坐标点数组
     *
     * @param latLngs        经纬度数组
     * @param cameraPosition 地图的相机参数信息
     * @param screenOut      输出参数
     * @return 屏幕坐标点数组
     */
    Point[] toScreenLocations(LatLng[] latLngs, CameraPosition cameraPosition, float[] screenOut);

    /**
     * @param screenLocations 屏幕上的坐标点数组, 坐标信息以View的左上角为坐标原点
     * @param cameraPosition  地图的相机参数信息，可以决定投影的状态
     * @param latLngOut       输出参数，函数返回后存储经纬度值
     * @return LatLng对象信息
     */
    LatLng[] fromScreenLocations(Point[] screenLocations, CameraPosition cameraPosition, float[] latLngOut);
}
