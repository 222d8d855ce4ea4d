// Stand-in for the IM UI kit's send-state listener (its listener module is not in the first commit): what a chat hears of its messages' sending.
package com.sankuai.xm.imui.session.listener;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;

public interface IMsgSendStateListener {
    void onProgress(MediaMessage message, double progress, double total);

    void onSuccess(IMMessage message);

    void onStatusChanged(IMMessage message, int status);

    void onFailure(IMMessage message, int errCode);
}
