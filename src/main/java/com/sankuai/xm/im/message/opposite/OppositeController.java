package com.sankuai.xm.im.message.opposite;

import java.util.List;

/**
 * Read receipts of one-to-one chats.
 */
public class OppositeController {

    /** The receipt config changed, or these sent messages are now unread or read by the peer. */
    public interface OnOppositeChangeListener {
        void onOppositeConfigChanged();

        void onOppositeChanged(List<Long> unreadMsgIds, List<Long> readMsgIds);
    }
}
