/*
 * Listener for location updates, added through NaviEngine.addLocationObserver; each one reports an
 * integer type.
 */
package com.meituan.sankuai.map.navi.naviengine;

import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;

public interface LocationObserver {

    /**
     * 位置回调
     *
     * @param locationInfo 位置信息
     */
    void onLocationChanged(LocationInfo locationInfo);

    int getObserverType();
}
