package com.sankuai.xm.imui.controller.group.bean;

/**
 * The answer to a group creation: the new group's id.
 */
public class CreateGroupRes {
    private final long groupId;

    public CreateGroupRes(long groupId) {
        this.groupId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }
}
