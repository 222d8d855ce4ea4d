/*
 * Reads and writes the chat_msg_tag table of message special tags through IMExtraDBProxy, with
 * each public method wrapping its work in a Runnable passed to dbProxy.execute. Queries combine
 * SQLParam filters joined with AND. Some lookups only read: by sessions, channels or tags since a
 * time, skipping expired rows where tts is not later than now. Others go through queryTagsOrNull,
 * which deletes every row it returns, so those methods consume the tags. saveTags writes a batch
 * inside one transaction.
 */
package com.sankuai.xm.imextra.impl.sessionpresent.db;

import android.database.Cursor;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.im.cache.IMDBUtils;
import com.sankuai.xm.im.cache.SQLParam;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imextra.db.IMExtraDBProxy;
import com.sankuai.xm.log.MLog;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SessionMsgSpecialTagTableProxy {
    private static final String TAG = "SessionMsgSpecialTagTableProxy";
    private final IMExtraDBProxy dbProxy;

    public SessionMsgSpecialTagTableProxy(IMExtraDBProxy dbProxy) {
        this.dbProxy = dbProxy;
    }

    /**
     * 查询符合条件的记录并将其从表中删除
     *
     * @return 有记录但删除失败时返回null，否则返回查询结果
     */
    private List<DBSessionMsgSpecialTag> queryTagsOrNull(@NonNull final SQLParam... filters) {
        // The delete reuses the same filter string and arguments as the query, so it targets the
        // rows just read.
        final List<DBSessionMsgSpecialTag> ret = queryTags(filters);
        if (!CollectionUtils.isEmpty(ret)
                && dbProxy.getDatabase().delete("chat_msg_tag", IMDBUtils.joinNonEmpty(" AND ", filters), SQLParam.argsOf(filters)) <= 0) {
            // Null here means rows were found but none were deleted; a null from queryTags (no
            // rows) is also passed through as null.
            return null;
        }
        return ret;
    }

    private List<DBSessionMsgSpecialTag> queryTags(@NonNull final SQLParam... filters) {
        Cursor cursor = null;
        try {
            final String filter = IMDBUtils.joinNonEmpty(" AND ", filters);
            cursor = dbProxy.getDatabase().queryColumns("chat_msg_tag", null, filter, SQLParam.argsOf(filters), null, null, null);
            // No matching rows gives null rather than an empty list, so callers must handle null.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            final List<DBSessionMsgSpecialTag> ret = new LinkedList<>();
            while (cursor.moveToNext()) {
                final DBSessionMsgSpecialTag tag = TinyORM.getInstance().fromCursor(DBSessionMsgSpecialTag.class, cursor);
                ret.add(tag);
            }
            return ret;
        } finally {
            // Runs on every path, including early returns and exceptions from mapping a row.
            IOUtils.closeQuietly(cursor);
        }
    }

    /**
     * 根据sessionId获得某时之后打上tag且未过期的消息
     */
    public List<DBSessionMsgSpecialTag> getTagsBySessionsSince(final List<SessionId> sessions, final long timestamp) {
        // A null or empty session list returns null without touching the database.
        if (CollectionUtils.isEmpty(sessions)) {
            return null;
        }
        final ResultValue<List<DBSessionMsgSpecialTag>> ret = new ResultValue<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                final Set<String> sessionsStr = new HashSet<>(sessions.size());
                for (SessionId sessionId : sessions) {
                    // Null session ids are skipped, and the set drops sessions that map to the
                    // same key string.
                    if (sessionId == null) continue;
                    sessionsStr.add(sessionId.toKeyString());
                }
                SQLParam sessionFilter = SQLParam.createIn("chat", sessionsStr, true);
                SQLParam tsFilter = SQLParam.createCompare("sts", "" + timestamp, ">", false);
                // Rows must be tagged after the given time and not yet expired. For example, with
                // timestamp 1000 and now 5000, a row with sts 1200 and tts 6000 is returned, but
                // one with tts 4000 is not.
                SQLParam ttsFilter = SQLParam.createCompare("tts", "" + System.currentTimeMillis(), ">", false);
                ret.set(queryTags(sessionFilter, tsFilter, ttsFilter));
            }
        }, null);
        // This reads whatever the runnable stored, so the result depends on execute having run the
        // runnable before returning.
        return ret.get();
    }

    /**
     * 根据chatId和source 拉取消息 或者单纯根据chatId拉取
     *
     * @param chatIds 最好为单聊id、群id
     */
    public List<DBSessionMsgSpecialTag> getTagsByChatAndSource(final Set<String> chatIds, final int source) {
        if (CollectionUtils.isEmpty(chatIds)) {
            return null;
        }
        final ResultValue<List<DBSessionMsgSpecialTag>> ret = new ResultValue<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLParam chatFilter = SQLParam.createIn("chat", chatIds, true);
                // A source of -1 drops the source filter and matches every source for the given
                // chats; either branch deletes the rows it returns.
                if (source != -1) {
                    SQLParam sourceFilter = SQLParam.createEqual("source", source + "", false);
                    ret.set(queryTagsOrNull(chatFilter, sourceFilter));
                } else {
                    ret.set(queryTagsOrNull(chatFilter));
                }
            }
        }, null);
        return ret.get();
    }

    public List<DBSessionMsgSpecialTag> getTagsByMsgUuids(final Set<String> msgUuids) {
        if (CollectionUtils.isEmpty(msgUuids)) {
            return null;
        }
        final ResultValue<List<DBSessionMsgSpecialTag>> ret = new ResultValue<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                final SQLParam filter = SQLParam.createIn("msgUuid", msgUuids, true);
                // Only rows with source 0 are matched, and they are deleted once read.
                final SQLParam sourceFilter = SQLParam.createEqual("source", "0", false);
                ret.set(queryTagsOrNull(filter, sourceFilter));
            }
        }, null);
        return ret.get();
    }

    public List<DBSessionMsgSpecialTag> getTagsByChannelsSince(final List<Short> channels, final long sinceTs) {
        final ResultValue<List<DBSessionMsgSpecialTag>> ret = new ResultValue<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLParam channelFilter = null;
                // A null or empty channel list leaves channelFilter null, and it is passed to
                // queryTags next to the time filters.
                if (!CollectionUtils.isEmpty(channels)) {
                    final Set<String> channelStr = new HashSet<>(channels.size());
                    for (Short channel : channels) {
                        // Each Short is unboxed here, so a null element in channels throws a
                        // NullPointerException.
                        channelStr.add("" + (int) channel);
                    }
                    channelFilter = SQLParam.createIn("channel", channelStr, false);
                }
                SQLParam tsFilter = SQLParam.createCompare("sts", "" + sinceTs, ">", false);
                SQLParam ttsFilter = SQLParam.createCompare("tts", "" + System.currentTimeMillis(), ">", false);
                ret.set(queryTags(channelFilter, tsFilter, ttsFilter));
            }
        }, null);
        return ret.get();
    }

    public List<DBSessionMsgSpecialTag> getTagsByTagsSince(final Set<String> tags, final long sinceTs) {
        final ResultValue<List<DBSessionMsgSpecialTag>> ret = new ResultValue<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLParam tagFilter = null;
                if (!CollectionUtils.isEmpty(tags)) {
                    // As with channels, a null or empty tag set leaves tagFilter null.
                    tagFilter = SQLParam.createIn("tag", tags, true);
                }
                SQLParam tsFilter = SQLParam.createCompare("sts", "" + sinceTs, ">", false);
                SQLParam ttsFilter = SQLParam.createCompare("tts", "" + System.currentTimeMillis(), ">", false);
                ret.set(queryTags(tagFilter, tsFilter, ttsFilter));
            }
        }, null);
        return ret.get();
    }


    /**
     * 取出并删除某会话中某时及之前打上tag的消息
     */
    public List<DBSessionMsgSpecialTag> getTagsByChatUpTo(final String chatId, final long stss) {
        final ResultValue<List<DBSessionMsgSpecialTag>> ret = new ResultValue<>();
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLParam chatFilter = SQLParam.createEqual("chat", chatId, true);
                // Inclusive bound: with stss 2000, a row with sts 2000 is taken and removed, while
                // one with sts 2001 stays.
                SQLParam tsFilter = SQLParam.createCompare("sts", "" + stss, "<=", false);
                ret.set(queryTagsOrNull(chatFilter, tsFilter));
            }
        }, null);
        return ret.get();
    }

    /**
     * 在一个事务中批量写入
     */
    public void saveTags(final List<DBSessionMsgSpecialTag> tags) {
        // Nothing is done for a null or empty batch.
        if (CollectionUtils.isEmpty(tags)) return;
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                final DBDatabase db = dbProxy.getDatabase();
                try {
                    dbProxy.beginTransaction(db);
                    for (DBSessionMsgSpecialTag tag : tags) {
                        TinyORM.getInstance().insertOrReplace(db, tag);

                    }
                    // Reached only if every insert returns normally; endTransaction in finally
                    // always closes the transaction, even when an insert throws.
                    dbProxy.setTransactionSuccessful(db);
                } finally {
                    dbProxy.endTransaction(db);
                }
            }
        }, null);
    }

    public void clearTagsBefore(final long ts) {
        dbProxy.execute(new Runnable() {
            @Override
            public void run() {
                SQLParam ttsFilter = SQLParam.createCompare("tts", "" + ts, "<=", false);
                // Rows whose expiry tts is at or before ts are read and then deleted; only the
                // count is used, for logging.
                List<DBSessionMsgSpecialTag> ret = queryTagsOrNull(ttsFilter);
                MLog.info(TAG, "clear before %d, deleted %d", ts, CollectionUtils.size(ret));
            }
        }, null);
    }
}
