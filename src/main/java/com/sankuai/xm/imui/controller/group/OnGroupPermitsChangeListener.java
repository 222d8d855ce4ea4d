package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.imui.controller.group.bean.GroupPermit;

import java.util.List;

/**
 * Hears, per business line, a group's permits as they were changed.
 */
public interface OnGroupPermitsChangeListener {
    void onGroupPermitsChanged(long gid, List<GroupPermit> permits);
}
