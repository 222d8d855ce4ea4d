package com.sankuai.xm.imui.controller.group;

/**
 * Hears, per business line, a group's new status.
 */
public interface OnGroupStatusChangeListener {
    void onGroupStatusChanged(long gid, long status);
}
