/*
 * Wraps a history-message callback, passing each failure and success straight through when the
 * wrapped callback is non-null, and fixes a numeric pull mode at construction for callers to read
 * through getMode.
 */
package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * 该类是HistoryMessageCallback的装饰类, 转发回调并记录拉取模式
 */
public class HistoryMessageCallbackDecorator implements HistoryController.HistoryMessageCallback {

    private int mode;
    private HistoryController.HistoryMessageCallback delegate;

    public HistoryMessageCallbackDecorator(HistoryController.HistoryMessageCallback delegate, boolean isForward, boolean isWifi) {
        this.delegate = delegate;

        // Wifi picks by direction (forward 4, backward 2); below, any non-wifi request becomes 3
        // whatever isForward is.
        mode = isForward ? 4 : 2;

        // 非wifi时使用单独的模式
        if(!isWifi){
            mode = 3;
        }

    }

    @Override
    public void onFailure(int code, String reason) {

        if(delegate != null){
            delegate.onFailure(code, reason);
        }
    }

    @Override
    public void onSuccess(SessionId sessionId, List<IMMessage> imMessageList, boolean hasMore) {
        if(delegate != null){
            delegate.onSuccess(sessionId, imMessageList, hasMore);
        }
    }

    public int getMode(){
        return mode;
    }

}
