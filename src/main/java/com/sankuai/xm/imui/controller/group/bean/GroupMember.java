package com.sankuai.xm.imui.controller.group.bean;

/**
 * A member of a group: its uid, its role (GroupConst.MemberRole) and its nickname in the group.
 */
public class GroupMember {
    private long gid;
    private long uid;
    private String role;
    private String nickname;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
