/*
 * A side view that shows a message's status as a line of text, such as recall failure or read and
 * unread receipts, plus a progress bar for status 14. Text color, visibility and click handling
 * come from the ICommonStatusAdapter found through SessionContext when the view is built; without
 * one, the text is never updated. setMessage binds the message and rebuilds the progress bar.
 * After that, updateStatus and updateReceipt recompute the text from the bound message, not from
 * their argument.
 */
package com.sankuai.xm.imui.common.view.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.R;
import com.sankuai.xm.imui.common.util.ViewUtils;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.view.adapter.ICommonStatusAdapter;

/**
 * 显示文本式的消息状态view
 */
public class DefaultInnerMsgSideView extends AbstractMsgSideView {
    protected ProgressBar progressBar;
    private ICommonStatusAdapter statusAdapter;
    private TextView statusText;

    private void updateStatusText() {
        ICommonStatusAdapter adapter = this.statusAdapter;
        if (adapter != null && getContext() != null) {
            // Any visibility other than VISIBLE hides the text.
            if (adapter.getMsgStatusVisibility(getMessage()) != View.VISIBLE) {
                this.statusText.setVisibility(View.GONE);
                return;
            }
            // Cleared first so text from a previously bound message cannot survive into the final
            // emptiness check.
            this.statusText.setText((CharSequence) null);
            this.statusText.setTextColor(this.statusAdapter.getMsgStatusTextColor(getMessage()));
            // Branches are tried in order: status 16, then receipts when enabled and direction is
            // 2, then a raw receipt message; the first match decides the text.
            if (getMessage().getRawMsg().getMsgStatus() == 16) {
                this.statusText.setVisibility(View.VISIBLE);
                this.statusText.setText(R.string.xm_sdk_recall_fail);
                this.statusText.setEnabled(false);
            } else if (IMUIManager.isReceiptEnabled() && getMessage().getDirection() == 2) {
                // Visibility is not set directly here; the final line shows the view, since every
                // path in this branch sets a text.
                this.statusText.setEnabled(true);
                this.statusText.setOnClickListener(new View.OnClickListener() { // from class: com.sankuai.xm.imui.common.view.message.DefaultInnerMsgSideView.1
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        DefaultInnerMsgSideView.this.statusAdapter.onMsgStatusClick(DefaultInnerMsgSideView.this.statusText, DefaultInnerMsgSideView.this.getMessage());
                    }
                });
                if (getMessage().getRawMsg().getCategory() == 2) {
                    if (getMessage().getGroupReceiptState() == 1) {
                        this.statusText.setText(R.string.xm_sdk_msg_receipt_status_all_read);
                    } else if (getMessage().getGroupReceiptState() == 3) {
                        this.statusText.setText(R.string.xm_sdk_msg_receipt_status_part_read);
                    } else {
                        this.statusText.setText(R.string.xm_sdk_msg_receipt_status_all_unread);
                    }
                } else if (getMessage().getUnreadCount() <= 0) {
                    this.statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                } else {
                    this.statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                }
            } else if (getMessage().getRawMsg().isReceipt()) {
                this.statusText.setVisibility(View.VISIBLE);
                if (getMessage().getDirection() == 2) {
                    this.statusText.setEnabled(true);
                    this.statusText.setOnClickListener(new View.OnClickListener() { // from class: com.sankuai.xm.imui.common.view.message.DefaultInnerMsgSideView.2
                        @Override // android.view.View.OnClickListener
                        public void onClick(View view) {
                            DefaultInnerMsgSideView.this.statusAdapter.onMsgStatusClick(DefaultInnerMsgSideView.this.statusText, DefaultInnerMsgSideView.this.getMessage());
                        }
                    });
                    // For other categories no text is set, so the final line hides the text and
                    // this view.
                    if (MessageUtils.isIMPeerService(getMessage().getRawMsg().getCategory())) {
                        // A negative or a positive peer receipt state both show unread; only 0
                        // shows read.
                        if (getMessage().getPeerReceiptState() < 0) {
                            this.statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                        } else if (getMessage().getPeerReceiptState() == 0) {
                            this.statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                        } else {
                            this.statusText.setText(R.string.xm_sdk_msg_receipt_status_unread);
                        }
                    }
                } else {
                    // Disabling the text keeps a click listener left from an earlier message from
                    // receiving taps.
                    this.statusText.setEnabled(false);
                    if (getMessage().getRawMsg().getMsgStatus() == 17) {
                        this.statusText.setText(R.string.xm_sdk_msg_receipt_status_read);
                    } else {
                        // An empty text here makes the final line hide the text and this view.
                        this.statusText.setText("");
                    }
                }
            } else {
                this.statusText.setVisibility(View.GONE);
            }
            // Final visibility follows only the text: any non-empty text shows both the text and
            // this view, and empty text hides both, overriding the VISIBLE set in the branches
            // above.
            ViewUtils.setVisibility(!TextUtils.isEmpty(this.statusText.getText()) ? View.VISIBLE : View.GONE, this.statusText, this);
        }
    }

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateStatus(UIMessage message) {
        updateStatusText();
        // This must follow updateStatusText, because for status 14 the progress bar replaces the
        // text just computed; getMessage() is dereferenced, so setMessage must have run.
        if (getMessage().getRawMsg().getMsgStatus() != 14) {
            ViewUtils.setVisibility(View.GONE, this.progressBar);
        } else {
            ViewUtils.setVisibility(View.VISIBLE, this.progressBar, this);
            ViewUtils.setVisibility(View.GONE, this.statusText);
        }
    }

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void setMessage(UIMessage message) {
        super.setMessage(message);
        // The old bar is removed before a new one is inflated, so each bind leaves a single bar
        // and findViewById returns the fresh instance.
        ViewUtils.removeFromParent(this.progressBar);
        RelativeLayout.inflate(getContext(), R.layout.xm_sdk_chat_progress_bar, this);
        this.progressBar = (ProgressBar) findViewById(R.id.xm_sdk_progress_chat_msg_sending);
        ICommonStatusAdapter adapter = this.statusAdapter;
        if (adapter != null) {
            // A resource id of 0 keeps the layout's default indeterminate drawable.
            int progressBarResource = adapter.getProgressBarResource(getMessage());
            if (progressBarResource != 0) {
                this.progressBar.setIndeterminateDrawable(getResources().getDrawable(progressBarResource));
            }
        }
    }

    public DefaultInnerMsgSideView(Context context) {
        this(context, null);
    }

    public DefaultInnerMsgSideView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DefaultInnerMsgSideView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        RelativeLayout.inflate(context, R.layout.xm_sdk_msg_default_inner_side_layout, this);
        this.statusText = (TextView) findViewById(R.id.xm_sdk_status_text);
        // Looked up once here; it is not refreshed on later binds.
        this.statusAdapter = SessionContext.getAdapter(this);
    }

    @Override // com.sankuai.xm.imui.common.view.message.AbstractMsgSideView, com.sankuai.xm.imui.common.view.message.IMsgSideView
    public void updateReceipt(UIMessage message) {
        // Recomputes the text only; the progress bar is left as updateStatus set it.
        updateStatusText();
    }
}
