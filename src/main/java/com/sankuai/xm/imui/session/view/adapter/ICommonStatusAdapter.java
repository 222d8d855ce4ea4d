package com.sankuai.xm.imui.session.view.adapter;

import android.view.View;

import com.sankuai.xm.imui.session.entity.UIMessage;

/**
 * How the chat's rows show a message's state: its receipt text (visibility, colour, a tap on it),
 * the sending progress bar's drawable (0: the layout's own) and a tap on the failure icon.
 */
public interface ICommonStatusAdapter {
    int getMsgStatusVisibility(UIMessage message);

    int getMsgStatusTextColor(UIMessage message);

    void onMsgStatusClick(View view, UIMessage message);

    int getProgressBarResource(UIMessage message);

    void onMsgFailTipClick(View view, UIMessage message);
}
