/*
 * Saves two unread messages of one chat with send stamps 100 and 200. It then hands
 * ServerReadCallback a single read record for that chat with stamp 150 and reads both messages
 * back from the store.
 */
package com.sankuai.xm.im.message.syncread;

import android.app.Application;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.MessageDBProxy;
import com.sankuai.xm.im.cache.bean.DBSyncRead;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The server's read state reaches the store: a chat's unread messages up to the read stamp become
 * read, and a later one stays unread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerReadCallbackTest {

    /**
     * Every message built here shares chat 42, category 1 and channel 1001, so one SessionId
     * covers them all; only uuid and send stamp vary.
     */
    private static TextMessage unread(String uuid, long sts) {
        TextMessage message = new TextMessage("read elsewhere");
        message.setMsgUuid(uuid);
        message.setChatId(42);
        message.setCategory(1);
        message.setChannel((short) 1001);
        message.setSts(sts);
        message.setMsgStatus(IMClient.STATUS_UNREAD);
        return message;
    }

    @Test
    public void theServersReadStampMarksTheStoredMessagesUpToIt() {
        IMClient.getInstance().init(RuntimeEnvironment.getApplication(), (short) 4);
        MessageDBProxy db = IMClient.getInstance().getDBProxy().getMessageDBProxy();
        long owner = IMClient.getInstance().getUid();
        TextMessage read = unread("sync-read-1", 100);
        db.saveMessage(owner, read);
        db.saveMessage(owner, unread("sync-read-2", 200));

        // The stamp 150 falls between the two send stamps: the message at 100 is at or below it
        // and turns read, while the one at 200 is above it and stays unread.
        new ServerReadCallback(new DBSyncServerReadTask())
                .onSuccess(Collections.singletonList(new DBSyncRead(SessionId.fromMessage(read), 150)));
        assertEquals(IMClient.STATUS_READ, db.queryMessage(owner, "sync-read-1").getMsgStatus());
        assertEquals(IMClient.STATUS_UNREAD, db.queryMessage(owner, "sync-read-2").getMsgStatus());
    }
}
