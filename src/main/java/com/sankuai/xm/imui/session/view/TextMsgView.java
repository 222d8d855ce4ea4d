/*
 * A text message view whose content view is created and bound by an adapter. wrapAdapter puts the
 * given adapter behind TextMsgAdapterDecorator with a new TextMsgAdapter as the default.
 * attachContentView asks that adapter for the content view and adds it under the content root, and
 * bindMessage binds it after the base binding.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ITextMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.TextMsgAdapter;

/**
 * 文本消息View
 * {@link UIMessage} , {@link TextMessage} , {@link ITextMsgAdapter}.
 */
public class TextMsgView extends BaseCommonView<TextMessage, ITextMsgAdapter> {
    private View contentView;

    public TextMsgView(Context context) {
        this(context, null);
    }

    public TextMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected int getContentLayoutResourceId() {
        // Returns 0 instead of a layout resource; the adapter creates the content view in
        // attachContentView.
        return 0;
    }

    @Override
    protected void attachContentView(View msgContentRootView, UIMessage<TextMessage> message) {
        if (adapter != null) {
            contentView = adapter.createView(context, message, (ViewGroup) msgContentRootView);
        }
        // Guards addView, which throws for a view that already has a parent, and keeps the same
        // child from being added twice.
        if (contentView != null && contentView.getParent() == null && !ViewUtils.containsChild(msgContentRootView, contentView)) {
            ((ViewGroup) msgContentRootView).addView(contentView);
        }
    }

    @Override
    protected ITextMsgAdapter wrapAdapter(ITextMsgAdapter generalMsgAdapter) {
        // A new default TextMsgAdapter is made on every wrap.
        return new TextMsgAdapterDecorator(generalMsgAdapter, new TextMsgAdapter());
    }

    @Override
    public void bindMessage(UIMessage<TextMessage> message) {
        super.bindMessage(message);
        // Binding happens only once a content view exists.
        if (contentView != null) {
            adapter.bindView(contentView, message);
        }
    }

    /**
     * Inner rather than static, so each decorator keeps a reference to its view; createView and
     * bindView both forward to the view returned by the base decorator's getDelegate.
     */
    public final class TextMsgAdapterDecorator extends ExtraMsgAdapterDecorator<ITextMsgAdapter> implements ITextMsgAdapter {
        TextMsgAdapterDecorator(ITextMsgAdapter adapter, @NonNull ITextMsgAdapter defaultAdapter) {
            super(adapter, defaultAdapter);
        }

        @NonNull
        @Override
        public View createView(Context context, UIMessage<TextMessage> message, ViewGroup parent) {
            return getDelegate().createView(context, message, parent);
        }

        @Override
        public void bindView(View contentView, UIMessage<TextMessage> message) {
            getDelegate().bindView(contentView, message);
        }
    }
}
