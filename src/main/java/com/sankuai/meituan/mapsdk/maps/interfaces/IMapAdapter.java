package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.content.Context;
import android.view.View;

import com.sankuai.meituan.mapsdk.maps.AbsMTMap;

/**
 * 地图适配层接口，实现地图适配功能
 */
public interface IMapAdapter {

    /**
     * 获取地图控制类
     *
     * @return 地图控制类
     */
    AbsMTMap getMap();

    /**
     * 获取地图视图
     *
     * @return 实现IMapView的MapView类
     */
    IMapView getMapView();

    /**
     * 获取实际显示的View
     *
     * @param context 上下文对象
     * @return 视图View
     */
    View getInnerMapView(Context context);

    /**
     * Returns an int code for the kind of map this adapter drives. This interface does not define
     * the possible values.
     */
    int getMapType();

    /**
     * 获取地图缓存的清除状态
     */
    int getCacheClearState(Context context);

    /**
     * 是否对接api统计需求
     *
     * @return true 是， false 否
     */
    boolean isApiTracking();

}
