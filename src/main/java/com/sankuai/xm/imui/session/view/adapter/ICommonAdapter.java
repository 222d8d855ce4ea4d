package com.sankuai.xm.imui.session.view.adapter;

/**
 * What every message row of the chat shares: its click handling.
 */
public interface ICommonAdapter extends ICommonClickAdapter {
}
