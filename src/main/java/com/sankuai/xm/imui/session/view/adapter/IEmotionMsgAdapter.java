package com.sankuai.xm.imui.session.view.adapter;

import com.sankuai.xm.im.message.bean.EmotionMessage;

/**
 * The chat's adapter of its (big) emotion messages.
 */
public interface IEmotionMsgAdapter extends IExtraAdapter<EmotionMessage> {
}
