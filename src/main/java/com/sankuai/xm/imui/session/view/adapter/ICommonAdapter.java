package com.sankuai.xm.imui.session.view.adapter;

/**
 * What every message row of the chat shares: its click handling and how it shows the message's
 * state and sender.
 */
public interface ICommonAdapter extends ICommonClickAdapter, ICommonStatusAdapter, ICommonUserInfoAdapter {
}
