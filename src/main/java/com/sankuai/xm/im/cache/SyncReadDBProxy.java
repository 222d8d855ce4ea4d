package com.sankuai.xm.im.cache;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.bean.DBSyncRead;

import java.util.List;

/**
 * The read state the IM server keeps for the signed-in account's chats, applied to their stored
 * messages.
 */
public class SyncReadDBProxy {
    private final MessageDBProxy messages;

    SyncReadDBProxy(MessageDBProxy messages) {
        this.messages = messages;
    }

    /** Marks each chat's unread messages up to its read stamp as read. */
    public void updateSyncReads(List<DBSyncRead> syncReads) {
        if (syncReads == null) {
            return;
        }
        long owner = IMClient.getInstance().getUid();
        for (DBSyncRead syncRead : syncReads) {
            messages.markRead(owner, syncRead.getSessionId(), syncRead.getReadStamp());
        }
    }
}
