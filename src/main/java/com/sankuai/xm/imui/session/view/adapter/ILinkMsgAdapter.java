package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.LinkMessage;

/**
 * The chat's adapter of its link messages.
 */
public interface ILinkMsgAdapter extends IExtraAdapter<LinkMessage> {
}
