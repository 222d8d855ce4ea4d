package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;

import com.sankuai.xm.im.message.bean.IMMessage;

/**
 * An adapter that renders one message type in the chat, set up with the page and released with it.
 */
public interface IExtraAdapter<T extends IMMessage> {
    void init(Context context);

    void release();
}
