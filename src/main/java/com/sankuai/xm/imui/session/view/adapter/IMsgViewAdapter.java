package com.sankuai.xm.imui.session.view.adapter;

/**
 * The chat's message rendering: the adapter for each message type and the one all rows share.
 */
public interface IMsgViewAdapter {
    /**
     * The adapter for this kind of row (the UI kit's MsgViewType); null where the kit's own row serves.
     */
    IExtraAdapter getExtraAdapter(int viewType);

    ICommonAdapter getCommonAdapter();
}
