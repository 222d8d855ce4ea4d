package com.sankuai.xm.imui.session.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A widget a chat page lays over its message list; a chat names its own widgets by class in its
 * SessionParams.
 */
public abstract class MessageListWidget extends FrameLayout {
    public MessageListWidget(Context context) {
        super(context);
    }
}
