/*
 * Records one route-repair request: the options sent, error and result, the returned response
 * string, the point index, and its start and return times.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.model.NaviError;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteOptions;
import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 记录修复的数据
 */

@Keep
public class RLinkPlayback extends BaseRecordData {
    public NaviRouteOptions naviRouteOptions;
    public NaviError error;
    public String rLinkBase64Str;//修复路径的返回包
    public int result;
    public int pointIndex;//轨迹顺序下标
    public long rLinkStartTime;//开始修路时间  需要转换成标准时间
    public long rLinkBackTime;//修路返回时长  需要转换成标准时间
}
