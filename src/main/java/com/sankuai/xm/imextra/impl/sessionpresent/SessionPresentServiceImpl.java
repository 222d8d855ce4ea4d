/*
 * Turns incoming IM messages into stored session tags and serves them back. The receive listener
 * that init registers sends each batch through every registered parser. Each tag found becomes a
 * row in the signed-in account's tag table, and is then handed to the listeners of the session's
 * channel and to those of channel -1. The query methods read the tag table of a given account,
 * where 0 means the signed-in one, and match rows to live sessions by SessionId.toKeyString, which
 * is the join key throughout.
 */
package com.sankuai.xm.imextra.impl.sessionpresent;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imextra.db.IMExtraDBProxy;
import com.sankuai.xm.imextra.impl.sessionpresent.db.DBSessionMsgSpecialTag;
import com.sankuai.xm.imextra.impl.sessionpresent.db.SessionMsgSpecialTagTableProxy;
import com.sankuai.xm.imextra.service.chatpresent.SessionMsgSpecialTag;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session tags of the signed-in account: each message the IM client receives is offered to the
 * registered parsers, and a tag one of them returns marks the message's session, for the session
 * list to show and filter by. Tags are kept in the account's tag table (SessionMsgSpecialTagTableProxy).
 */
public class SessionPresentServiceImpl extends AbstractService implements SessionPresentService {
    /**
     * Copy-on-write, so registering or removing a parser during a batch does not disturb the loop
     * in onMessages.
     */
    private final List<Parser> parsers = new CopyOnWriteArrayList<>();
    /**
     * Listeners by channel, with -1 as the slot for listeners of every channel; each list is
     * copy-on-write.
     */
    private final Map<Short, List<Listener>> listeners = new ConcurrentHashMap<>();
    /** Per account uid: its tag table. */
    private final Map<Long, SessionMsgSpecialTagTableProxy> tables = new HashMap<>();

    /**
     * Online and offline batches are forwarded alike; isOffline is not consulted.
     */
    private final IMClient.ReceiveMessageListener receiver = new IMClient.ReceiveMessageListener() {
        @Override
        public void onReceived(List<IMMessage> messages, boolean isOffline) {
            onMessages(messages);
        }
    };

    @Override
    public int init() {
        // Registering on channel -1 brings in messages of every channel; release must remove this
        // same receiver instance.
        IMClient.getInstance().registerReceiveMessageListener((short) -1, receiver);
        return 0;
    }

    @Override
    public void release() {
        IMClient.getInstance().unregisterReceiveMessageListener((short) -1, receiver);
    }

    /**
     * Every parser sees every message, so one message can yield several tags and rows, and a tag
     * without a session is dropped. Example: two messages and two parsers that each tag the same
     * session give four rows and one map entry holding four tags.
     */
    private void onMessages(List<IMMessage> messages) {
        if (messages == null || parsers.isEmpty()) {
            return;
        }
        Map<String, List<SessionMsgSpecialTag<SessionId>>> added = new HashMap<>();
        List<DBSessionMsgSpecialTag> rows = new ArrayList<>();
        for (IMMessage message : messages) {
            for (Parser parser : parsers) {
                SessionMsgSpecialTag<SessionId> tag = parser.parseTag(message);
                if (tag == null || tag.getSession() == null) {
                    continue;
                }
                String key = tag.getSession().toKeyString();
                DBSessionMsgSpecialTag row = new DBSessionMsgSpecialTag();
                row.setChat(key);
                row.setMsgUuid(message.getMsgUuid());
                row.setTag(tag.getTag());
                row.setChannel(tag.getSession().getChannel());
                // The row takes the message's server time, not the time the tag was parsed.
                row.setSts(message.getSts());
                // a parser's tag carries no expiry: it stays
                row.setTts(Long.MAX_VALUE);
                rows.add(row);
                List<SessionMsgSpecialTag<SessionId>> batch = added.get(key);
                if (batch == null) {
                    batch = new ArrayList<>();
                    added.put(key, batch);
                }
                batch.add(tag);
            }
        }
        // Nothing is stored or announced unless some parser returned a tag; rows go to the table
        // of the uid signed in at this moment.
        if (!added.isEmpty()) {
            tableOf(0).saveTags(rows);
            notifyAdded(added);
        }
    }

