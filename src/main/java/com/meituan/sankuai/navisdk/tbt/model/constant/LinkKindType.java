package com.meituan.sankuai.navisdk.tbt.model.constant;

import androidx.annotation.Keep;

/**
 * type:linkKind link种类
 *
 */
@Keep
public class LinkKindType {

    /**
     * 默认，未知
     */
    public static final int DEFAULT = 0;

    /**
     * 高速
     */
    public static final int HIGHWAY = 1;

    /**
     * 快速路
     */
    public static final int FAST_ROAD = 2;

    /**
     * 国道
     */
    public static final int NATIONAL_ROAD = 3;

    /**
     * 省道
     */
    public static final int PROVINCIAL_ROAD = 4;

    /**
     * 县道
     */
    public static final int COUNTY_ROAD = 5;

    /**
     * 乡道
     */
    public static final int RURAL_ROAD = 6;

    /**
     * 村道
     */
    public static final int VILLAGE_ROAD = 7;

    /**
     * 其他类
     */
    public static final int OTHER_ROAD = 8;

    /**
     * 特殊业务道路（出入口，匝道,无属性道路，停车场出入口，大型封闭迷宫）
     */
    public static final int SPECIAL_SERVICE_ROAD = 9;

    /**
     * 渡轮
     */
    public static final int FERRY = 11;

    /**
     * 步行街
     */
    public static final int WALK_ROAD = 12;
}
