package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The send panel at the foot of a chat page. The view it creates holds the text input
 * ({@code xm_sdk_send_panel_input}) and the send button ({@code xm_sdk_send_panel_send}) that the
 * page sends from.
 */
public interface ISendPanelAdapter {
    View createView(Context context, ViewGroup parent);
}
