/*
 * Carries a request to change group permissions: the group id, an operation type and the list of
 * permits it applies to. The values are held as given, with no checks.
 */
package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

/**
 *@类描述 群信息权限包装类
 */
public class ModifyGroupPermitsReq {
    // 群id
    private long groupId;
    // 操作类型
    private short permitType;
    // 群权限列表
    private List<GroupPermit> permits;

    /**
     * There is no no-arg constructor, so all three values must be known when the request is built.
     */
    public ModifyGroupPermitsReq(long groupId, short permitType, List<GroupPermit> permits) {
        this.groupId = groupId;
        this.permits = permits;
        this.permitType = permitType;
    }

    public short getPermitType() {
        return permitType;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<GroupPermit> getPermits() {
        return permits;
    }

    public void setPermitType(short permitType) {
        this.permitType = permitType;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setPermits(List<GroupPermit> permits) {
        this.permits = permits;
    }
}
