/*
 * Voice message row. Its layout's root is a single TextView, and each bind writes the message's
 * duration into it through a format string. Content taps go to an AudioMsgViewPresenter set from
 * outside; without one, a tap does nothing.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sankuai.xm.im.message.bean.AudioMessage;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.presenter.AudioMsgViewPresenter;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

/**
 * The row of a voice message: its length; a tap plays it through the chat's audio presenter.
 */
public class AudioMsgView extends MediaMsgView<AudioMessage, IExtraAdapter<AudioMessage>> {
    private TextView durationView;
    private AudioMsgViewPresenter presenter;

    public AudioMsgView(Context context) {
        this(context, null);
    }

    public AudioMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPresenter(AudioMsgViewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getContentLayoutResourceId() {
        return R.layout.xm_sdk_chat_text_msg;
    }

    @Override
    protected void bindViews(View contentView, UIMessage<AudioMessage> message) {
        // The layout's root must be a TextView, else this cast throws.
        durationView = (TextView) contentView;
    }

    @Override
    public void bind(UIMessage<AudioMessage> message) {
        super.bind(message);
        // super.bind runs first, so the row's shared parts are filled before the duration.
        durationView.setText(context.getString(R.string.xm_sdk_msg_audio_duration, message.getMessage().getDuration()));
    }

    @Override
    protected void onContentClick(View v) {
        if (presenter != null) {
            // Reached only when the chat's common adapter did not take the click; a second tap on
            // the playing message stops it.
            presenter.onClick(currentMessage);
        }
    }
}
