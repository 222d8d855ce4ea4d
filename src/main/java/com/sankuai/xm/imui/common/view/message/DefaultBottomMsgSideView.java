/*
 * A side view that shows itself and its fail tip text only when the bound raw message has status
 * 1000, hides itself for any other status, and inflates its layout in the constructor.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;

public class DefaultBottomMsgSideView extends AbstractMsgSideView {
    private TextView failTipText;

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateStatus(UIMessage message) {
        // A null message or raw message leaves visibility as it was.
        if (message != null && message.getRawMsg() != null) {
            if (message.getRawMsg().getMsgStatus() == 1000) {
                ViewUtils.setVisibility(View.VISIBLE, this, this.failTipText);
            } else {
                // Only this view is hidden; the tip text keeps its state, so showing again sets
                // both visible.
                ViewUtils.setVisibility(View.GONE, this);
            }
        }
    }

    public DefaultBottomMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultBottomMsgSideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DefaultBottomMsgSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.xm_sdk_chat_msg_status_below, this);
        this.failTipText = (TextView) findViewById(R.id.xm_sdk_chat_message_fail_tip_text);
    }
}
