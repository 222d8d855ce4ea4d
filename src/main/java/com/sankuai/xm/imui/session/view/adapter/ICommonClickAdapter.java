package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * Clicks on the chat's messages. A handler that returns true consumes the click.
 */
public interface ICommonClickAdapter {
    void init(Context context);

    boolean onClick(View view, UIMessage message);

    boolean onLongClick(View view, UIMessage message);

    void release();
}
