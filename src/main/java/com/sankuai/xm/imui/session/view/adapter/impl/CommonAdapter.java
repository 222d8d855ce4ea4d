package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;

/**
 * The rows' default click handling: a click or long click is not consumed.
 */
public class CommonAdapter implements ICommonAdapter {
    @Override
    public void init(Context context) {
    }

    @Override
    public boolean onClick(View view, UIMessage msg) {
        return false;
    }

    @Override
    public boolean onLongClick(View view, UIMessage msg) {
        return false;
    }

    @Override
    public void release() {
    }
}
