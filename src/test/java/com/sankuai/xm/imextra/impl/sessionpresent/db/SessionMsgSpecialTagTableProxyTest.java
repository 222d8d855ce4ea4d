package com.sankuai.xm.imextra.impl.sessionpresent.db;

import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imextra.db.IMExtraDBProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The tag table's rules: expired tags are not read and are cleared, a read by chat takes the tags
 * out of the table, and the filters' values (a quote in a chat key) reach the database as parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionMsgSpecialTagTableProxyTest {

    private static DBSessionMsgSpecialTag tag(String chat, String tag, long tts) {
        DBSessionMsgSpecialTag row = new DBSessionMsgSpecialTag();
        row.setChat(chat);
        row.setMsgUuid(chat + tag);
        row.setTag(tag);
        row.setChannel((short) 1001);
        row.setSts(5);
        row.setTts(tts);
        return row;
    }

    @Test
    public void expiredTagsAreSkippedAndAReadByChatTakesTagsOut() {
        SessionMsgSpecialTagTableProxy table = new SessionMsgSpecialTagTableProxy(new IMExtraDBProxy(RuntimeEnvironment.getApplication(), 7));
        SessionId session = SessionId.create(1, 2, 1, (short) 0, (short) 1001, "");
        table.saveTags(Arrays.asList(tag(session.toKeyString(), "atMe", Long.MAX_VALUE),
                tag(session.toKeyString(), "old", 1), tag("o'clock", "top", Long.MAX_VALUE)));

        List<DBSessionMsgSpecialTag> live = table.getTagsBySessionsSince(Collections.singletonList(session), 0);
        assertEquals(1, live.size());
        assertEquals("atMe", live.get(0).getTag());

        assertEquals("top", table.getTagsByChatAndSource(Collections.singleton("o'clock"), 0).get(0).getTag());
        assertNull(table.getTagsByChatAndSource(Collections.singleton("o'clock"), -1));

        // Clearing drops the expired tag, which a read up to a time (no expiry filter) would give.
        table.clearTagsBefore(System.currentTimeMillis());
        List<DBSessionMsgSpecialTag> upTo = table.getTagsByChatUpTo(session.toKeyString(), 5);
        assertEquals(1, upTo.size());
        assertEquals("atMe", upTo.get(0).getTag());
    }
}
