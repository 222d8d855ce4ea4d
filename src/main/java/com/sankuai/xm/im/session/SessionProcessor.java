package com.sankuai.xm.im.session;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session operations of the IM client over its database: the session delete goes to the
 * server's chat list first, then the session (and, with cleanMsg, its messages) leaves the store.
 */
public class SessionProcessor {

    /**
     * Deletes the session on the server and then here; the callback hears the outcome.
     */
    public void deleteSession(final SessionId sessionId, final boolean cleanMsg, final Callback<Void> callback) {
        // Receives the session loaded from the DB. It builds the server delete request for it, or
        // reports the failure.
        DBProxy.getInstance().getSessionDBProxy().get(sessionId, new Callback<DBSession>() {
            @Override
            public void onSuccess(final DBSession dbSession) {
                // A session missing from the DB still reports success to the caller, but notifies result
                // code 10008.
                if (dbSession == null) {
                    IMLog.logDebug("SessionProcessor::deleteSessionSync, sessionId:%s, no session found in DB.", sessionId);
                    notifyOperationResult(sessionId, 2, 10008);
                    CallbackHelper.onSuccess(callback, null);
                    return;
                }
                final SessionStamp stamp = DBProxy.getInstance().getSessionStampDBProxy().getStamp(sessionId.toKeyString());
                final long lastMsgId = (stamp == null) ? 0L : stamp.getMaxMsgId();
                final JSONObject jsonObject = new JSONObject();
                String path;
                try {
                    // Uses the peer app id from sessionId unless that is 0, in which case it falls back to
                    // the DB row.
                    final short peerAppId = (sessionId.getPeerAppId() == 0) ? dbSession.getPeerAppId() : sessionId.getPeerAppId();
                    final JSONArray jsonArray = new JSONArray();
                    final JSONObject sessionJson = new JSONObject();
                    // Categories that are neither IM peer nor group use the pub endpoint under "ps". The
                    // others go under "bs" with a group flag.
                    if (!MessageUtils.isIMPeerService(sessionId.getCategory()) && !MessageUtils.isGroupService(sessionId.getCategory())) {
                        jsonObject.put("ps", (Object)jsonArray);
                        path = "/msg/api/pub/v1/chatlist/del";
                        sessionJson.put("u", sessionId.getChatId());
                        sessionJson.put("pu", sessionId.getPeerUid());
                    }
                    else {
                        jsonObject.put("bs", (Object)jsonArray);
                        sessionJson.put("b", sessionId.getChatId());
                        sessionJson.put("g", MessageUtils.isGroupService(sessionId.getCategory()) ? 1 : 0);
                        sessionJson.put("ai", peerAppId);
                        path = "/msg/api/chat/v3/chatlist/del";
                    }
                    sessionJson.put("chid", sessionId.getChannel());
                    sessionJson.put("mid", lastMsgId);
                    // "sid" is sent only when it is non-empty.
                    if (!TextUtils.isEmpty(sessionId.getSid())) {
                        sessionJson.put("sid", sessionId.getSid());
                    }
                    jsonArray.put((Object)sessionJson);
                    if (cleanMsg) {
                        // Sent only when true. The same flag decides whether local messages are cleared
                        // after the response.
                        jsonObject.put("isCleanMsg", true);
                    }
                }
                catch (JSONException ex) {
                    // No request is sent when building the JSON fails. The caller gets code 1.
                    IMLog.logError("lastMsgId, " + lastMsgId + ", session=" + sessionId.toKeyString());
                    notifyOperationResult(sessionId, 2, 1);
                    CallbackHelper.onFailure(callback, 1, "请求参数构建错误");
                    return;
                }
                // lastMsgId is passed to the handler so that local clearing uses the same bound as the
                // "mid" sent here.
                HttpScheduler.getInstance().submit(new ElephantAuthRequest(HttpConst.buildUrl(path), jsonObject, new HttpJsonCallback() {
                        @Override
                        public void onSuccess(final JSONObject jsonObject) {
                            IMLog.logDebug("SessionProcessor::deleteSessionSync onSuccess session: %s", sessionId);
                            final JSONObject optJSONObject = jsonObject.optJSONObject("data");
                            // A response without a "data" object records the deletion with delTs 0, the same as the
                            // 404 path.
                            this.deleteLocalSession((optJSONObject == null) ? 0L : optJSONObject.optLong("delTs"));
                        }

                        @Override
                        public void onFailure(final int code, final String msg) {
                            IMLog.logWarn("SessionProcessor::deleteSessionSync fail session: %s, code: %s, msg: %s", sessionId, code, msg);
                            // 404 from the server still removes the session locally
                            if (code == 404) {
                                this.deleteLocalSession(0L);
                                return;
                            }
                            notifyOperationResult(sessionId, 2, code);
                            CallbackHelper.onFailure(callback, code, msg);
                        }

                        /**
                         * The cache entry and the deleted-session record are removed before the DB delete. They stay
                         * removed even if the DB delete fails.
                         */
                        private void deleteLocalSession(final long delTs) {
                            removeCachedSession(sessionId);
                            recordDeletedSessions(Collections.singletonList(sessionId), delTs);
                            if (DBProxy.getInstance().getSessionDBProxy().deleteSession(sessionId).isSuccess()) {
                                if (cleanMsg) {
                                    // Clears messages up to the stamp derived from the same lastMsgId sent as "mid".
                                    // The call after it deletes every stored message of the session, using
                                    // Long.MAX_VALUE as the bound.
                                    clearSessionMessages(CollectionUtils.asList(sessionId), MessageUtils.msgIdToStamp(lastMsgId));
                                    DBProxy.getInstance().getMessageDBProxy().deleteMessages(sessionId, Long.MAX_VALUE, false);
                                }
                                IMLog.logDebug("SessionProcessor::deleteSessionSync success session:" + sessionId);
                                notifyOperationResult(sessionId, 2, 0);
                                CallbackHelper.onSuccess(callback, null);
                                return;
                            }
                            IMLog.logError("SessionProcessor::deleteSessionSync fail session:" + sessionId);
                            notifyOperationResult(sessionId, 2, 10019);
                            CallbackHelper.onFailure(callback, 10019, "数据库操作失败");
                        }
                    }), 0L);
            }

            @Override
            public void onFailure(final int code, final String msg) {
                // A failure loading the session passes its code and message straight through.
                notifyOperationResult(sessionId, 2, code);
                CallbackHelper.onFailure(callback, code, msg);
            }
        });
    }

    /** The outcome of an operation on a session (2: delete), with its result code (0: done). */
    void notifyOperationResult(SessionId sessionId, int operation, int code) {
        IMLog.logInfo("SessionProcessor::notifyOperationResult session: %s, operation: %s, code: %s", sessionId, operation, code);
    }

    /** The session leaves the lists that the session listeners keep. */
    void removeCachedSession(SessionId sessionId) {
        IMClient.getInstance().notifySessionsDeleted(Collections.singletonList(sessionId));
    }

    /**
     * Keeps the deleted sessions off the session list for their messages up to delTs, the server
     * time of the delete.
     */
    void recordDeletedSessions(List<SessionId> sessionIds, long delTs) {
        for (SessionId sessionId : sessionIds) {
            DBProxy.getInstance().getMessageDBProxy().hideSession(IMClient.getInstance().getUid(), sessionId.toKeyString(), delTs);
        }
    }

    /** Deletes the stored messages of the sessions up to the server time stamp. */
    void clearSessionMessages(List<SessionId> sessionIds, long stamp) {
        for (SessionId sessionId : sessionIds) {
            DBProxy.getInstance().getMessageDBProxy().deleteMessages(sessionId, stamp, false);
        }
    }
}
