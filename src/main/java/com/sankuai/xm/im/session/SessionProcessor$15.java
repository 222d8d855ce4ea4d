package com.sankuai.xm.im.session;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the session loaded from the DB. It builds the server delete request for it, or reports
 * the failure.
 */
class SessionProcessor$15 implements Callback<DBSession> {
    final SessionProcessor processor;
    final SessionId sessionId;
    final Callback callback;
    final boolean cleanMsg;

    SessionProcessor$15(final SessionProcessor processor, final SessionId sessionId, final Callback callback, final boolean cleanMsg) {
        super();
        this.processor = processor;
        this.sessionId = sessionId;
        this.callback = callback;
        this.cleanMsg = cleanMsg;
    }

    @Override
    public void onSuccess(final DBSession dbSession) {
        // A session missing from the DB still reports success to the caller, but notifies result
        // code 10008.
        if (dbSession == null) {
            IMLog.logDebug("SessionProcessor::deleteSessionSync, sessionId:%s, no session found in DB.", sessionId);
            processor.notifyOperationResult(sessionId, 2, 10008);
            CallbackHelper.onSuccess(callback, null);
            return;
        }
        final SessionStamp stamp = DBProxy.getInstance().getSessionStampDBProxy().getStamp(sessionId.toKeyString());
        final long lastMsgId = (stamp == null) ? 0L : stamp.getMaxMsgId();
        final JSONObject jsonObject = new JSONObject();
        String path;
        try {
            // Uses the peer app id from sessionId unless that is 0, in which case it falls back to
            // the DB row. The cast to short truncates larger values.
            final short peerAppId = (short)((sessionId.getPeerAppId() == 0) ? dbSession.getPeerAppId() : sessionId.getPeerAppId());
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
            processor.notifyOperationResult(sessionId, 2, 1);
            CallbackHelper.onFailure(callback, 1, "请求参数构建错误");
            return;
        }
        // lastMsgId is passed to the handler so that local clearing uses the same bound as the
        // "mid" sent here.
        HttpScheduler.getInstance().submit(new ElephantAuthRequest(HttpConst.buildUrl(path), jsonObject, new SessionProcessor$15$1(this, lastMsgId)), 0L);
    }

    @Override
    public void onFailure(final int code, final String msg) {
        // A failure loading the session passes its code and message straight through.
        processor.notifyOperationResult(sessionId, 2, code);
        CallbackHelper.onFailure(callback, code, msg);
    }
}
