package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * How the chat's rows show who sent a message: the visibility of its sender's nickname.
 */
public interface ICommonUserInfoAdapter {
    int getNickNameVisibility(UIMessage message);
}
