package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

/**
 * 存储导航的基本信息和唯一ID
 */
@Keep
public class NaviInfoModel {

    /**
     * 单次导航唯一标识sessionId
     */
    public String sessionId;
}
