/*
 * Renders the row for a message the kit has no view for. It reuses the text message layout as a
 * single TextView and fills it with the chat adapter's tip, or with the kit's own unknown-message
 * string. bind reads tipView, which bindViews assigns from the content view.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.UNKnownMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IUnknownMsgAdapter;

/**
 * The row of a message the chat can't show: the chat's tip for it, or the kit's own.
 */
public class UnknownMsgView extends BaseCommonView<UNKnownMessage, IUnknownMsgAdapter> {
    private TextView tipView;

    public UnknownMsgView(Context context) {
        this(context, null);
    }

    public UnknownMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnknownMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_text_msg;
    }

    @Override
    protected void bindViews(View contentView, UIMessage<UNKnownMessage> message) {
        // The layout's root is the TextView itself, so the content view is cast directly.
        tipView = (TextView) contentView;
    }

    @Override
    public void bind(UIMessage<UNKnownMessage> message) {
        super.bind(message);
        // With no adapter, or a tip that is null or empty, the next line falls back to the kit's
        // unknown-message string.
        String tip = adapter == null ? null : adapter.getTipMsg(message);
        tipView.setText(TextUtils.isEmpty(tip) ? context.getString(R.string.xm_sdk_msg_unknown) : tip);
    }
}
