package com.sankuai.xm.imui.session.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.session.entity.UIMessage;

import java.util.Set;

/**
 * Renders the app's own (general) messages: each message maps to one of the view types it
 * declares, and the view it creates for that type is bound to the message.
 */
public interface IGeneralMsgAdapter extends IExtraAdapter<GeneralMessage> {
    View createView(Context context, UIMessage<GeneralMessage> uiMessage, ViewGroup parent);

    void bindView(View view, UIMessage<GeneralMessage> uiMessage);

    int getViewType(GeneralMessage message);

    Set<Integer> getViewTypes();
}
