package com.sankuai.xm.imui.controller.group.bean;

import java.util.List;

/**
 * A group to create: its type (GroupConst.GroupType), its name and, optionally, its first members.
 */
public class CreateGroupReq {
    private int type;
    private String name;
    private List<GroupMember> groupMembers;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GroupMember> getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }
}
