/*
 * A side view that shows either a progress bar or a status icon for the bound message, and hides
 * itself when neither applies. Tapping the icon is forwarded to the ICommonStatusAdapter found
 * through SessionContext, which may also replace the progress drawable. setMessage must run before
 * updateStatus, which reads the bound message rather than its argument.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.content.res.AppCompatResources;

import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

/**
 * 显示消息图标，默认用于显示消息状态
 */
public class StatusMsgSideView extends AbstractMsgSideView {
    protected ProgressBar progressBar;
    protected ImageView statusIcon;
    private ICommonStatusAdapter statusAdapter;

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateStatus(UIMessage message) {
        // Status 3 and 14 fall through to show the progress bar, 4 shows the icon, and any other
        // status hides the icon, the bar and this view.
        int msgStatus = getMessage().getRawMsg().getMsgStatus();
        if (msgStatus != 3) {
            if (msgStatus == 4) {
                ViewUtils.setVisibility(View.VISIBLE, this.statusIcon, this);
                ViewUtils.setVisibility(View.GONE, this.progressBar);
                return;
            } else if (msgStatus != 14) {
                ViewUtils.setVisibility(View.GONE, this.statusIcon, this.progressBar, this);
                return;
            }
        }
        ViewUtils.setVisibility(View.VISIBLE, this.progressBar, this);
        ViewUtils.setVisibility(View.GONE, this.statusIcon);
    }

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void setMessage(UIMessage message) {
        super.setMessage(message);
        // Removing the previous bar first means each bind leaves one bar and findViewById returns
        // the new one.
        ViewUtils.removeFromParent(this.progressBar);
        RelativeLayout.inflate(getContext(), R.layout.xm_sdk_chat_progress_bar, this);
        this.progressBar = (ProgressBar) findViewById(R.id.xm_sdk_progress_chat_msg_sending);
        // Without an adapter the icon gets no click listener and the default drawable is kept.
        if (this.statusAdapter == null) {
            return;
        }
        // The listener reads getMessage() at tap time, so it reports whichever message is bound
        // then.
        this.statusIcon.setOnClickListener(new View.OnClickListener() { // from class: com.sankuai.xm.imui.common.view.message.StatusMsgSideView.1
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                StatusMsgSideView.this.statusAdapter.onMsgFailTipClick(StatusMsgSideView.this.statusIcon, StatusMsgSideView.this.getMessage());
            }
        });
        int progressBarResource = this.statusAdapter.getProgressBarResource(getMessage());
        // A resource id of 0 keeps the layout's drawable.
        if (progressBarResource != 0) {
            this.progressBar.setIndeterminateDrawable(AppCompatResources.getDrawable(getContext(), progressBarResource));
        }
    }

    public StatusMsgSideView(Context context) {
        this(context, null);
    }

    public StatusMsgSideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public StatusMsgSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.xm_sdk_msg_status_layout, this);
        this.statusIcon = (ImageView) findViewById(R.id.xm_sdk_img_chat_msg_send_failed);
        this.statusAdapter = SessionContext.getAdapter(this);
    }
}
