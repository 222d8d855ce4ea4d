package com.sankuai.xm.imui.controller.group;

/**
 * Listens, per session category, for group messages that mention the current user.
 */
public interface OnReceiveAtMeMsgListener {
}
