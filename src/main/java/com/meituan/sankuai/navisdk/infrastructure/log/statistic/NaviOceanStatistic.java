package com.meituan.sankuai.navisdk.infrastructure.log.statistic;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.OceanUtils;

/**
 * Builds statistic entities pre-filled with the current navigation route mode for Ocean reporting.
 */
public class NaviOceanStatistic {

    /**
     * 创建带导航模式参数的打点实体
     */
    public static StatisticEntity createEntity() {
        // The entity is enabled only while OceanUtils.isNaviTypeSupported() returns false.
        // Otherwise every output call on it returns without reporting.
        return Statistic.ofInt("navigation_mode",
                NaviRouteMode.getIndex(Navigator.getInstance().getRouteMode())).restrictEnabled(!OceanUtils.isNaviTypeSupported());
    }

    public static void sendOcean(String bid) {
        createEntity().sendOcean(bid);
    }



}
