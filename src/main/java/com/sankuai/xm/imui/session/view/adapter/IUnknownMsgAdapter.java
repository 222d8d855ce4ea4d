package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * The tip that the chat shows in place of a message it can't render.
 */
public interface IUnknownMsgAdapter extends IExtraAdapter {
    String getTipMsg(UIMessage<UNKnownMessage> message);
}
