/*
 * Shows an event message as styled link text and appends a re-edit label when the message was
 * cancelled by the current user within the last few minutes. bind takes the text from the row
 * adapter or from the message's own event content. It applies link colour, underline and schemas
 * from the session's common text adapter and runs the result through a MarkupParser. isReEditable
 * decides the re-edit case from a per-message JSON record in IMSharedPreference and deletes
 * records that no longer qualify, so binding a row can change stored state.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.EventMessage;
import com.sankuai.xm.im.utils.IMSharedPreference;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.processors.CancelProcessor;
import com.sankuai.xm.imui.common.processors.MarkupParser;
import com.sankuai.xm.imui.common.processors.ProcessorManager;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonTextAdapter;
import com.sankuai.xm.imui.session.view.adapter.IEventMsgAdapter;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class EventMsgView extends BaseCommonView<EventMessage, IEventMsgAdapter> {

    private LinkTextView linkTextView;

    public EventMsgView(Context context) {
        this(context, null);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_event_msg;
    }

    /**
     * A cancelled message may be re-edited by its sender within 5 minutes; stale records are removed.
     */
    private boolean isReEditable(UIMessage<EventMessage> message) {
        // Records are keyed by message UUID; a missing record returns the empty-string default and
        // means not re-editable.
        String contentJson = IMSharedPreference.getInstance().getString("Cancel_Re_Edit_" + message.getMessage().getMsgUuid(), "");
        if (contentJson.equals("")) {
            return false;
        }
        try {
            JSONObject object = new JSONObject(contentJson);
            // A record without msgTimeStamp reads as 0, so its age is huge and the record is
            // removed below.
            long msgTimeStamp = object.optLong("msgTimeStamp");
            long timeDiff = System.currentTimeMillis() - msgTimeStamp;
            // Integer division truncates to whole minutes: an age of 359,000 ms becomes 5 and
            // still qualifies, while 360,000 ms becomes 6 and does not. A timestamp in the future
            // gives a negative value and also fails.
            long timeDiffInMin = timeDiff / (1000 * 60);
            boolean canReEdit = timeDiffInMin >= 0 && timeDiffInMin <= 5L
                    && message.getMessage().getFromUid() == IMClient.getInstance().getUid();
            if (!canReEdit) {
                // Once removed, an expired record or one from another sender returns false on
                // later binds through the empty-string check.
                IMSharedPreference.getInstance().remove("Cancel_Re_Edit_" + message.getMessage().getMsgUuid());
            }
            return canReEdit;
        } catch (Exception e) {
            // Malformed JSON is logged and treated as not re-editable, and the stored record is
            // left in place.
            IMUILog.logError(e);
        }
        return false;
    }

    @Override
    public void bind(UIMessage<EventMessage> message) {
        super.bind(message);

        // The row's text binding is bindTextView(message, view) (it stood as bindText(view, message) here).
        bindTextView(message, linkTextView);
        CharSequence eventText;
        // The chat's event adapter is the row's adapter field (it stood as extraAdapter here).
        if (adapter != null) {
            eventText = adapter.getShowText(message);
        } else {
            eventText = currentMessage.getMessage().getEventContent();
        }

        // These defaults apply when the session has no common text adapter: white, underlined
        // links and an empty schema set.
        int linkTextColor = Color.WHITE;
        boolean hasLinkTextUnderLine = true;
        Set<String> linkPatternSet = new HashSet<>();
        ICommonTextAdapter currentTextAdapter = SessionContext.getCommonTextAdapter(this);
        if (currentTextAdapter != null) {
            linkTextColor = currentTextAdapter.getLinkColor(message);
            hasLinkTextUnderLine = currentTextAdapter.hasLinkTextUnderLine(message);
            linkPatternSet = currentTextAdapter.getTextLinkSchema();
        }
        MarkupParser markupParser = ProcessorManager.getInstance().newMarkupParser()
                .setLinkUnderline(hasLinkTextUnderLine)
                .setLinkColor(linkTextColor)
                .setLinkSchemas(linkPatternSet)
                .setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_event_msg_text_size));
        if (isReEditable(message)) {
            // Converting to String discards any spans in the adapter's text before the label is
            // appended after two spaces. The CancelProcessor gets the same label text and link
            // styling so the parser can handle that label.
            eventText = eventText.toString() + "  " + context.getString(R.string.xm_sdk_msg_re_edit);

            CancelProcessor cancelMsgProcessor = new CancelProcessor();
            cancelMsgProcessor.setText(context.getString(R.string.xm_sdk_msg_re_edit));
            cancelMsgProcessor.setLinkColor(linkTextColor);
            cancelMsgProcessor.setUnderline(hasLinkTextUnderLine);

            markupParser.addProcessor(cancelMsgProcessor);
        }
        CharSequence text = markupParser.parse(eventText);
        linkTextView.setText(text);
    }

    @Override
    protected void bindViews(View contentView, UIMessage<EventMessage> message) {
        // The content layout's root is itself the LinkTextView, so no child lookup is needed.
        linkTextView = (LinkTextView) contentView;
        bindTextView(message, linkTextView);
    }

    public EventMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
