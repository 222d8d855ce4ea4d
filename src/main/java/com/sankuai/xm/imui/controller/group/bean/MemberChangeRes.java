/*
 * Carries the result of a group-membership change: the group id and two lists of user ids, the
 * ones to be added and the ones to be removed. The values are held as given.
 */
package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

/**
 *@类描述 群成员变更回包装类
 */
public class MemberChangeRes {
    private long groupId; //群id
    private List<Long> addedUids; //待添加uid列表
    private List<Long> removedUids; //待删除uid列表

    /**
     * The only constructor, so every instance is built with all three fields; either list may
     * still be null if the caller passes null.
     */
    public MemberChangeRes(long groupId, List<Long> addedUids, List<Long> removedUids) {
        this.groupId = groupId;
        this.addedUids = addedUids;
        this.removedUids = removedUids;
    }

    public List<Long> getRemovedUids() {
        return removedUids;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<Long> getAddedUids() {
        return addedUids;
    }

    public void setRemovedUids(List<Long> removedUids) {
        this.removedUids = removedUids;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setAddedUids(List<Long> addedUids) {
        this.addedUids = addedUids;
    }
}