    /** Hands each channel's listeners (and those of every channel, -1) the added tags, by session. */
    private void notifyAdded(Map<String, List<SessionMsgSpecialTag<SessionId>>> added) {
        // Live sessions of all channels are looked up; a tag whose key has no live session is
        // stored but not announced.
        Map<String, Session> sessions = sessionsByKey((short) -1);
        Map<Short, Map<Session, List<SessionMsgSpecialTag<Session>>>> byChannel = new HashMap<>();
        for (Map.Entry<String, List<SessionMsgSpecialTag<SessionId>>> entry : added.entrySet()) {
            Session session = sessions.get(entry.getKey());
            if (session == null) {
                continue;
            }
            List<SessionMsgSpecialTag<Session>> sessionTags = new ArrayList<>();
            for (SessionMsgSpecialTag<SessionId> tag : entry.getValue()) {
                sessionTags.add(new SessionMsgSpecialTag<>(session, tag.getTag()));
            }
            // The channel comes from the live session, not from the tag's SessionId.
            short channel = session.getSessionId().getChannel();
            Map<Session, List<SessionMsgSpecialTag<Session>>> map = byChannel.get(channel);
            if (map == null) {
                map = new HashMap<>();
                byChannel.put(channel, map);
            }
            // Keys in added are unique and each maps to at most one live session, so every session
            // is put once.
            map.put(session, sessionTags);
        }
        // A listener registered both under a channel and under -1 appears in hearers twice and is
        // called twice for that channel.
        for (Map.Entry<Short, Map<Session, List<SessionMsgSpecialTag<Session>>>> entry : byChannel.entrySet()) {
            List<Listener> hearers = new ArrayList<>();
            List<Listener> forChannel = listeners.get(entry.getKey());
            if (forChannel != null) {
                hearers.addAll(forChannel);
            }
            List<Listener> forAll = listeners.get((short) -1);
            if (forAll != null) {
                hearers.addAll(forAll);
            }
            for (Listener listener : hearers) {
                listener.onTagsAdded(entry.getValue());
            }
        }
    }

    /** The tag table of the account userId, or of the signed-in one where userId is 0. */
    private SessionMsgSpecialTagTableProxy tableOf(long userId) {
        // The uid is resolved on every call, so after an account switch 0 reaches the new
        // account's table.
        long uid = userId == 0 ? IMClient.getInstance().getUid() : userId;
        // tables is a plain HashMap, so lookup and creation happen under its lock; each uid gets
        // one proxy, which is kept from then on.
        synchronized (tables) {
            SessionMsgSpecialTagTableProxy table = tables.get(uid);
            if (table == null) {
                table = new SessionMsgSpecialTagTableProxy(new IMExtraDBProxy(EnvContext.getInstance().getContext(), uid));
                tables.put(uid, table);
            }
            return table;
        }
    }

    /** The stored tags by session key, each with the session id that ids holds under that key (else parsed from it). */
    private static Map<String, List<SessionMsgSpecialTag<SessionId>>> byKey(List<DBSessionMsgSpecialTag> rows, Map<String, SessionId> ids) {
        Map<String, List<SessionMsgSpecialTag<SessionId>>> result = new HashMap<>();
        if (rows == null) {
            return result;
        }
        for (DBSessionMsgSpecialTag row : rows) {
            // The session id from ids is preferred; only keys absent from ids are parsed back into
            // a SessionId.
            SessionId sessionId = ids.get(row.getChat());
            List<SessionMsgSpecialTag<SessionId>> list = result.get(row.getChat());
            if (list == null) {
                list = new ArrayList<>();
                result.put(row.getChat(), list);
            }
            list.add(new SessionMsgSpecialTag<>(sessionId != null ? sessionId : SessionId.parse(row.getChat()), row.getTag()));
        }
        return result;
    }

