/*
 * A multi-link message view that puts both its extra adapter and its multi-link adapter behind a
 * decorator typed as IPubMultiLinkMsgAdapter, with a new PubMultiLinkMsgAdapter as the default.
 * Both wrap hooks go through decorateAdapter, so a subclass can change the wrapping in one place.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;
import com.sankuai.xm.imui.session.view.adapter.IMultiLinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.IPubMultiLinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.PubMultiLinkMsgAdapter;

/**
 * {@link MultiLinkMsgView} 的扩展，使用 {@link IPubMultiLinkMsgAdapter}.
 */
public class PubMultiLinkMsgView extends MultiLinkMsgView {

    @Override
    protected IExtraAdapter wrapExtraAdapter(IExtraAdapter adapter) {
        // The cast needs the extra adapter to be an IMultiLinkMsgAdapter; any other type throws
        // ClassCastException here.
        return decorateAdapter((IMultiLinkMsgAdapter) adapter);
    }

    @Override
    protected IMultiLinkMsgAdapter wrapMultiLinkAdapter(IMultiLinkMsgAdapter adapter) {
        return decorateAdapter(adapter);
    }

    public PubMultiLinkMsgView(Context context) {
        this(context, null);
    }

    public PubMultiLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PubMultiLinkMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected IPubMultiLinkMsgAdapter decorateAdapter(IMultiLinkMsgAdapter adapter) {
        // Each call builds a fresh default adapter, so the two wrap hooks never share one.
        return new PubMultiLinkMsgAdapterDecorator(adapter, new PubMultiLinkMsgAdapter());
    }

    /**
     * Adds no behaviour of its own; it only gives the base decorator the public multi-link
     * interface type.
     */
    public final class PubMultiLinkMsgAdapterDecorator extends MultiLinkMsgAdapterDecorator implements IPubMultiLinkMsgAdapter {

        PubMultiLinkMsgAdapterDecorator(IMultiLinkMsgAdapter adapter, @NonNull IPubMultiLinkMsgAdapter defaultAdapter) {
            super(adapter, defaultAdapter);
        }

    }
}
