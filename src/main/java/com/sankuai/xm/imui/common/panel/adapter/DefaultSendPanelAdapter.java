package com.sankuai.xm.imui.common.panel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.imui.R;

/**
 * The send panel: the emotion plugin, the text input and send button, and the extra plugin that
 * opens the panel's further plugins (photo, camera, ...) below the input.
 */
public class DefaultSendPanelAdapter implements ISendPanelAdapter {
    @Override
    public View createView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.xm_sdk_send_panel, parent, false);
    }
}