    /**
     * Keys each list by the session of its first tag; byKey never creates an empty list, so get(0)
     * cannot fail.
     */
    private static Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> bySession(Map<String, List<SessionMsgSpecialTag<SessionId>>> byKey) {
        Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> result = new HashMap<>();
        for (List<SessionMsgSpecialTag<SessionId>> list : byKey.values()) {
            result.put(list.get(0).getSession(), list);
        }
        return result;
    }

    private static Map<String, Session> sessionsByKey(short channel) {
        Map<String, Session> sessions = new HashMap<>();
        for (Session session : IMClient.getInstance().getAllSessionSync(channel)) {
            sessions.put(session.getSessionId().toKeyString(), session);
        }
        return sessions;
    }

    @Override
    public Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> queryTagsByTypes(long userId, List<Short> channels) {
        // Every live session's id is offered as the preferred id for its key; the channel
        // filtering is done by the table query.
        Map<String, SessionId> ids = new HashMap<>();
        for (Map.Entry<String, Session> entry : sessionsByKey((short) -1).entrySet()) {
            ids.put(entry.getKey(), entry.getValue().getSessionId());
        }
        return bySession(byKey(tableOf(userId).getTagsByChannelsSince(channels, 0), ids));
    }

    @Override
    public Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> queryTagsBySessions(long userId, List<SessionId> sessionIdList) {
        // Only the ids the caller passed are preferred; null entries are skipped here, but the
        // whole list is still passed to the table.
        Map<String, SessionId> ids = new HashMap<>();
        if (sessionIdList != null) {
            for (SessionId sessionId : sessionIdList) {
                if (sessionId != null) {
                    ids.put(sessionId.toKeyString(), sessionId);
                }
            }
        }
        return bySession(byKey(tableOf(userId).getTagsBySessionsSince(sessionIdList, 0), ids));
    }

    @Override
    public List<SessionMsgSpecialTag<SessionId>> getSessionSpecialTags(@NonNull SessionId sessionId) {
        // Reads the signed-in account's table and returns an empty list, never null, when the
        // session has no tag.
        List<SessionMsgSpecialTag<SessionId>> list = byKey(tableOf(0).getTagsBySessionsSince(Collections.singletonList(sessionId), 0),
                Collections.singletonMap(sessionId.toKeyString(), sessionId)).get(sessionId.toKeyString());
        return list == null ? Collections.<SessionMsgSpecialTag<SessionId>>emptyList() : list;
    }

    /** The sessions of channel type (every channel where -1) that carry any of the tags. */
    @Override
    public List<Session> querySessionsByTags(long uid, short type, Set<String> tagSet) {
        // A null or empty tag set returns an empty list without reading the table.
        List<Session> result = new ArrayList<>();
        if (tagSet == null || tagSet.isEmpty()) {
            return result;
        }
        Set<String> tagged = new HashSet<>();
        List<DBSessionMsgSpecialTag> rows = tableOf(uid).getTagsByTagsSince(tagSet, 0);
        if (rows != null) {
            for (DBSessionMsgSpecialTag row : rows) {
                tagged.add(row.getChat());
            }
        }
        // Sessions come from the IM client's list for type, in that order, so a tagged key with no
        // live session is left out.
        for (Session session : IMClient.getInstance().getAllSessionSync(type)) {
            if (tagged.contains(session.getSessionId().toKeyString())) {
                result.add(session);
            }
        }
        return result;
    }

    @Override
    public void registerListener(short channel, Listener listener) {
        if (listener == null) {
            return;
        }
        // Duplicates are only checked within one channel, so one listener can sit under several
        // channels.
        List<Listener> list = listeners.get(channel);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(channel, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    @Override
    public void unregisterListener(short channel, Listener listener) {
        // Removes only from the given channel; the same listener registered under -1 stays there.
        List<Listener> list = listeners.get(channel);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void registerParser(Parser parser) {
        // A null parser is ignored, and a parser already present is not added twice.
        if (parser != null && !parsers.contains(parser)) {
            parsers.add(parser);
        }
    }

    @Override
    public void unregisterParser(Parser parser) {
        // The loop over the current message runs over a snapshot, so the removal takes effect from
        // the next message on.
        parsers.remove(parser);
    }
}
