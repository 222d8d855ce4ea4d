package com.sankuai.xm.imui.common.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.sankuai.xm.imui.common.processors.IEmotionProcessor;

/**
 * The chat's send panel: the text input with its send button and the plugins. The emotions it
 * offers are drawn by its emotion processor.
 */
public class SendPanel extends LinearLayout {

    public SendPanel(Context context) {
        this(context, null);
    }

    public SendPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SendPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * The panel's emotion processor; none, so the chat draws with the kit's default processor (the
     * EmotionService's stickers show by their url).
     */
    public IEmotionProcessor getEmotionProcessor() {
        return null;
    }
}
