package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;

/**
 * An adapter that renders one message type in the chat, set up with the page and released with it.
 */
public interface IExtraAdapter {
    void init(Context context);

    void release();
}
