/*
 * Shows an emotion message as a locally bundled image when the injected emotion processor knows
 * its URL, and otherwise as a text line built from that URL. setEmotionProcessor supplies the
 * catalogue that findEmotionResId searches; without it, every message falls back to text. bind
 * runs the base binding, resolves the drawable id and makes one of the two views visible while
 * hiding the other. bindViews must therefore have looked up both views before bind uses them.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.message.bean.EmotionMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.entity.Emotion;
import com.sankuai.xm.imui.common.processors.IEmotionProcessor;
import com.sankuai.xm.imui.common.view.AdaptiveImageView;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.IEmotionMsgAdapter;

public class EmotionMsgView extends BaseCommonView<EmotionMessage, IEmotionMsgAdapter> {

    private AdaptiveImageView imageView;

    /**
     * Null until setEmotionProcessor is called; findEmotionResId treats a null processor as having
     * no emotions and returns -1.
     */
    private IEmotionProcessor emotionProcessor;

    private TextView defaultTextView;

    public EmotionMsgView(Context context) {
        super(context);
    }

    public EmotionMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmotionMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chatmsg_emotion_content;
    }

    /**
     * Looks up the local drawable for the message's emotion; -1 if none matches.
     */
    private int findEmotionResId(EmotionMessage emotionMessage) {
        if (emotionMessage != null) {
            IEmotionProcessor processor = emotionProcessor;
            if (processor != null && !CollectionUtils.isEmpty(processor.getEmotions())) {
                for (Emotion emotion : emotionProcessor.getEmotions()) {
                    // Groups of type 1 and groups without items are skipped. When the message
                    // carries no emotion id, every remaining group is searched; otherwise only the
                    // group whose groupId equals that id is searched.
                    if (emotion != null && emotion.type != 1 && !CollectionUtils.isEmpty(emotion.items) &&
                            (TextUtils.isEmpty(emotionMessage.getEmotionId()) || TextUtils.equals(emotion.groupId, emotionMessage.getEmotionId()))) {
                        for (Emotion.EmotionItem item : emotion.items) {
                            // Items match on exact URL equality and the first match in iteration
                            // order wins, so a URL present in several groups resolves to the
                            // earliest one.
                            if (item != null && TextUtils.equals(emotionMessage.getEmotionUrl(), item.url)) {
                                return item.resId;
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public void bind(UIMessage<EmotionMessage> message) {
        super.bind(message);
        int emotionId = findEmotionResId(message.getMessage());
        if (emotionId == -1) {
            defaultTextView.setVisibility(VISIBLE);
            imageView.setVisibility(GONE);
            // The fallback text is the big-emotion format string filled in with the message's
            // emotion URL.
            String text = context.getString(R.string.xm_sdk_msg_emotion_big, message.getMessage().getEmotionUrl());
            defaultTextView.setText(text);
        } else {
            defaultTextView.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageView.setBackground(null);
            imageView.setImageResource(emotionId);
        }
    }

    @Override
    protected void bindViews(View contentView, UIMessage<EmotionMessage> message) {
        imageView = (AdaptiveImageView) contentView.findViewById(R.id.xm_sdk_iv_chat_emotion);
        defaultTextView = (TextView) contentView.findViewById(R.id.xm_sdk_tv_chat_emotion_default);
        bindTextView(message, defaultTextView);
    }

    public void setEmotionProcessor(IEmotionProcessor emotionProcessor) {
        this.emotionProcessor = emotionProcessor;
    }
}
