/*
 * Keeps pending @-me entries in memory, in lists grouped under a "gid_channel" key, and mirrors
 * each change into the account database so that init can rebuild the lists later. Incoming
 * messages go through addAtMessages. It filters them with mentions, stores each one that passes
 * through addAtMeInfo (cache first, then an asynchronous database write), and then hands the whole
 * batch to the category's listeners. clearAtMe and setLastAtMsgUuid drop entries from the map and
 * delete the matching rows. getAtMeInfos answers with a copy of a session's list.
 */
package com.sankuai.xm.ui.service.internal.impl;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.group.GroupConst;
import com.sankuai.xm.group.db.AtMeInfoDBProxy;
import com.sankuai.xm.group.db.PersonalDBProxy;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.imui.controller.group.OnReceiveAtMeMsgListener;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;
import com.sankuai.xm.ui.service.GroupAtService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group @-messages of the account: a group message whose extension names the account's uid
 * under "at" or "xm_at" (an array of uids) is an @-me message; they are kept per group and channel
 * (and in the account's database, table at_me_info) until the chat clears them or scrolls to one,
 * and the category's listeners hear each new one.
 */
public class GroupAtServiceImpl extends AbstractService implements GroupAtService {
    /**
     * Listeners per message category. Each list is copy-on-write, so addAtMessages can iterate it
     * while others register or unregister.
     */
    private final Map<Short, List<OnReceiveAtMeMsgListener>> listeners = new ConcurrentHashMap<>();
    /**
     * Pending entries per session, keyed by keyOf. The lists are created by infosOf and are
     * copy-on-write, so readers iterate a snapshot.
     */
    private final Map<String, List<AtMeInfo>> atMeInfos = new ConcurrentHashMap<>();
    private final PersonalDBProxy personalDB = PersonalDBProxy.getInstance();
    /**
     * Built from personalDB above, which field initialisation order guarantees is already set.
     */
    private final AtMeInfoDBProxy atMeInfoDB = new AtMeInfoDBProxy(personalDB);

    private static String keyOf(long gid, short channel) {
        // E.g. gid 1001 on channel 3 gives "1001_3". The separator keeps gid 1 on channel 23 apart
        // from gid 12 on channel 3.
        return gid + "_" + channel;
    }

    /**
     * Synchronized so two threads asking for a missing key can't each put a fresh list and lose
     * entries added to the other one.
     */
    private synchronized List<AtMeInfo> infosOf(String key) {
        List<AtMeInfo> infos = atMeInfos.get(key);
        if (infos == null) {
            infos = new CopyOnWriteArrayList<>();
            atMeInfos.put(key, infos);
        }
        return infos;
    }

    /** Loads the @-messages kept in the account's database. */
    @Override
    public int init() {
        // The rows arrive through the callback rather than as a return value. On failure nothing
        // is cached, and init still returns 0.
        atMeInfoDB.queryAll(new Callback<List<AtMeInfo>>() {
            @Override
            public void onSuccess(List<AtMeInfo> kept) {
                // A null result is treated as no rows.
                for (AtMeInfo info : kept == null ? Collections.<AtMeInfo>emptyList() : kept) {
                    // cache skips uuids already present, so an entry added before the load
                    // finished is not doubled.
                    cache(info);
                }
            }

            @Override
            public void onFailure(int code, String reason) {
            }
        });
        return 0;
    }

    private void cache(AtMeInfo info) {
        List<AtMeInfo> infos = infosOf(keyOf(info.getGid(), info.getChannel()));
        // Linear scan by uuid: a second entry with the same uuid in the same session is dropped,
        // and the first one stays.
        for (AtMeInfo known : infos) {
            if (known.getUuid().equals(info.getUuid())) {
                return;
            }
        }
        infos.add(info);
    }

    @Override
    public void addAtMeListener(short category, OnReceiveAtMeMsgListener listener) {
        // Lists are created lazily per category. Adding the same listener twice makes it hear each
        // batch twice.
        List<OnReceiveAtMeMsgListener> list = listeners.get(category);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(category, list);
        }
        list.add(listener);
    }

    @Override
    public void removeAtMeListener(short category, OnReceiveAtMeMsgListener listener) {
        List<OnReceiveAtMeMsgListener> list = listeners.get(category);
        if (list != null) {
            list.remove(listener);
        }
    }

    @Override
    public void addAtMeInfo(final AtMeInfo atMeInfo) {
        // Entries without a uuid are ignored, since both the duplicate check in cache and the row
        // deletes match on it.
        if (atMeInfo == null || atMeInfo.getUuid() == null) {
            return;
        }
        cache(atMeInfo);
        // Memory is updated first and the row is written asynchronously, so a read right after
        // this call already sees the entry.
        personalDB.executeAsync(() -> TinyORM.getInstance().insertOrReplace(personalDB.getDatabase(), atMeInfo), null);
    }

    @Override
    public void clearAtMe(SessionId sessionId) {
        // The whole list is taken out of the map at once, so a later add for this session starts a
        // fresh list. Each removed entry's row is then deleted by uuid.
        List<AtMeInfo> removed = atMeInfos.remove(keyOf(sessionId.getChatId(), sessionId.getChannel()));
        for (AtMeInfo info : removed == null ? Collections.<AtMeInfo>emptyList() : removed) {
            atMeInfoDB.deleteByUuid(info.getUuid());
        }
    }

    /** The chat has scrolled to this @-message: it is no longer pending. */
    @Override
    public void setLastAtMsgUuid(SessionId sessionId, String msgUuid) {
        // Only entries whose uuid equals msgUuid are dropped; the other entries of the session
        // stay pending.
        List<AtMeInfo> infos = atMeInfos.get(keyOf(sessionId.getChatId(), sessionId.getChannel()));
        // The copy-on-write iterator walks a snapshot, so removing from infos inside the loop does
        // not disturb it.
        for (Iterator<AtMeInfo> it = infos == null ? Collections.<AtMeInfo>emptyIterator() : infos.iterator(); it.hasNext(); ) {
            AtMeInfo info = it.next();
            if (info.getUuid().equals(msgUuid)) {
                infos.remove(info);
            }
        }
        // The row is deleted even when the session has no list or no cached entry matched.
        atMeInfoDB.deleteByUuid(msgUuid);
    }

    @Override
    public void getAtMeInfos(SessionId id, Callback<List<AtMeInfo>> callback) {
        List<AtMeInfo> infos = atMeInfos.get(keyOf(id.getChatId(), id.getChannel()));
        // A copy is handed out so the caller can't change the cache, and an unknown session gets
        // an empty list, never null.
        CallbackHelper.onSuccess(callback, infos == null ? new ArrayList<AtMeInfo>() : new ArrayList<>(infos));
    }

    @Override
    public void addAtMessages(short category, List<IMMessage> imMessageList) {
        // Messages sent by the account itself are skipped, so its own mention in a group doesn't
        // count.
        long uid = IMClient.getInstance().getUid();
        List<AtMeInfo> added = new ArrayList<>();
        for (IMMessage message : imMessageList == null ? Collections.<IMMessage>emptyList() : imMessageList) {
            // A message passes only when its category is a group service, its sender is not the
            // account, and its extension lists the account's uid.
            if (!MessageUtils.isGroupService(message.getCategory()) || message.getFromUid() == uid
                    || !mentions(message.getExtension(), uid)) {
                continue;
            }
            AtMeInfo info = new AtMeInfo();
            info.setUuid(message.getMsgUuid());
            info.setGid(message.getChatId());
            info.setChannel(message.getChannel());
            info.setMsgId(message.getMsgId());
            info.setSts(message.getSts());
            info.setType(GroupConst.AtType.TYPE_AT_ME);
            addAtMeInfo(info);
            added.add(info);
        }
        List<OnReceiveAtMeMsgListener> list = listeners.get(category);
        // Listeners hear nothing when no message qualified. Each listener gets the whole batch in
        // a single call.
        if (added.isEmpty() || list == null) {
            return;
        }
        for (OnReceiveAtMeMsgListener listener : list) {
            listener.onReceiveAtMeMsg(added);
        }
    }

    /**
     * E.g. the extension {"at":[42,7]} with uid 7 returns true. The second array key is checked
     * only when the first has no match.
     */
    private static boolean mentions(String extension, long uid) {
        if (extension == null || extension.isEmpty()) {
            return false;
        }
        // Malformed JSON ends up in the catch and counts as no mention.
        try {
            JSONObject json = new JSONObject(extension);
            for (String key : new String[]{GroupConst.AtMeMsg.AT_KEY, GroupConst.AtMeMsg.XM_AT_KEY}) {
                JSONArray uids = json.optJSONArray(key);
                for (int i = 0; uids != null && i < uids.length(); i++) {
                    if (uids.optLong(i) == uid) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
