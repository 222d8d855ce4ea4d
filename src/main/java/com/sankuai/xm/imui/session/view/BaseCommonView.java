package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.MarkupParser;
import com.sankuai.xm.imui.common.view.message.AbstractMsgSideView;
import com.sankuai.xm.imui.common.view.message.DefaultInnerMsgSideView;
import com.sankuai.xm.imui.common.view.message.IMsgSideView;
import com.sankuai.xm.imui.common.view.message.StatusMsgSideView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonAdapter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the chat's message list: the time label (when the list asks for it), the sender's
 * name on a received message, the sending state on a sent one (progress, or the failure icon that
 * sends it again) with its receipt under it, and the message's own content in
 * a bubble, on the right for what the user sent and on the left for what it received. A subclass
 * gives the content of its message type: a layout ({@link #getContentLayoutResourceId()}, its views
 * looked up in {@link #bindViews}) or a view of its own ({@link #attachContentView}), and fills it
 * for each message in {@link #bind}. A click on the content goes to the chat's common adapter, and,
 * when that does not take it, to {@link #onContentClick}.
 *
 * @param <M> the message type the row shows
 * @param <A> the adapter of that message type that the chat gives
 */
public abstract class BaseCommonView<M extends IMMessage, A extends IExtraAdapter> extends LinearLayout {
    protected final Context context;
    protected UIMessage<M> currentMessage;
    protected A adapter;
    protected ICommonAdapter commonAdapter;
    protected MarkupParser markupParser;
    /**
     * The views around the content that show the message's state (avatar, receipts, ...).
     */
    protected final List<IMsgSideView> sideViews = new ArrayList<>();

    private final TextView timeView;
    private final TextView senderView;
    private final StatusMsgSideView stateView;
    private final DefaultInnerMsgSideView receiptView;
    private final ViewGroup contentRoot;
    private boolean contentAttached;
    private boolean showTimeStamp;

    public BaseCommonView(Context context) {
        this(context, null);
    }

    public BaseCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xm_sdk_msg_view_base, this, true);
        timeView = findViewById(R.id.xm_sdk_msg_time);
        senderView = findViewById(R.id.xm_sdk_msg_sender);
        stateView = findViewById(R.id.xm_sdk_msg_state);
        contentRoot = findViewById(R.id.xm_sdk_msg_content);
        contentRoot.setOnClickListener(v -> {
            if (commonAdapter == null || !commonAdapter.onClick(v, currentMessage)) {
                onContentClick(v);
            }
        });
        contentRoot.setOnLongClickListener(v -> commonAdapter != null && commonAdapter.onLongClick(v, currentMessage));
        // Beside the content: its sending state (progress, the failure icon that resends); under
        // it: the message's receipt (read, unread).
        sideViews.add(stateView);
        receiptView = new DefaultInnerMsgSideView(context);
        addView(receiptView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        sideViews.add(receiptView);
    }

    /**
     * The layout of the content; 0 when the subclass attaches a view of its own.
     */
    protected abstract int getContentLayoutResourceId();

    /**
     * Attaches the content to its root, once, where {@link #getContentLayoutResourceId()} gives no
     * layout.
     */
    protected void attachContentView(View msgContentRootView, UIMessage<M> message) {
    }

    /**
     * Looks up the views of the content inflated from the layout, once.
     */
    protected void bindViews(View contentView, UIMessage<M> message) {
    }

    /**
     * A text of the content: its links are tapped, and a long press on it goes to the chat's
     * common adapter like one on the rest of the content.
     */
    protected void bindTextView(UIMessage<M> message, TextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setOnLongClickListener(v -> commonAdapter != null && commonAdapter.onLongClick(v, currentMessage));
    }

    /**
     * The adapter that the row uses in place of the one the chat gives for its type (which may be
     * null); by default the chat's own.
     */
    protected A wrapAdapter(A adapter) {
        return adapter;
    }

    /**
     * Sets the row up for the chat: its adapters, then the message.
     */
    @SuppressWarnings("unchecked")
    public void bindMessage(UIMessage<M> message, ICommonAdapter commonAdapter, IExtraAdapter extraAdapter) {
        this.commonAdapter = commonAdapter;
        this.adapter = wrapAdapter((A) extraAdapter);
        bindMessage(message);
    }

    /**
     * Shows the message: the content is made the first time, then filled.
     */
    public void bindMessage(UIMessage<M> message) {
        currentMessage = message;
        if (!contentAttached) {
            contentAttached = true;
            int layoutId = getContentLayoutResourceId();
            if (layoutId != 0) {
                View contentView = LayoutInflater.from(context).inflate(layoutId, contentRoot, false);
                contentRoot.addView(contentView);
                bindViews(contentView, message);
            } else {
                attachContentView(contentRoot, message);
            }
        }
        bind(message);
    }

    /**
     * Fills the row for the message: its side, the sender, the sending state and the time label.
     */
    public void bind(UIMessage<M> message) {
        boolean sent = message.getMessage().getDirection() == IMClient.DIRECTION_SEND;
        setGravity(sent ? Gravity.END : Gravity.START);
        contentRoot.setBackgroundResource(sent ? R.drawable.xm_sdk_msg_bubble_send : R.drawable.xm_sdk_msg_bubble_receive);
        String sender = message.getMessage().getFromName();
        senderView.setText(sender);
        senderView.setVisibility(sent || sender == null || sender.isEmpty() ? GONE : VISIBLE);
        bindTimeStamp();
        bindState(message);
    }

    /**
     * The row shown for this message, now or next.
     */
    public void setMessage(UIMessage<M> message) {
        if (message != currentMessage) {
            bindMessage(message);
        }
    }

    public UIMessage<M> getMessage() {
        return currentMessage;
    }

    public void setShowTimeStamp(boolean showTimeStamp) {
        this.showTimeStamp = showTimeStamp;
        bindTimeStamp();
    }

    public void setMarkupParser(MarkupParser markupParser) {
        this.markupParser = markupParser;
    }

    /**
     * The message's state changes (one of IMClient's message states).
     */
    public void setMsgState(int state) {
        currentMessage.getMessage().setMsgStatus(state);
        bindState(currentMessage);
    }

    /**
     * The message's file has come this far (percent).
     */
    public void onProgressChanged(int progress) {
        setProgress(progress);
    }

    /**
     * Shows how far the message's file has come; rows without a file show nothing.
     */
    public void setProgress(int progress) {
    }

    /**
     * A click on the content that the chat's common adapter did not take.
     */
    protected void onContentClick(View v) {
    }

    /** The side views show the message's state; a message that did not go out has no receipt. */
    private void bindState(UIMessage<M> message) {
        for (IMsgSideView sideView : sideViews) {
            sideView.setMessage(message);
            if (sideView instanceof AbstractMsgSideView) {
                ((AbstractMsgSideView) sideView).dispatchUpdate(message, AbstractMsgSideView.NONE);
            }
        }
        if (message.getSendStatus() != 1) {
            receiptView.setVisibility(GONE);
        }
    }

    private void bindTimeStamp() {
        if (!showTimeStamp || currentMessage == null) {
            timeView.setVisibility(GONE);
            return;
        }
        long time = currentMessage.getTimestamp();
        timeView.setText(DateUtils.isToday(time) ? DateFormat.format("HH:mm", time)
                : DateFormat.format("yyyy-MM-dd HH:mm", time));
        timeView.setVisibility(VISIBLE);
    }

    /**
     * An adapter that hands each call to the chat's adapter of the type, or to the row's default
     * adapter where the chat gives none.
     */
    public abstract static class ExtraMsgAdapterDecorator<T extends IExtraAdapter> {
        private final T adapter;
        private final T defaultAdapter;

        protected ExtraMsgAdapterDecorator(T adapter, @NonNull T defaultAdapter) {
            this.adapter = adapter;
            this.defaultAdapter = defaultAdapter;
        }

        protected T getDelegate() {
            return adapter != null ? adapter : defaultAdapter;
        }

        public void init(Context context) {
            getDelegate().init(context);
        }

        public void release() {
            getDelegate().release();
        }
    }
}
