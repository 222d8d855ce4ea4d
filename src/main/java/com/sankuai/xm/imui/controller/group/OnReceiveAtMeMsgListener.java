package com.sankuai.xm.imui.controller.group;

import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;

import java.util.List;

/**
 * Listens, per session category, for group messages that mention the current user.
 */
public interface OnReceiveAtMeMsgListener {
    void onReceiveAtMeMsg(List<AtMeInfo> atMeInfos);
}
