package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.location.Location;

import com.sankuai.meituan.mapsdk.maps.model.MapLocation;

/**
 * 该接口定义了和地图SDK交换定位数据的规范，由定位SDK的使用者来提供具体的实现类。
 */

public interface LocationSource {

    /**
     * 激活定位。
     *
     * @param listener 定位数据变更监听 {@link OnLocationChangedListener}
     */
    void activate(OnLocationChangedListener listener);

    /**
     * 关闭定位。
     */
    void deactivate();

    /**
     * 地图SDK定位数据变更监听，
     * 当定位SDK获取到最新的位置数据时，使用此监听器通知地图SDK。
     */
    interface OnUserLocationChangedListener extends OnLocationChangedListener {

        /**
         * 定位信息变更时会调用。
         *
         * @param location 封装定位信息的MapLocation实例
         */
        void onUserLocationChanged(MapLocation location);
    }

    /**
     * 已废弃，请使用新接口 {@link OnUserLocationChangedListener}
     */

    @Deprecated
    interface OnLocationChangedListener {

        /**
         * 定位信息变更时会调用。
         *
         * @param location 封装定位信息的Location实例
         */
        @Deprecated
        void onLocationChanged(Location location);
    }
}
