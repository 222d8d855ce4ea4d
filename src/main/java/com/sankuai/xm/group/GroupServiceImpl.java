/*
 * Turns each group operation into one asynchronous call of post, which sends a JSON body built
 * around the group id and hands the answer's data object to a lambda that parses it, updates the
 * account's database where needed, tells listeners and then the caller's callback. Permits and
 * announcements are kept through PersonalDBProxy: permits by GPermitDBProxy, announcements by
 * queries on the group_announcement table run on the database thread. Listeners sit in five maps
 * keyed by a short business-line or channel value, and most are told only after the server accepts
 * a change; updateAnnouncement and updateGroupStatus tell them without waiting for any answer.
 * Failures, from the network or from building or parsing JSON, reach the callback as a code and a
 * message.
 */
package com.sankuai.xm.group;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.db.DBDatabase;
import com.sankuai.xm.base.service.AbstractService;
import com.sankuai.xm.base.tinyorm.ResultValue;
import com.sankuai.xm.base.tinyorm.TinyORM;
import com.sankuai.xm.group.db.GPermitDBProxy;
import com.sankuai.xm.group.db.PersonalDBProxy;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.vcard.db.VCard;
import com.sankuai.xm.imui.controller.group.OnGroupAnnouncementChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupMemberChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupPermitsChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupStatusChangeListener;
import com.sankuai.xm.imui.controller.group.OnGroupVCardChangeListener;
import com.sankuai.xm.imui.controller.group.bean.CreateGroupReq;
import com.sankuai.xm.imui.controller.group.bean.CreateGroupRes;
import com.sankuai.xm.imui.controller.group.bean.GroupAnnouncement;
import com.sankuai.xm.imui.controller.group.bean.GroupMember;
import com.sankuai.xm.imui.controller.group.bean.GroupPermit;
import com.sankuai.xm.imui.controller.group.bean.MemberChangeReq;
import com.sankuai.xm.imui.controller.group.bean.MemberChangeRes;
import com.sankuai.xm.imui.controller.group.bean.ModifyGroupPermitsReq;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The group service: each operation is a JSON request, signed as the account, to the group API
 * (GroupConst's paths on the IM server) with the group's id "gid"; the answer's "data" gives the
 * result. A group's permits and its announcement are kept in the account's own database and answer
 * from there unless mustSync (or nothing is kept yet). Changes made here are told to the listeners
 * of the business line (announcements: of the session's channel).
 */
public class GroupServiceImpl extends AbstractService implements GroupService {
    /**
     * The shared proxy; while no account is signed in its getDatabase gives null and its tasks are
     * not run.
     */
    private final PersonalDBProxy personalDB = PersonalDBProxy.getInstance();
    /**
     * Built on the same personal database proxy that the announcement queries below use.
     */
    private final GPermitDBProxy permitDB = new GPermitDBProxy(personalDB);

    /**
     * Each map goes from a business-line value (announcements: a session channel) to its
     * listeners; the concurrent map and the copy-on-write lists let a notice loop run while
     * listeners are added or removed on other threads.
     */
    private final Map<Short, List<OnGroupPermitsChangeListener>> permitsListeners = new ConcurrentHashMap<>();
    private final Map<Short, List<OnGroupVCardChangeListener>> vCardListeners = new ConcurrentHashMap<>();
    private final Map<Short, List<OnGroupMemberChangeListener>> memberListeners = new ConcurrentHashMap<>();
    private final Map<Short, List<OnGroupStatusChangeListener>> statusListeners = new ConcurrentHashMap<>();
    private final Map<Short, List<OnGroupAnnouncementChangeListener>> announcementListeners = new ConcurrentHashMap<>();

    /** The answer's "data" object of a request, or the failure. */
    private interface Answer {
        /**
         * Runs on a server success with the data object; a JSONException it throws becomes an
         * ERR_PARSE failure of the request's callback.
         */
        void onData(JSONObject data) throws JSONException;
    }

    /**
     * Sends body, signed as the account, to the group API path without blocking; the callback is
     * only given failures here, while on success it is up to answer to call it.
     */
    private void post(String path, JSONObject body, final Callback<?> callback, final Answer answer) {
        HttpScheduler.getInstance().sendAsync(new ElephantAuthRequest(GroupConst.buildUrl(path), body, new HttpJsonCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without a data object is treated as an empty one, so the opt reads
                // fall back to their defaults: createGroup then sees gid 0 and fails, and
                // getAnnouncement sees gaid 0 and reports no announcement.
                JSONObject data = response.optJSONObject("data");
                try {
                    answer.onData(data == null ? new JSONObject() : data);
                } catch (JSONException e) {
                    CallbackHelper.onFailure(callback, ERR_PARSE, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Logs the path with the code and message before passing them on unchanged.
                IMLog.logWarn("GroupServiceImpl::%s failed, code: %s, msg: %s", path, code, msg);
                CallbackHelper.onFailure(callback, code, msg);
            }
        }));
    }

    private static JSONObject body(long gid) {
        JSONObject body = new JSONObject();
        try {
            body.put("gid", gid);
        } catch (JSONException ignored) {
            // a number under a fixed key always goes in
        }
        return body;
    }

    /**
     * Copies the elements as they are, so String uids stay JSON strings and Long uids stay
     * numbers; a null list gives an empty array.
     */
    private static JSONArray uidArray(List<?> uids) {
        JSONArray array = new JSONArray();
        if (uids != null) {
            for (Object uid : uids) {
                array.put(uid);
            }
        }
        return array;
    }

    /**
     * Reads each element with optLong, so a null array gives an empty list and an element that is
     * not a number becomes 0.
     */
    private static List<Long> longs(JSONArray array) {
        List<Long> values = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            values.add(array.optLong(i));
        }
        return values;
    }

    /**
     * Builds members of gid from the server's items; entries that are not objects are skipped, a
     * missing role becomes PARTICIPANT and a missing nick stays null.
     */
    private static List<GroupMember> members(long gid, JSONArray array) {
        List<GroupMember> members = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            GroupMember member = new GroupMember();
            member.setGid(gid);
            member.setUid(item.optLong("uid"));
            member.setRole(item.optString("role", GroupConst.MemberRole.PARTICIPANT));
            member.setNickname(item.optString("nick", null));
            members.add(member);
        }
        return members;
    }

    /**
     * Null listeners are ignored, a listener already in the business line's list is not added
     * twice, and the list is created on first use.
     */
    private static <L> void addListener(Map<Short, List<L>> listeners, short sType, L listener) {
        if (listener == null) {
            return;
        }
        List<L> list = listeners.get(sType);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(sType, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Removing from a business line with no list, or a listener not in it, does nothing.
     */
    private static <L> void removeListener(Map<Short, List<L>> listeners, short sType, L listener) {
        List<L> list = listeners.get(sType);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Gives an empty list for a business line with no listeners, so the notice loops need no null
     * check.
     */
    private static <L> List<L> listenersOf(Map<Short, List<L>> listeners, short sType) {
        List<L> list = listeners.get(sType);
        return list == null ? Collections.<L>emptyList() : list;
    }

    /**
     * Tells the business line's member listeners which members were added to group gid and which
     * uids were removed.
     */
    private void notifyMembersChanged(short sType, long gid, List<GroupMember> added, List<Long> removed) {
        for (OnGroupMemberChangeListener listener : listenersOf(memberListeners, sType)) {
            listener.onGroupMemberChanged(gid, added, removed);
        }
    }

    /**
     * Announcement listeners are looked up by the session's channel and told the chat id, which is
     * the group id here.
     */
    private void notifyAnnouncementChanged(SessionId sessionId) {
        for (OnGroupAnnouncementChangeListener listener : listenersOf(announcementListeners, sessionId.getChannel())) {
            listener.onGroupAnnouncementChanged(sessionId.getChatId());
        }
    }

    @Override
    public void getGroupMembers(SessionId sessionId, boolean mustSync, final Callback<List<GroupMember>> callback) {
        // A null uid list leaves uids out of the body, so the request names no members.
        getMembersByIds(sessionId, mustSync, null, callback);
    }

    @Override
    public void getMembersByIds(SessionId sessionId, boolean mustSync, List<String> uids, final Callback<List<GroupMember>> callback) {
        final long gid = sessionId.getChatId();
        JSONObject body = body(gid);
        // Only a given list goes into the body; an empty list is still sent, as an empty array.
        if (uids != null) {
            try {
                body.put("uids", uidArray(uids));
            } catch (JSONException ignored) {
                // an array under a fixed key always goes in
            }
        }
        // The answer's members array becomes GroupMember objects of this gid; a missing array
        // gives an empty list.
        post(GroupConst.MEMBERS_PATH, body, callback, data -> CallbackHelper.onSuccess(callback, members(gid, data.optJSONArray("members"))));
    }

    @Override
    public void setMemberNickname(SessionId sessionId, String nickname, final Callback<Void> callback) {
        try {
            // A null nickname is sent as an empty string.
            JSONObject body = body(sessionId.getChatId()).put("nick", nickname == null ? "" : nickname);
            post(GroupConst.SET_PATH, body, callback, data -> CallbackHelper.onSuccess(callback, null));
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void updateGroupMember(final short sType, final GroupMember member, final Callback<Void> callback) {
        try {
            // Only the member's uid and role go to the server; on success the same object is
            // reported as an added member of its group, with no uids removed.
            JSONObject body = body(member.getGid()).put("uid", member.getUid()).put("role", member.getRole());
            post(GroupConst.OCCUPANT_SET_ROLE_PATH, body, callback, data -> {
                notifyMembersChanged(sType, member.getGid(), Collections.singletonList(member), Collections.<Long>emptyList());
                CallbackHelper.onSuccess(callback, null);
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void addMembers(@NonNull final MemberChangeReq req, final Callback<MemberChangeRes> callback) {
        changeMembers(GroupConst.OCCUPANT_ADD_PATH, req, callback);
    }

    @Override
    public void removeMembers(@NonNull MemberChangeReq req, Callback<MemberChangeRes> callback) {
        changeMembers(GroupConst.OCCUPANT_REMOVE_PATH, req, callback);
    }

    /** Adds or removes the request's uids; the answer's "uids" are those the server changed. */
    private void changeMembers(final String path, final MemberChangeReq req, final Callback<MemberChangeRes> callback) {
        try {
            // The change type goes into the body and, below, also serves as the business line
            // whose member listeners are told.
            JSONObject body = body(req.getGroupId()).put("uids", uidArray(req.getUids())).put("type", req.getChangeType());
            post(path, body, callback, data -> {
                // The server's uids, when present, say who was really changed; without them the
                // request's uids count as changed. Example: adding 1 and 2 with an answer of uids
                // [2] reports only member 2.
                List<Long> changed = data.has("uids") ? longs(data.optJSONArray("uids")) : req.getUids();
                // Which of the two paths was used decides whether the changed uids count as added
                // members or as removed uids.
                boolean add = GroupConst.OCCUPANT_ADD_PATH.equals(path);
                List<GroupMember> added = new ArrayList<>();
                // Added uids become members with the PARTICIPANT role, since the answer carries no
                // roles; for a removal the loop does not run and added stays empty.
                for (int i = 0; add && changed != null && i < changed.size(); i++) {
                    GroupMember member = new GroupMember();
                    member.setGid(req.getGroupId());
                    member.setUid(changed.get(i));
                    member.setRole(GroupConst.MemberRole.PARTICIPANT);
                    added.add(member);
                }
                notifyMembersChanged(req.getChangeType(), req.getGroupId(), added, add ? Collections.<Long>emptyList() : changed);
                // The result fills only the added list or only the removed list, leaving the other
                // null.
                CallbackHelper.onSuccess(callback, new MemberChangeRes(req.getGroupId(), add ? changed : null, add ? null : changed));
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void createGroup(@NonNull CreateGroupReq req, final Callback<CreateGroupRes> callback) {
        try {
            List<Long> uids = new ArrayList<>();
            if (req.getGroupMembers() != null) {
                for (GroupMember member : req.getGroupMembers()) {
                    uids.add(member.getUid());
                }
            }
            // The new group's body has no gid; the chosen members are sent as their uids only.
            JSONObject body = new JSONObject().put("type", req.getType()).put("name", req.getName()).put("uids", uidArray(uids));
            post(GroupConst.REG_PATH, body, callback, data -> {
                long gid = data.optLong("gid");
                // A gid of 0, which is also what a missing gid reads as, is reported as a failed
                // creation even though the server answered.
                if (gid == 0) {
                    CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, "no group id");
                    return;
                }
                CallbackHelper.onSuccess(callback, new CreateGroupRes(gid));
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void deleteGroup(long groupId, short type, final Callback<Void> callback) {
        leave(GroupConst.DEL_PATH, groupId, type, callback);
    }

    @Override
    public void leaveGroup(long groupId, short type, final Callback<Void> callback) {
        leave(GroupConst.OCCUPANT_EXIT_PATH, groupId, type, callback);
    }

    /** Deletes or leaves the group; what is kept of it here goes as well. */
    private void leave(String path, final long groupId, short type, final Callback<Void> callback) {
        try {
            // The type rides in the body; on success the group's kept permits are deleted and the
            // removal of its kept announcement is queued on the database thread, so the callback
            // can run before that row is gone.
            post(path, body(groupId).put("type", type), callback, data -> {
                permitDB.deleteByGid(groupId, null);
                personalDB.executeAsync(() -> personalDB.getDatabase().delete("group_announcement", "gid=?",
                        new String[]{String.valueOf(groupId)}), null);
                CallbackHelper.onSuccess(callback, null);
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void updateGroupInfo(SessionId sessionId, String title, String desc, final Callback<Void> callback) {
        try {
            // Name and description go to the same set endpoint that nicknames and vCards use.
            JSONObject body = body(sessionId.getChatId()).put("name", title).put("desc", desc);
            post(GroupConst.SET_PATH, body, callback, data -> CallbackHelper.onSuccess(callback, null));
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void getGroupPermits(final SessionId sessionId, boolean mustSync, final Callback<List<GroupPermit>> callback) {
        final long gid = sessionId.getChatId();
        // Without mustSync the kept permits answer at once and no request is sent; the server is
        // asked when mustSync is set or getByGid gives null.
        if (!mustSync) {
            List<GroupPermit> kept = permitDB.getByGid(gid);
            if (kept != null) {
                CallbackHelper.onSuccess(callback, kept);
                return;
            }
        }
        post(GroupConst.OCCUPANT_GET_PERM_PATH, body(gid), callback, data -> {
            List<GroupPermit> permits = new ArrayList<>();
            JSONObject perms = data.optJSONObject("perms");
            // Each key of the perms object is a permit name with an int value; a missing perms
            // object gives an empty list. Example: perms {"a":1} gives one permit named a with
            // value 1 for this gid.
            for (Iterator<String> names = perms == null ? Collections.<String>emptyIterator() : perms.keys(); names.hasNext(); ) {
                String name = names.next();
                permits.add(new GroupPermit(gid, name, perms.optInt(name)));
            }
            // The fetched list replaces what was kept for the group before the caller hears it.
            permitDB.replaceByGid(gid, permits, null);
            CallbackHelper.onSuccess(callback, permits);
        });
    }

    @Override
    public void modifyGroupPermits(@NonNull final ModifyGroupPermitsReq req, final Callback<Void> callback) {
        try {
            // A null list is sent as an empty perms object.
            final List<GroupPermit> permits = req.getPermits() == null ? new ArrayList<GroupPermit>() : req.getPermits();
            JSONObject perms = new JSONObject();
            for (GroupPermit permit : permits) {
                // Each permit object the caller gave gets the request's group id, so the rows
                // written below belong to that group.
                permit.setGid(req.getGroupId());
                perms.put(permit.getName(), permit.getValue());
            }
            JSONObject body = body(req.getGroupId()).put("type", req.getPermitType()).put("perms", perms);
            // The database is written only after the server accepts; listeners of the permit type
            // and then the caller are told once the write succeeds, and a failed write reaches the
            // caller as a failure.
            post(GroupConst.OCCUPANT_SET_PERM_PATH, body, callback, data -> permitDB.addOrUpdate(permits, new Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    for (OnGroupPermitsChangeListener listener : listenersOf(permitsListeners, req.getPermitType())) {
                        listener.onGroupPermitsChanged(req.getGroupId(), permits);
                    }
                    CallbackHelper.onSuccess(callback, null);
                }

                @Override
                public void onFailure(int code, String reason) {
                    CallbackHelper.onFailure(callback, code, reason);
                }
            }));
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void isGroupMember(SessionId sessionId, final Callback<Boolean> callback) {
        // Asks for the signed-in uid only, always from the server, and answers true when any
        // returned member has that uid; an empty member list gives false.
        getMembersByIds(sessionId, true, Collections.singletonList(String.valueOf(IMClient.getInstance().getUid())),
                new Callback<List<GroupMember>>() {
                    @Override
                    public void onSuccess(List<GroupMember> members) {
                        boolean member = false;
                        for (GroupMember groupMember : members) {
                            member |= groupMember.getUid() == IMClient.getInstance().getUid();
                        }
                        CallbackHelper.onSuccess(callback, member);
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        CallbackHelper.onFailure(callback, code, reason);
                    }
                });
    }

    /** The announcement kept for the group, or null. */
    private GroupAnnouncement keptAnnouncement(final long gid) {
        // ResultValue carries the row out of the lambda; the caller waits for the task on the
        // database thread, and when there is no database the task is not run and null comes back.
        final ResultValue<GroupAnnouncement> result = new ResultValue<>();
        personalDB.executeSync(() -> {
            android.database.Cursor cursor = personalDB.getDatabase().queryColumns("group_announcement", null, "gid=?",
                    new String[]{String.valueOf(gid)}, null, null, null);
            try {
                // Only the first row kept for the group is read.
                if (cursor.moveToFirst()) {
                    result.setValue(TinyORM.getInstance().fromCursor(GroupAnnouncement.class, cursor));
                }
            } finally {
                cursor.close();
            }
        }, true, null);
        return result.getValue();
    }

    private void keep(final GroupAnnouncement announcement) {
        // Inserts or updates on the database thread and waits for it, so a later keptAnnouncement
        // sees the row.
        personalDB.executeSync(() -> TinyORM.getInstance().insertOrUpdate(personalDB.getDatabase(), announcement), true, null);
    }

    @Override
    public void getAnnouncement(final SessionId sessionId, boolean mustSync, final Callback<GroupAnnouncement> callback) {
        final long gid = sessionId.getChatId();
        // Without mustSync a kept announcement answers without a request; the server is asked when
        // mustSync is set or nothing is kept.
        if (!mustSync) {
            GroupAnnouncement kept = keptAnnouncement(gid);
            if (kept != null) {
                CallbackHelper.onSuccess(callback, kept);
                return;
            }
        }
        post(GroupConst.ANNOUNCEMENT_GET_INDEX_PATH, body(gid), callback, data -> {
            // A gaid of 0 means the group has no announcement: the kept row is deleted, waiting
            // for it, and the callback gets null.
            if (data.optLong("gaid") == 0) {
                personalDB.executeSync(() -> personalDB.getDatabase().delete("group_announcement", "gid=?",
                        new String[]{String.valueOf(gid)}), true, null);
                CallbackHelper.onSuccess(callback, null);
                return;
            }
            GroupAnnouncement announcement = new GroupAnnouncement();
            announcement.setGid(gid);
            announcement.setAnnouncementId(data.optLong("gaid"));
            announcement.setContent(data.optString("content"));
            announcement.setEditor(data.optString("editor"));
            announcement.setEditorUid(data.optLong("edUid"));
            announcement.setEditorTime(data.optLong("edTime"));
            // The boolean read flag is stored as a short, 1 for read and 0 otherwise.
            announcement.setRead((short) (data.optBoolean("read") ? 1 : 0));
            announcement.setUnreadCount(data.optInt("unreadCount"));
            // The fetched announcement is kept before the caller hears it, so the next call
            // without mustSync answers from the database.
            keep(announcement);
            CallbackHelper.onSuccess(callback, announcement);
        });
    }

    @Override
    public void addAnnouncement(final SessionId sessionId, GroupAnnouncement groupAnnouncement, final Callback<List<Long>> callback) {
        try {
            // Only the announcement's content is sent; the ids in the answer's gaids array come
            // back as a list of longs.
            JSONObject body = body(sessionId.getChatId()).put("content", groupAnnouncement.getContent());
            post(GroupConst.ANNOUNCEMENT_ADD_PATH, body, callback, data -> {
                notifyAnnouncementChanged(sessionId);
                CallbackHelper.onSuccess(callback, longs(data.optJSONArray("gaids")));
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void removeAnnouncement(final SessionId sessionId, long id, final Callback<Void> callback) {
        try {
            final long gid = sessionId.getChatId();
            post(GroupConst.ANNOUNCEMENT_REMOVE_PATH, body(gid).put("gaid", id), callback, data -> {
                // The group's kept row is deleted whichever announcement id was removed, and only
                // then are listeners and caller told.
                personalDB.executeSync(() -> personalDB.getDatabase().delete("group_announcement", "gid=?",
                        new String[]{String.valueOf(gid)}), true, null);
                notifyAnnouncementChanged(sessionId);
                CallbackHelper.onSuccess(callback, null);
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    /**
     * Keeps the announcement given for the session's group (null: the one kept, now read); a read
     * one is told to the server as read. The session's channel hears the change.
     */
    @Override
    public void updateAnnouncement(final SessionId sessionId, GroupAnnouncement groupAnnouncement) {
        if (sessionId == null) {
            return;
        }
        GroupAnnouncement announcement = groupAnnouncement;
        // With no announcement given, the kept one is marked read; when none is kept the method
        // ends without a notice.
        if (announcement == null) {
            announcement = keptAnnouncement(sessionId.getChatId());
            if (announcement == null) {
                return;
            }
            announcement.setRead((short) 1);
        }
        // The row is tied to the session's group whatever gid it came with, then kept, waiting for
        // the write.
        announcement.setGid(sessionId.getChatId());
        keep(announcement);
        if (announcement.isRead()) {
            try {
                // The read mark goes to the server with no callback and an answer that does
                // nothing, so its result is not waited for.
                post(GroupConst.ANNOUNCEMENT_READ_PATH, body(sessionId.getChatId()).put("gaid", announcement.getAnnouncementId()),
                        null, data -> { });
            } catch (JSONException ignored) {
                // a number under a fixed key always goes in
            }
        }
        // Listeners of the channel are told at once, before any answer from the server.
        notifyAnnouncementChanged(sessionId);
    }

    @Override
    public void updateVCard(final short sType, final VCard vCard, final Callback<Void> callback) {
        try {
            // The vCard's info id is used as the group id of the request.
            JSONObject body = body(vCard.getInfoId()).put("name", vCard.getName()).put("avatarUrl", vCard.getAvatarUrl());
            post(GroupConst.SET_PATH, body, callback, data -> {
                // The business line's vCard listeners get the same vCard object that was sent.
                for (OnGroupVCardChangeListener listener : listenersOf(vCardListeners, sType)) {
                    listener.onGroupVCardChanged(vCard);
                }
                CallbackHelper.onSuccess(callback, null);
            });
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    /** Tells the business line's status listeners the group's status that the caller fetched. */
    @Override
    public void updateGroupStatus(short sType, long sessionId, long cmd, Callback<Void> callback) {
        // No request is made; the status command is passed to each status listener and the
        // callback always succeeds.
        for (OnGroupStatusChangeListener listener : listenersOf(statusListeners, sType)) {
            listener.onGroupStatusChanged(sessionId, cmd);
        }
        CallbackHelper.onSuccess(callback, null);
    }

    @Override
    public void addPermitsChangeListener(short sType, OnGroupPermitsChangeListener listener) {
        addListener(permitsListeners, sType, listener);
    }

    @Override
    public void removePermitsChangeListener(short sType, OnGroupPermitsChangeListener listener) {
        removeListener(permitsListeners, sType, listener);
    }

    @Override
    public void inviteMembers(SessionId sessionId, long groupId, List<String> uids, boolean skipConfirm, final Callback<Boolean> callback) {
        try {
            // Uses the same endpoint as addMembers, but with skipConfirm and no change type; no
            // member listeners are told, and a success always answers true.
            JSONObject body = body(groupId).put("uids", uidArray(uids)).put("skipConfirm", skipConfirm);
            post(GroupConst.OCCUPANT_ADD_PATH, body, callback, data -> CallbackHelper.onSuccess(callback, true));
        } catch (JSONException e) {
            CallbackHelper.onFailure(callback, HttpJsonCallback.ERR_PARSE, e.getMessage());
        }
    }

    @Override
    public void addVCardChangeListener(short sType, OnGroupVCardChangeListener listener) {
        addListener(vCardListeners, sType, listener);
    }

    @Override
    public void addMemberChangeListener(short sType, OnGroupMemberChangeListener listener) {
        addListener(memberListeners, sType, listener);
    }

    @Override
    public void addStatusChangeListener(short sType, OnGroupStatusChangeListener listener) {
        addListener(statusListeners, sType, listener);
    }

    @Override
    public void addAnnouncementChangeListener(short sType, OnGroupAnnouncementChangeListener listener) {
        addListener(announcementListeners, sType, listener);
    }

    @Override
    public void removeVCardChangeListener(short sType, OnGroupVCardChangeListener listener) {
        removeListener(vCardListeners, sType, listener);
    }

    @Override
    public void removeMemberChangeListener(short sType, OnGroupMemberChangeListener listener) {
        removeListener(memberListeners, sType, listener);
    }

    @Override
    public void removeStatusChangeListener(short sType, OnGroupStatusChangeListener listener) {
        removeListener(statusListeners, sType, listener);
    }

    @Override
    public void removeAnnouncementChangeListener(short sType, OnGroupAnnouncementChangeListener listener) {
        removeListener(announcementListeners, sType, listener);
    }
}
