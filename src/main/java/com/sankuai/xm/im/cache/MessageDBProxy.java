/*
 * Stores messages in one SQLite table keyed by owner account and message uuid, and derives
 * sessions from it. A session is the newest message by server time (sts) for each session_key,
 * unless a hidden_session row for that key has an equal or later sts. saveMessage serializes the
 * body with IMClient.encodeContent; every read goes through query, which rebuilds the message with
 * IMClient.decodeContent and fills in the columns. The read and write methods are synchronized on
 * the instance, so they run one at a time on this helper.
 */
package com.sankuai.xm.im.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.sankuai.xm.im.IMClient.DIRECTION_RECEIVE;
import static com.sankuai.xm.im.IMClient.DIRECTION_SEND;
import static com.sankuai.xm.im.IMClient.STATUS_READ;
import static com.sankuai.xm.im.IMClient.STATUS_UNREAD;

/**
 * The message table of the SDK's DB stack ({@link DBProxy}), once IMClient's own store:
 * messages of every account on this device; a session is the newest message of a chat, with
 * its count of unread received messages.
 */
public class MessageDBProxy extends SQLiteOpenHelper {
    private static final String TABLE = "message";
    private static final String HIDDEN = "hidden_session";

    public MessageDBProxy(Context context) {
        // Schema version 4; onUpgrade brings older files up to it.
        super(context, "xm_im.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key (owner, msg_uuid) lets one message be stored once per account, and it is the
        // conflict target that lets saveMessage replace an existing row.
        db.execSQL("CREATE TABLE " + TABLE + " (msg_uuid TEXT NOT NULL, owner INTEGER NOT NULL,"
                + " msg_id INTEGER, chat_id INTEGER, peer_uid INTEGER, from_uid INTEGER, to_uid INTEGER,"
                + " category INTEGER, channel INTEGER, peer_app_id INTEGER, from_app_id INTEGER,"
                + " msg_type INTEGER, msg_status INTEGER, cts INTEGER, sts INTEGER, from_name TEXT,"
                + " session_key TEXT, content BLOB, extension TEXT, receipt INTEGER, PRIMARY KEY (owner, msg_uuid))");
        // Serves the owner/session_key filter and the sts ordering of the per-chat queries and the
        // session subquery.
        db.execSQL("CREATE INDEX message_session ON " + TABLE + " (owner, session_key, sts)");
        createHiddenTable(db);
    }

    /** Chats taken off the session list, each up to the server time of its newest message then. */
    private static void createHiddenTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + HIDDEN + " (owner INTEGER NOT NULL, session_key TEXT NOT NULL,"
                + " sts INTEGER, PRIMARY KEY (owner, session_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step runs whenever the old version is below it, so a version 1 file gets all three
        // changes in order. A new step added here goes with a higher version in the constructor.
        if (oldVersion < 2) {
            createHiddenTable(db);
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN extension TEXT");
        }
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN receipt INTEGER");
        }
    }

    public synchronized void hideSession(long owner, String sessionKey, long sts) {
        // A chat stays hidden up to the later of its stamps.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sts FROM " + HIDDEN + " WHERE owner = ? AND session_key = ?",
                new String[]{String.valueOf(owner), sessionKey});
        try {
            // An equal or later stored stamp is kept: stored 500, new 400 or 500 keeps 500; new
            // 600 replaces the row with 600.
            if (cursor.moveToFirst() && cursor.getLong(0) >= sts) {
                return;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("owner", owner);
        values.put("session_key", sessionKey);
        values.put("sts", sts);
        // CONFLICT_REPLACE overwrites the row for the same (owner, session_key); the read above
        // and this write run inside one synchronized call on this helper.
        getWritableDatabase().insertWithOnConflict(HIDDEN, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized IMMessage queryMessageById(long owner, long msgId) {
        // No ordering is given, so if several rows share the msg_id, which one comes back is left
        // to SQLite.
        List<IMMessage> list = query("owner = ? AND msg_id = ?",
                new String[]{String.valueOf(owner), String.valueOf(msgId)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** The newest limit messages of the chat with sts in [start, end], oldest first. */
    public synchronized List<IMMessage> queryMessages(long owner, SessionId sessionId, long start, long end, int limit) {
        // Sorting newest first makes the limit keep the newest rows, and the reverse puts them
        // back oldest first. Example: rows with sts 1 to 10 in range and limit 3 give 8, 9, 10.
        List<IMMessage> list = query("owner = ? AND session_key = ? AND sts >= ? AND sts <= ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString(), String.valueOf(start), String.valueOf(end)},
                "sts DESC", String.valueOf(limit));
        Collections.reverse(list);
        return list;
    }

    /** The oldest limit messages of the chat from sts start on, oldest first. */
    public synchronized List<IMMessage> queryMessagesAfter(long owner, SessionId sessionId, long start, int limit) {
        // Ascending order makes the limit keep the oldest rows from start on, already oldest
        // first, so nothing is reversed.
        return query("owner = ? AND session_key = ? AND sts >= ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString(), String.valueOf(start)},
                "sts ASC", String.valueOf(limit));
    }

    public synchronized int deleteMessage(long owner, String msgUuid) {
        // Returns the number of rows deleted, 0 when no row has that uuid for that owner.
        return getWritableDatabase().delete(TABLE, "owner = ? AND msg_uuid = ?", new String[]{String.valueOf(owner), msgUuid});
    }

    public synchronized void deleteMessages(long owner, SessionId sessionId) {
        // Only message rows go; a hidden_session row for the chat stays.
        getWritableDatabase().delete(TABLE, "owner = ? AND session_key = ?", new String[]{String.valueOf(owner), sessionId.toKeyString()});
    }

    /**
     * Deletes the signed-in account's messages of the chat up to the server time maxSts
     * (Long.MAX_VALUE: all of them). The session listeners are not told here.
     */
    public synchronized void deleteMessages(SessionId sessionId, long maxSts, boolean notify) {
        // The owner is IMClient's current uid rather than a parameter, and the sts bound is
        // inclusive.
        getWritableDatabase().delete(TABLE, "owner = ? AND session_key = ? AND sts <= ?", new String[]{
                String.valueOf(IMClient.getInstance().getUid()), sessionId.toKeyString(), String.valueOf(maxSts)});
    }

    /** The highest message id of the chat, 0 for none. */
    public synchronized long queryMaxMsgId(long owner, String sessionKey) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT MAX(msg_id) FROM " + TABLE
                + " WHERE owner = ? AND session_key = ?", new String[]{String.valueOf(owner), sessionKey});
        try {
            // MAX over no rows yields one row holding NULL, which getLong reads as 0; that is
            // where 0 for an empty chat comes from.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Unread rows with sts at or before stamp become read; later unread rows stay unread.
     */
    public synchronized void markRead(long owner, SessionId sessionId, long stamp) {
        ContentValues values = new ContentValues();
        values.put("msg_status", STATUS_READ);
        getWritableDatabase().update(TABLE, values, "owner = ? AND session_key = ? AND msg_status = ? AND sts <= ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString(), String.valueOf(STATUS_UNREAD), String.valueOf(stamp)});
    }

    public static String sessionKey(IMMessage message) {
        // The same key is written to session_key by saveMessage and used by toSession to count
        // unread rows.
        return SessionId.fromMessage(message).toKeyString();
    }

    public synchronized void saveMessage(long owner, IMMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_uuid", message.getMsgUuid());
        values.put("owner", owner);
        values.put("msg_id", message.getMsgId());
        values.put("chat_id", message.getChatId());
        values.put("peer_uid", message.getPeerUid());
        values.put("from_uid", message.getFromUid());
        values.put("to_uid", message.getToUid());
        values.put("category", message.getCategory());
        values.put("channel", message.getChannel());
        values.put("peer_app_id", message.getPeerAppId());
        values.put("from_app_id", message.getFromAppId());
        values.put("msg_type", message.getMsgType());
        values.put("msg_status", message.getMsgStatus());
        values.put("cts", message.getCts());
        values.put("sts", message.getSts());
        values.put("from_name", message.getFromName());
        values.put("session_key", sessionKey(message));
        // The body is stored as a blob; query rebuilds it with IMClient.decodeContent using the
        // stored msg_type.
        values.put("content", IMClient.encodeContent(message));
        values.put("extension", message.getExtension());
        // Stored as 1 or 0; query reads true only for 1, so rows added before version 4 have NULL
        // there and read as false.
        values.put("receipt", message.isReceipt() ? 1 : 0);
        // Saving a message again overwrites every column of its (owner, msg_uuid) row, so a status
        // or id update is another saveMessage call.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized IMMessage queryMessage(long owner, String msgUuid) {
        List<IMMessage> list = query("owner = ? AND msg_uuid = ?",
                new String[]{String.valueOf(owner), msgUuid}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized IMMessage queryLast(long owner, SessionId sessionId) {
        // The newest row by sts; when several rows tie, SQLite picks which one comes first.
        List<IMMessage> list = query("owner = ? AND session_key = ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString()}, "sts DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public synchronized List<IMMessage> queryMessages(long owner, SessionId sessionId, int limit) {
        // The same newest-first-then-reverse approach as the ranged queryMessages, without time
        // bounds.
        List<IMMessage> list = query("owner = ? AND session_key = ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString()}, "sts DESC", String.valueOf(limit));
        Collections.reverse(list);
        return list;
    }

    /** The chat's received messages not read yet. */
    public synchronized List<IMMessage> queryUnread(long owner, SessionId sessionId) {
        // No order or limit is given: every matching row is returned, in the order SQLite yields
        // them.
        return query("owner = ? AND session_key = ? AND msg_status = ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString(), String.valueOf(STATUS_UNREAD)}, null, null);
    }

    /**
     * Unlike the stamped overload, every unread message of the chat becomes read, whatever its
     * sts.
     */
    public synchronized void markRead(long owner, SessionId sessionId) {
        ContentValues values = new ContentValues();
        values.put("msg_status", STATUS_READ);
        getWritableDatabase().update(TABLE, values, "owner = ? AND session_key = ? AND msg_status = ?",
                new String[]{String.valueOf(owner), sessionId.toKeyString(), String.valueOf(STATUS_UNREAD)});
    }

    public synchronized int countUnread(long owner, String sessionKey) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE
                        + " WHERE owner = ? AND session_key = ? AND msg_status = ?",
                new String[]{String.valueOf(owner), sessionKey, String.valueOf(STATUS_UNREAD)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized Session toSession(long owner, IMMessage last) {
        Session session = new Session();
        session.setMessage(last);
        // The unread count uses the session key of the message itself, one extra COUNT query per
        // session built.
        session.setUnRead(countUnread(owner, sessionKey(last)));
        return session;
    }

    public synchronized List<Session> querySessions(long owner, short channel) {
        // Keeps each chat's rows whose sts equals the chat's maximum, then drops chats whose
        // hidden stamp is at or after that sts. Example: hidden at 500 with the newest message at
        // 500 stays hidden; a new message at 600 brings the chat back.
        String selection = "owner = ? AND sts = (SELECT MAX(m.sts) FROM " + TABLE
                + " m WHERE m.owner = " + TABLE + ".owner AND m.session_key = " + TABLE + ".session_key)"
                + " AND NOT EXISTS (SELECT 1 FROM " + HIDDEN + " h WHERE h.owner = " + TABLE + ".owner"
                + " AND h.session_key = " + TABLE + ".session_key AND h.sts >= " + TABLE + ".sts)";
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(owner));
        // A channel of -1 means no channel filter.
        if (channel != -1) {
            selection += " AND channel = ?";
            args.add(String.valueOf(channel));
        }
        List<Session> sessions = new ArrayList<>();
        // Several rows of a chat can share the maximum sts; the set keeps the first one per
        // session_key, so each chat gives one session, newest chats first.
        Set<String> seen = new HashSet<>();
        for (IMMessage message : query(selection, args.toArray(new String[0]), "sts DESC", null)) {
            if (seen.add(sessionKey(message))) {
                sessions.add(toSession(owner, message));
            }
        }
        return sessions;
    }

    private List<IMMessage> query(String selection, String[] args, String orderBy, String limit) {
        List<IMMessage> list = new ArrayList<>();
        // A null column list selects every column, which the setters below read by name.
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                IMMessage message = IMClient.decodeContent(cursor.getInt(cursor.getColumnIndexOrThrow("msg_type")),
                        cursor.getBlob(cursor.getColumnIndexOrThrow("content")));
                message.setMsgUuid(cursor.getString(cursor.getColumnIndexOrThrow("msg_uuid")));
                message.setMsgId(cursor.getLong(cursor.getColumnIndexOrThrow("msg_id")));
                message.setChatId(cursor.getLong(cursor.getColumnIndexOrThrow("chat_id")));
                message.setPeerUid(cursor.getLong(cursor.getColumnIndexOrThrow("peer_uid")));
                message.setFromUid(cursor.getLong(cursor.getColumnIndexOrThrow("from_uid")));
                message.setToUid(cursor.getLong(cursor.getColumnIndexOrThrow("to_uid")));
                message.setCategory(cursor.getInt(cursor.getColumnIndexOrThrow("category")));
                message.setChannel(cursor.getShort(cursor.getColumnIndexOrThrow("channel")));
                message.setPeerAppId(cursor.getShort(cursor.getColumnIndexOrThrow("peer_app_id")));
                message.setFromAppId(cursor.getShort(cursor.getColumnIndexOrThrow("from_app_id")));
                message.setMsgStatus(cursor.getInt(cursor.getColumnIndexOrThrow("msg_status")));
                message.setCts(cursor.getLong(cursor.getColumnIndexOrThrow("cts")));
                message.setSts(cursor.getLong(cursor.getColumnIndexOrThrow("sts")));
                message.setFromName(cursor.getString(cursor.getColumnIndexOrThrow("from_name")));
                message.setExtension(cursor.getString(cursor.getColumnIndexOrThrow("extension")));
                message.setReceipt(cursor.getInt(cursor.getColumnIndexOrThrow("receipt")) == 1);
                // Direction is not stored: a row sent from the owner account reads as
                // DIRECTION_SEND, and every other row as DIRECTION_RECEIVE.
                message.setDirection(message.getFromUid() == cursor.getLong(cursor.getColumnIndexOrThrow("owner"))
                        ? DIRECTION_SEND : DIRECTION_RECEIVE);
                list.add(message);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
