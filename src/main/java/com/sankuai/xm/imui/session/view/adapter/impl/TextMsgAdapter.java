/*
 * Creates and fills the kit's text message rows, turning the message text into styled text through
 * a markup parser that carries an emotion processor. createView builds the parser on its first
 * call, with that call's context, and then inflates the row. bindView reuses that parser, so
 * createView must run on this adapter before any bindView.
 */
package com.sankuai.xm.imui.session.view.adapter.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.MarkupParser;
import com.sankuai.xm.imui.common.processors.ProcessorManager;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ITextMsgAdapter;

/**
 * The kit's own text row: the text, its links tappable and its emotions drawn.
 */
public class TextMsgAdapter implements ITextMsgAdapter {
    private MarkupParser markupParser;

    @Override
    public void init(Context context) {
    }

    @Override
    public void release() {
    }

    @Override
    public View createView(Context context, UIMessage<TextMessage> message, ViewGroup parent) {
        // The parser is built once per adapter and kept, so later contexts never replace its
        // emotion processor.
        if (markupParser == null) {
            markupParser = ProcessorManager.getInstance().newMarkupParser()
                    .setProcessor(ProcessorManager.getInstance().createEmotionProcessor(context));
        }
        // attachToRoot is false: the list attaches the row itself, and the parent only resolves
        // its layout params.
        return LayoutInflater.from(context).inflate(R.layout.xm_sdk_chat_text_msg, parent, false);
    }

    @Override
    public void bindView(View contentView, UIMessage<TextMessage> message) {
        ((TextView) contentView).setText(markupParser.parse(message.getMessage().getText()));
    }
}
