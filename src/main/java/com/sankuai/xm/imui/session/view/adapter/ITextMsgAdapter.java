package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * Renders the chat's text messages: the view it creates for a message is bound to it.
 */
public interface ITextMsgAdapter extends IExtraAdapter<TextMessage> {
    View createView(Context context, UIMessage<TextMessage> message, ViewGroup parent);

    void bindView(View contentView, UIMessage<TextMessage> message);
}
