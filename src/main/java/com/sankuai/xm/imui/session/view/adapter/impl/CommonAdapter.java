package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;
import android.view.View;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;

/**
 * The rows' default click handling: a click or long click is not consumed; the receipt text shows
 * in grey, a tap on the failure icon sends the message again, and a received message names its
 * sender.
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

    @Override
    public int getMsgStatusVisibility(UIMessage message) {
        return View.VISIBLE;
    }

    @Override
    public int getMsgStatusTextColor(UIMessage message) {
        return 0xFF999999;
    }

    @Override
    public void onMsgStatusClick(View view, UIMessage message) {
    }

    @Override
    public int getProgressBarResource(UIMessage message) {
        return 0;
    }

    @Override
    public void onMsgFailTipClick(View view, UIMessage message) {
        IMClient.getInstance().sendMessage(message.getRawMsg(), true, null);
    }

    @Override
    public int getNickNameVisibility(UIMessage message) {
        return message.getDirection() == IMClient.DIRECTION_RECEIVE ? View.VISIBLE : View.GONE;
    }
}
