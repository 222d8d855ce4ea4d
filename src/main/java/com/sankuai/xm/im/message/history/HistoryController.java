package com.sankuai.xm.im.message.history;

import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;

import java.util.List;

/**
 * History messages of a session, fetched page by page.
 */
public class HistoryController {

    /**
     * Answers one page of history: its messages and whether older ones remain, or why it failed.
     */
    public interface HistoryMessageCallback {
        void onSuccess(SessionId sessionId, List<IMMessage> imMessageList, boolean hasMore);

        void onFailure(int code, String reason);
    }
}
