package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * The text that the chat shows for an event message in place of its own event content.
 */
public interface IEventMsgAdapter extends IExtraAdapter<EventMessage> {
    CharSequence getShowText(UIMessage<EventMessage> message);
}
