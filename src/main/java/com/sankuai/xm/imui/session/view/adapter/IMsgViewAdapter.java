package com.sankuai.xm.imui.session.view.adapter;

/**
 * The chat's message rendering: the adapter for each message type and the one all rows share.
 */
public interface IMsgViewAdapter {
    /**
     * The adapter for messages of this type; null when the chat shows the type as text.
     */
    IExtraAdapter getExtraAdapter(int msgType);

    ICommonAdapter getCommonAdapter();
}
