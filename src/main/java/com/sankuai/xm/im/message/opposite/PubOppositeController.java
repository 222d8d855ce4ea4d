package com.sankuai.xm.im.message.opposite;

import com.sankuai.xm.im.session.SessionId;

/**
 * Read receipts of public-account chats.
 */
public class PubOppositeController {

    /** The receipt config changed, or the peer read a session's messages from one id to another. */
    public interface PubOppositeChangeListener {
        void onOppositeConfigChanged();

        void onOppositeChanged(SessionId sessionId, long fromMsgId, long toMsgId);
    }
}
