/*
 * Holds a user issue report as public fields: parent and child issue type and name, optional
 * picture bytes, detail categories, and the navigation, app, user and start/end location models.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.dto.UGCCategoryDTO;

import java.util.List;

/**
 * UGC问题上报信息模型类
 * <p>
 * 用于收集和上报用户在导航过程中发现的问题，包括问题类型、问题详情、
 * 图片信息、位置信息等。
 */
@Keep
public class UGCReportInfo {

    public String parentIssueType;
    public String parentIssueName;
    public String issueType;
    public String issueName;
    /**
     * Assignment shares the caller's array reference, so later changes to that array show up here.
     */
    public byte[] uploadedPicture;
    public List<UGCCategoryDTO.SecondCategory> issueDetails; // 问题明细
    public IssueDetailsModel issueDetailsModel;
    public NaviInfoModel naviInfoModel; // 导航信息对象，包含导航相关的信息
    public AppInfoModel appInfoModel;   // 应用信息对象，包含应用相关的信息
    public UserInfoModel userInfoModel; //用户信息
    /**
     * The start and end locations use the same LocationInfoModel type.
     */
    public LocationInfoModel startLocationInfoModel;
    public LocationInfoModel endLocationInfoModel;
    public String travelType;
}
