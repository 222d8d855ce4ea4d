package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.imui.controller.group.bean.GroupMember;

import java.util.List;

/**
 * Hears, per business line, the members of a group that were added or changed (added) and removed.
 */
public interface OnGroupMemberChangeListener {
    void onGroupMemberChanged(long gid, List<GroupMember> added, List<Long> removed);
}
