/*
 * Callback that carries a NaviParallelRoadStatus; INavigator.addParallelRoadListener and
 * removeParallelRoadListener manage its instances.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.sankuai.navisdk.api.inside.model.NaviParallelRoadStatus;

public interface IParallelRoadListener {
    void onParallelRoadStatus(NaviParallelRoadStatus status);
}
