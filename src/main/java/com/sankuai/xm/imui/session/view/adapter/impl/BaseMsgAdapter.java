package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;

import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * A message type's adapter that needs no set-up or release.
 */
public class BaseMsgAdapter implements IExtraAdapter {
    @Override
    public void init(Context context) {
    }

    @Override
    public void release() {
    }
}
