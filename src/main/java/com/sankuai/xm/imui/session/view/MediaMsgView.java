/*
 * Base view for media messages that turns file-transfer updates into message state, progress and
 * side-view refreshes. updateFileStatus adjusts the percent for some statuses, stores the status
 * on the current message, then passes the percent through setProgress. Subclasses may override
 * either method but must call through, as @CallSuper marks. Both methods read currentMessage, so a
 * message must be bound before they are called.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.CallSuper;
import androidx.annotation.IntRange;

import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.imui.common.util.IMUILog;
import com.sankuai.xm.imui.common.view.message.AbstractMsgSideView;
import com.sankuai.xm.imui.common.view.message.IMsgSideView;
import com.sankuai.xm.imui.session.view.adapter.IExtraAdapter;

public abstract class MediaMsgView<M extends MediaMessage, CA extends IExtraAdapter<M>> extends BaseCommonView<M, CA> {

    public MediaMsgView(Context context) {
        this(context, null);
    }

    public MediaMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @CallSuper
    public void updateFileStatus(String aid, int status, @IntRange(from = 0, to = 100) int percent) {
        // Statuses 3 and 8 force progress to 100, and 4 and 7 force it to 0, whatever percent was
        // passed; only these four statuses are logged.
        boolean needLog = false;
        switch (status) {
            case 3:
            case 8:
                needLog = true;
                percent = 100;
                break;
            case 4:
            case 7:
                needLog = true;
                percent = 0;
                break;
            default:
                break;
        }

        if (needLog) {
            IMUILog.info("MediaMsgView::updateFileStatus fileStatus:%s, type:%s, uuid:%s, url:%s",
                    status, currentMessage.getMessage().getMsgType(), currentMessage.getUuid(), aid);
        }

        // Only statuses 2 and 4 change the message state, to 3 and 4 respectively; any other
        // status leaves it as it was.
        if (status == 2) {
            setMsgState(3);
        } else if (status == 4) {
            setMsgState(4);
        }

        // The status is stored before setProgress runs, so an override already sees the new file
        // status.
        currentMessage.getMessage().setFileStatus(status);
        setProgress(percent);
        // Side views derived from AbstractMsgSideView get dispatchUpdate with code 2; any other
        // side view only refreshes its avatar.
        for (IMsgSideView m : sideViews) {
            if (m instanceof AbstractMsgSideView) {
                ((AbstractMsgSideView) m).dispatchUpdate(currentMessage, 2);
            } else {
                m.updateAvatar(currentMessage);
            }
        }
    }

    @CallSuper
    public void setProgress(@IntRange(from = 0, to = 100) int percent) {
        currentMessage.setProgress(percent);
    }

}
