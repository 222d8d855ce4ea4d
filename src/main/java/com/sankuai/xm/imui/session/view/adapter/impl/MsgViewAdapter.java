package com.sankuai.xm.imui.session.view.adapter.impl;

import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMsgViewAdapter;

/**
 * The default rendering: every message type shows as its summary, and rows take the default
 * click handling.
 */
public class MsgViewAdapter implements IMsgViewAdapter {
    @Override
    public IExtraAdapter getExtraAdapter(int msgType) {
        return null;
    }

    @Override
    public ICommonAdapter getCommonAdapter() {
        return new CommonAdapter();
    }
}
