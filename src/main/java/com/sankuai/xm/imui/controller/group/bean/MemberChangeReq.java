/*
 * Carries one group-membership change as a group id, a change type and the affected user ids, with
 * an optional list of member details set afterwards. It holds the data passed in and does not
 * check or change it; any field may be read or replaced through its getters and setters.
 */
package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

/**
 *@类描述 群成员变更包装类
 */
public class MemberChangeReq {
    private long groupId; //群id
    private List<Long> uids; //uid列表
    private short changeType; //变更类型
    private List<AppMemberInfo> members;

    public MemberChangeReq(){}

    /**
     * Leaves members null; callers that need member details must call setMembers afterwards.
     */
    public MemberChangeReq(long groupId, List<Long> uids, short changeType) {
        this.groupId = groupId;
        this.uids = uids;
        this.changeType = changeType;
    }

    public List<AppMemberInfo> getMembers() {
        return members;
    }

    public short getChangeType() {
        return changeType;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<Long> getUids() {
        return uids;
    }

    public void setMembers(List<AppMemberInfo> members) {
        this.members = members;
    }

    public void setChangeType(short changeType) {
        this.changeType = changeType;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }
}
