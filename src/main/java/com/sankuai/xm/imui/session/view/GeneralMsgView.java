/*
 * A message view for general messages whose content comes wholly from the adapter.
 * attachContentView asks the adapter to create the content view and adds it under the message's
 * content root, and bindMessage then lets the same adapter fill it after the base binding. The
 * adapter is used as given, with no wrapper around it.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IGeneralMsgAdapter;

/**
 * 通用消息View
 * {@link UIMessage} , {@link GeneralMessage} , {@link IGeneralMsgAdapter}.
 */
public class GeneralMsgView extends BaseCommonView<GeneralMessage, IGeneralMsgAdapter> {
    private View contentView;

    public GeneralMsgView(Context context) {
        this(context, null);
    }

    public GeneralMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int getContentLayoutResourceId() {
        // Returns 0 instead of a layout resource; the content view is supplied by the adapter in
        // attachContentView.
        return 0;
    }

    @Override
    protected void attachContentView(View msgContentRootView, UIMessage<GeneralMessage> message) {
        // With no adapter, contentView keeps whatever view an earlier call created.
        if (adapter != null) {
            contentView = adapter.createView(context, message, (ViewGroup) msgContentRootView);
        }
        // Adds only a view that has no parent and is not already a child of the root, since
        // addView throws for a view that already has a parent.
        if (contentView != null && contentView.getParent() == null && !ViewUtils.containsChild(msgContentRootView, contentView)) {
            ((ViewGroup) msgContentRootView).addView(contentView);
        }
    }

    @Override
    public void bindMessage(UIMessage<GeneralMessage> message) {
        super.bindMessage(message);
        // Skipped when no content view was ever created.
        if (contentView != null) {
            adapter.bindView(contentView, message);
        }
    }

    @Override
    protected IGeneralMsgAdapter wrapAdapter(IGeneralMsgAdapter generalMsgAdapter) {
        return generalMsgAdapter;
    }
}
