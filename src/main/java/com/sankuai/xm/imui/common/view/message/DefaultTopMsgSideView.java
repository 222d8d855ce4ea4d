/*
 * A side view that shows the sender's nickname above a message. Visibility comes from the
 * ICommonUserInfoAdapter found through SessionContext, and both setMessage and updateNickName
 * reapply it. The first time a nickname is shown, the text's top margin is also adjusted, once for
 * the life of the view.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonUserInfoAdapter;

public class DefaultTopMsgSideView extends AbstractMsgSideView {
    private TextView nickNameText;

    private void applyNickName(UIMessage message) {
        int nickNameVisibility;
        ICommonUserInfoAdapter adapter = SessionContext.getAdapter(this);
        if (adapter == null) {
            // Without an adapter the nickname is GONE (8). Any result other than VISIBLE (0)
            // returns early and leaves the old text in place.
            nickNameVisibility = 8;
        } else {
            nickNameVisibility = adapter.getNickNameVisibility(message);
        }
        ViewUtils.setVisibility(nickNameVisibility, this.nickNameText);
        if (nickNameVisibility != 0) {
            return;
        }
        if (message != null && !TextUtils.isEmpty(message.getNickName())) {
            this.nickNameText.setText(message.getNickName());
            // Shift the text up once so that its glyphs, not the font padding, align with the top
            if (!Boolean.TRUE.equals(this.nickNameText.getTag()) && this.nickNameText.getPaint() != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.nickNameText.getLayoutParams();
                Paint.FontMetrics fontMetrics = this.nickNameText.getPaint().getFontMetrics();
                // The margin is minus half the gap between font height and text size: ascent -28,
                // descent 7 and size 28 give -(35-28)/2 = -3.5, truncated to -3.
                layoutParams.topMargin = (int) ((-(Math.abs(fontMetrics.descent - fontMetrics.ascent) - this.nickNameText.getPaint().getTextSize())) / 2.0f);
                // The tag marks the margin as done, so later binds do not shift the text again.
                this.nickNameText.setTag(Boolean.TRUE);
                return;
            }
            return;
        }
        // A null message or an empty nickname clears the text but leaves it visible.
        this.nickNameText.setText("");
    }

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void setMessage(UIMessage message) {
        super.setMessage(message);
        applyNickName(message);
    }

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView
    protected void updateNickName(UIMessage message) {
        super.updateNickName(message);
        applyNickName(message);
    }

    public DefaultTopMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultTopMsgSideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DefaultTopMsgSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.xm_sdk_msg_default_top_side_layout, this);
        this.nickNameText = (TextView) findViewById(R.id.xm_sdk_msg_nick_name);
        // Clipping to child bounds and to padding is turned off for this layout, so the nickname
        // moved up by the negative margin is not cut at the padding edge.
        setClipChildren(false);
        setClipToPadding(false);
    }
}
