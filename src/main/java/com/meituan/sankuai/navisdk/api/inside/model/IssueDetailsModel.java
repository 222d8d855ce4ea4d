/*
 * Carries a feedback description and the chosen position's coordinates, packed into a single
 * string.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

@Keep
public class IssueDetailsModel {

    /**
     * 问题反馈描述
     */
    public String detail;

    /**
     * 所选位置的经纬度信息
     */
    public String selectLatlng;
}
