/*
 * Batch request body for queryCUserInfo, built with chainable add methods that create the list on
 * first use.
 */
package com.sankuai.saas.store.biz.daxiang.api.v2;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CUsersInfoReq {

    List<CUserInfoReq> channelUserIds;

    public CUsersInfoReq() {
    }

    public CUsersInfoReq addCUserInfoReq(CUserInfoReq cUserInfoReq) {
        if (channelUserIds == null)
            channelUserIds = new ArrayList<>();
        channelUserIds.add(cUserInfoReq);
        return this;
    }

    /**
     * Keeps the given list itself, so when it is non-null, later adds go into the caller's list.
     */
    public CUsersInfoReq(List<CUserInfoReq> channelUserIds) {
        this.channelUserIds = channelUserIds;
    }

    /**
     * A null argument makes addAll throw NullPointerException.
     */
    public CUsersInfoReq addCUserInfoReq(List<CUserInfoReq> cUserInfoReqs) {
        if (channelUserIds == null)
            channelUserIds = new ArrayList<>();
        channelUserIds.addAll(cUserInfoReqs);
        return this;
    }
}
