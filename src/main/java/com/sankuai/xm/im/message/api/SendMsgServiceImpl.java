/*
 * Sends IM messages either as an authenticated HTTP request or by handing them to the message
 * processor. sendMessage builds the request with a callback that writes the server-assigned id
 * back onto the message. It then runs sendAuthorizedMessage to validate arguments, fill auth
 * headers and copy sender and session fields into the message, sets the JSON body and schedules
 * the request with a default retry strategy. sendMessageDirect only fills the message fields and
 * delegates to the processor. The processor is read from the client in init, so without init
 * sendMessageDirect returns 10023 and sendMessage skips the prepare step.
 */
package com.sankuai.xm.im.message.api;

import com.sankuai.xm.base.ElephantAuthRequest;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.http.HttpConst;
import com.sankuai.xm.im.message.MessageProcessor;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.network.httpurlconnection.HttpJsonCallback;
import com.sankuai.xm.network.httpurlconnection.HttpScheduler;
import com.sankuai.xm.network.httpurlconnection.retry.DefaultRetryStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgServiceImpl implements SendMsgService {
    /**
     * Assigned only in init; both send paths copy it into a local before the null check and use
     * the local afterwards.
     */
    private MessageProcessor messageProcessor;

    @Override
    public int init() {
        messageProcessor = IMClient.getInstance().getMessageProcessor();
        return 0;
    }

    @Override
    public void release() {
    }


    // 校验参数并补全鉴权与消息信息，返回0表示可以发送
    private int sendAuthorizedMessage(ElephantAuthRequest request, IMMessage message, Sender sender, SessionId sessionId) {
        // The category must lie within 1..11 inclusive and map to an endpoint. A null argument, a
        // uid of 0 or an invalid session returns 10011 before the request is touched.
        if (sender == null || sender.uid == 0
                || sessionId == null
                || !sessionId.isValid()
                || message == null
                || sessionId.getCategory() < 1
                || sessionId.getCategory() > 11
                || TextUtils.isEmpty(getLinkPath(sessionId.getCategory()))) {
            // Returned before the request or the message is modified, so a rejected call leaves
            // both untouched.
            return 10011;
        }

        // An auth failure returns -1 after logging, still before any message field has been
        // written.
        if (!fillAuthInfo(request, sender)) {
            IMLog.logWarn("SendMsgServiceImpl::sendMessage::auth info miss");
            return -1;
        }

        // The message is mutated only after validation and auth succeed, so a failed auth never
        // half-fills it.
        fillMessageInfo(message, sender, sessionId);

        // The JSON is built here only to prove the message serializes; null means a JSONException
        // and yields 10010. sendMessage builds it again for the request body.
        final JSONObject extra = buildExtraJson(message);
        if (extra == null) {
            return 10010;
        }

        MessageProcessor processor = messageProcessor;
        if (processor != null) {
            // The type-specific HTTP sender gets a last say: a nonzero result from prepare is
            // passed back and stops the send, zero lets it continue.
            return processor.getHttpSender(message.getMsgType()).prepare(message);
        }
        return 0;
    }


    /**
     * Maps a session category to its endpoint. Categories not listed here, such as 4, get an empty
     * path and are rejected by validation.
     */
    private String getLinkPath(int category) {
        // Several categories share an endpoint, e.g. 9 uses the same user link path as 1, and 10
        // and 11 use the share path of 3.
        switch (category) {
            case 1:
            case 9:
                return HttpConst.buildUrl("/uinfo/api/v1/msg/link");
            case 2:
                return HttpConst.buildUrl("/ginfo/api/v1/msg/link");
            case 3:
            case 10:
            case 11:
                return HttpConst.buildUrl("/pubapi/user/v1/share");
            default:
                // An empty path fails validation, and sendMessage also lands here with category 0
                // when the session is null.
                return "";
        }
    }


    private boolean fillAuthInfo(ElephantAuthRequest request, Sender sender) {
        // Only a "u" header equal to "0" is replaced with the sender's uid; any other value is
        // kept as is.
        String uid = request.getHeaders().get("u");
        if (uid.equals("0")) {
            request.addHeader("u", sender.uid + "");
        }
        String al = request.getHeaders().get("al");
        // An existing "al" header is kept; otherwise a token is fetched for the sender's uid, and
        // an empty token makes the whole send fail with -1.
        if (TextUtils.isEmpty(al)) {
            al = AccountManager.getInstance().getAuthToken(sender.uid);
            if (TextUtils.isEmpty(al)) {
                return false;
            }

            request.addHeader("al", al);
        }
        // The "ck" header is removed on every path that returns true.
        request.removeHeader("ck");
        return true;
    }


    private void fillMessageInfo(IMMessage message, Sender sender, SessionId sessionId) {
        // Session fields are copied only for a valid session, and the target uid is the session's
        // chat id.
        if (sessionId != null && sessionId.isValid()) {
            message.setSessionId(sessionId);
            message.setToUid(sessionId.getChatId());
            // For public-service categories the peer uid comes from the session and both app ids
            // are forced to 0; otherwise peer and target app id are both the session's peer app
            // id.
            if (MessageUtils.isPubService(message.getCategory())) {
                message.setPeerUid(sessionId.getPeerUid());
                message.setPeerAppId((short)0);
                message.setToAppId((short) 0);
            } else {
                message.setPeerAppId(sessionId.getPeerAppId());
                message.setToAppId(sessionId.getPeerAppId());
            }
        }
        if (sender != null) {
            message.setFromUid(sender.uid);
            message.setFromName(sender.name);
            // The sender's app id is taken from the account manager, not from the Sender object,
            // which carries only name and uid.
            message.setFromAppId(AccountManager.getInstance().getAppId());
        }
    }

    private JSONObject buildExtraJson(IMMessage message) {
        try {
            JSONObject jsonObject = message.toJson();
            if (jsonObject == null) {
                // A null toJson yields an empty object rather than null, so only a JSONException
                // leads to 10010; in this case no uuid is added.
                return new JSONObject();
            }
            jsonObject.put("uuid", message.getMsgUuid());
            // Categories 3, 10 and 11, the share endpoint's categories, drop the type key; it is
            // put back as "text" only for msgType 1, so any other type is sent with no type key.
            if (message.getCategory() == 3 || message.getCategory() == 10 || message.getCategory() == 11){
                jsonObject.remove("type");
                if (message.getMsgType() == 1) {
                    jsonObject.put("type", "text");
                }
            }

            return jsonObject;
        } catch (JSONException e) {
            return null;
        }

    }

    @Override
    public int sendMessage(final IMMessage imMessage, Sender sender, SessionId sessionId, final IMClient.SendMessageCallback callback) {
        // The path is chosen up front from the category, or from 0 when the session is null, which
        // gives an empty path; validation rejects a null session before anything is scheduled.
        ElephantAuthRequest request = new ElephantAuthRequest(getLinkPath(sessionId != null ? sessionId.getCategory() : 0), new HttpJsonCallback() {

            @Override
            public void onSuccess(JSONObject response) throws Exception {
                // A missing "mid" gives id 0; sts is derived from the id by msgIdToStamp, and
                // status 5 is set before the callback sees the message.
                imMessage.setMsgId(response.optLong("mid", 0));
                imMessage.setSts(MessageUtils.msgIdToStamp(imMessage.getMsgId()));
                imMessage.setMsgStatus(5);
                if (callback != null) {
                    callback.onSuccess(imMessage);
                }
            }

            @Override
            public void onFailure(int code, String msg) throws Exception {
                // The failure code is logged and handed to the callback unchanged.
                IMLog.logError("SendMsgServiceImpl::sendMessage::code:" + code + "," + msg);
                if (callback != null) {
                    callback.onFailure(imMessage, code);

                }
            }
        });

        // A nonzero result is returned as is, without scheduling and without any status callback.
        int ret = sendAuthorizedMessage(request, imMessage, sender, sessionId);
        if (ret != 0) {
            return ret;
        }

        final JSONObject extra = buildExtraJson(imMessage);
        request.setJsonBody(extra);

        request.setRetryStrategy(new DefaultRetryStrategy());
        HttpScheduler.getInstance().schedule(request, 0);
        if (callback != null) {
            // Status 3 is reported right after scheduling, so a return of 0 means the request was
            // queued, not that it was delivered.
            callback.onStatusChanged(imMessage, 3);
        }
        return 0;
    }

    @Override
    public int sendMessageDirect(IMMessage message, Sender sender, SessionId sessionId, boolean isUpdateCts, IMClient.SendMessageCallback callback) {
        // This path does no validation; fillMessageInfo skips a null sender or an invalid session,
        // and isUpdateCts is passed straight to the processor.
        fillMessageInfo(message, sender, sessionId);
        MessageProcessor processor = messageProcessor;
        if (processor != null) {
            return processor.sendMessage(message, isUpdateCts, callback);
        }
        return 10023;
    }
}
