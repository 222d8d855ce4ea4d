package com.sankuai.xm.im.session;

import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.cache.DBProxy;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Result handler for the server chat-list delete. lastMsgId is the highest message id from the
 * session stamp, or 0 when no stamp existed.
 */
class SessionProcessor$15$1 extends HttpJsonCallback {
    final SessionProcessor$15 outer;
    final long lastMsgId;

    SessionProcessor$15$1(final SessionProcessor$15 outer, final long lastMsgId) {
        super();
        this.outer = outer;
        this.lastMsgId = lastMsgId;
    }

    @Override
    public void onSuccess(final JSONObject jsonObject) {
        IMLog.logDebug("SessionProcessor::deleteSessionSync onSuccess session: %s", outer.sessionId);
        final JSONObject optJSONObject = jsonObject.optJSONObject("data");
        // A response without a "data" object records the deletion with delTs 0, the same as the
        // 404 path.
        this.deleteLocalSession((optJSONObject == null) ? 0L : optJSONObject.optLong("delTs"));
    }

    @Override
    public void onFailure(final int code, final String msg) {
        IMLog.logWarn("SessionProcessor::deleteSessionSync fail session: %s, code: %s, msg: %s", outer.sessionId, code, msg);
        // 404 from the server still removes the session locally
        if (code == 404) {
            this.deleteLocalSession(0L);
            return;
        }
        outer.processor.notifyOperationResult(outer.sessionId, 2, code);
        CallbackHelper.onFailure(outer.callback, code, msg);
    }

    /**
     * The cache entry and the deleted-session record are removed before the DB delete. They stay
     * removed even if the DB delete fails.
     */
    private void deleteLocalSession(final long delTs) {
        outer.processor.removeCachedSession(outer.sessionId);
        outer.processor.recordDeletedSessions(Collections.singletonList(outer.sessionId), delTs);
        if (DBProxy.getInstance().getSessionDBProxy().deleteSession(outer.sessionId).isSuccess()) {
            if (outer.cleanMsg) {
                // Clears messages up to the stamp derived from the same lastMsgId sent as "mid".
                // The call after it deletes every stored message of the session, using
                // Long.MAX_VALUE as the bound.
                outer.processor.clearSessionMessages(CollectionUtils.asList(outer.sessionId), MessageUtils.msgIdToStamp(lastMsgId));
                DBProxy.getInstance().getMessageDBProxy().deleteMessages(outer.sessionId, Long.MAX_VALUE, false);
            }
            IMLog.logDebug("SessionProcessor::deleteSessionSync success session:" + outer.sessionId);
            outer.processor.notifyOperationResult(outer.sessionId, 2, 0);
            CallbackHelper.onSuccess(outer.callback, null);
            return;
        }
        IMLog.logError("SessionProcessor::deleteSessionSync fail session:" + outer.sessionId);
        outer.processor.notifyOperationResult(outer.sessionId, 2, 10019);
        CallbackHelper.onFailure(outer.callback, 10019, "数据库操作失败");
    }
}
