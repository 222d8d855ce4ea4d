package com.sankuai.xm.imextra.impl.sessionpresent;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.imextra.service.chatpresent.SessionMsgSpecialTag;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Session tags of the signed-in account: each message the IM client receives is offered to the
 * registered parsers, and a tag one of them returns marks the message's session, for the session
 * list to show and filter by. Tags are kept for the life of the process, per account.
 */
public class SessionPresentServiceImpl extends AbstractService implements SessionPresentService {
    private final List<Parser> parsers = new CopyOnWriteArrayList<>();
    private final Map<Short, List<Listener>> listeners = new ConcurrentHashMap<>();
    /** Per account uid: each session's key with its tags. */
    private final Map<Long, Map<String, List<SessionMsgSpecialTag<SessionId>>>> tags = new ConcurrentHashMap<>();

    private final IMClient.ReceiveMessageListener receiver = new IMClient.ReceiveMessageListener() {
        @Override
        public void onReceived(List<IMMessage> messages, boolean isOffline) {
            onMessages(messages);
        }
    };

    @Override
    public int init() {
        IMClient.getInstance().registerReceiveMessageListener((short) -1, receiver);
        return 0;
    }

    @Override
    public void release() {
        IMClient.getInstance().unregisterReceiveMessageListener((short) -1, receiver);
    }

    private void onMessages(List<IMMessage> messages) {
        if (messages == null || parsers.isEmpty()) {
            return;
        }
        Map<String, List<SessionMsgSpecialTag<SessionId>>> added = new HashMap<>();
        Map<String, List<SessionMsgSpecialTag<SessionId>>> own = tagsOf(0);
        for (IMMessage message : messages) {
            for (Parser parser : parsers) {
                SessionMsgSpecialTag<SessionId> tag = parser.parseTag(message);
                if (tag == null || tag.getSession() == null) {
                    continue;
                }
                String key = tag.getSession().toKeyString();
                synchronized (own) {
                    List<SessionMsgSpecialTag<SessionId>> list = own.get(key);
                    if (list == null) {
                        list = new CopyOnWriteArrayList<>();
                        own.put(key, list);
                    }
                    list.add(tag);
                }
                List<SessionMsgSpecialTag<SessionId>> batch = added.get(key);
                if (batch == null) {
                    batch = new ArrayList<>();
                    added.put(key, batch);
                }
                batch.add(tag);
            }
        }
        if (!added.isEmpty()) {
            notifyAdded(added);
        }
    }

    /** Hands each channel's listeners (and those of every channel, -1) the added tags, by session. */
    private void notifyAdded(Map<String, List<SessionMsgSpecialTag<SessionId>>> added) {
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
            short channel = session.getSessionId().getChannel();
            Map<Session, List<SessionMsgSpecialTag<Session>>> map = byChannel.get(channel);
            if (map == null) {
                map = new HashMap<>();
                byChannel.put(channel, map);
            }
            map.put(session, sessionTags);
        }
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

    /** The tags of the account userId, or of the signed-in one where userId is 0. */
    private Map<String, List<SessionMsgSpecialTag<SessionId>>> tagsOf(long userId) {
        long uid = userId == 0 ? IMClient.getInstance().getUid() : userId;
        Map<String, List<SessionMsgSpecialTag<SessionId>>> map = tags.get(uid);
        if (map == null) {
            map = new ConcurrentHashMap<>();
            Map<String, List<SessionMsgSpecialTag<SessionId>>> old = tags.putIfAbsent(uid, map);
            if (old != null) {
                map = old;
            }
        }
        return map;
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
        Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> result = new HashMap<>();
        for (List<SessionMsgSpecialTag<SessionId>> list : tagsOf(userId).values()) {
            if (list.isEmpty()) {
                continue;
            }
            SessionId sessionId = list.get(0).getSession();
            if (channels == null || channels.contains(sessionId.getChannel())) {
                result.put(sessionId, new ArrayList<>(list));
            }
        }
        return result;
    }

    @Override
    public Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> queryTagsBySessions(long userId, List<SessionId> sessionIdList) {
        Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> result = new HashMap<>();
        if (sessionIdList == null) {
            return result;
        }
        Map<String, List<SessionMsgSpecialTag<SessionId>>> own = tagsOf(userId);
        for (SessionId sessionId : sessionIdList) {
            List<SessionMsgSpecialTag<SessionId>> list = sessionId == null ? null : own.get(sessionId.toKeyString());
            if (list != null && !list.isEmpty()) {
                result.put(sessionId, new ArrayList<>(list));
            }
        }
        return result;
    }

    @Override
    public List<SessionMsgSpecialTag<SessionId>> getSessionSpecialTags(@NonNull SessionId sessionId) {
        List<SessionMsgSpecialTag<SessionId>> list = tagsOf(0).get(sessionId.toKeyString());
        return list == null ? Collections.<SessionMsgSpecialTag<SessionId>>emptyList() : new ArrayList<>(list);
    }

    /** The sessions of channel type (every channel where -1) that carry any of the tags. */
    @Override
    public List<Session> querySessionsByTags(long uid, short type, Set<String> tagSet) {
        List<Session> result = new ArrayList<>();
        if (tagSet == null || tagSet.isEmpty()) {
            return result;
        }
        Map<String, List<SessionMsgSpecialTag<SessionId>>> own = tagsOf(uid);
        for (Session session : IMClient.getInstance().getAllSessionSync(type)) {
            List<SessionMsgSpecialTag<SessionId>> list = own.get(session.getSessionId().toKeyString());
            if (list == null) {
                continue;
            }
            for (SessionMsgSpecialTag<SessionId> tag : list) {
                if (tagSet.contains(tag.getTag())) {
                    result.add(session);
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void registerListener(short channel, Listener listener) {
        if (listener == null) {
            return;
        }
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
        List<Listener> list = listeners.get(channel);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void registerParser(Parser parser) {
        if (parser != null && !parsers.contains(parser)) {
            parsers.add(parser);
        }
    }

    @Override
    public void unregisterParser(Parser parser) {
        parsers.remove(parser);
    }
}
