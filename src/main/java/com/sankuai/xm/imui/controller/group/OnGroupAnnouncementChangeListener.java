package com.sankuai.xm.imui.controller.group;

/**
 * Hears, per channel, that a group's announcement changed (uid: the group's chat id).
 */
public interface OnGroupAnnouncementChangeListener {
    void onGroupAnnouncementChanged(long uid);
}
