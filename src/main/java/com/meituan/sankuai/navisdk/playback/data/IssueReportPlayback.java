/*
 * Records one problem report made during navigation, with its time, location, point index, session
 * id and screenshot locations, cloud or local.
 */
package com.meituan.sankuai.navisdk.playback.data;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.playback.utils.BaseRecordData;

/**
 * 问题点的信息
 */

@Keep
public class IssueReportPlayback  extends BaseRecordData {

    public int pointIndex;
    public String sessionId;
    public long reportTime;
    public LocationPlayback issuesLocation;
    //云端存储的图片地址
    public String screenShotUrl;

    //本地存储的图片地址   云端回放没有这个字段
    public String screenShotPath;
}
