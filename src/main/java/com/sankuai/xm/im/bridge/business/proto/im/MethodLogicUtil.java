/*
 * Static handlers that turn JSON requests coming through the IM bridge into calls on IMClient, its
 * services, the vcard controller and the monitoring and log facilities, then answer through an
 * IProtoMethodResult. A typical handler reads fields with opt getters, rejects bad input with code
 * 10009 or -1, calls the SDK, and answers with a JSONObject built by ProtoUtil conversions. Most
 * handlers catch Throwable and answer -1 with the exception text, so synchronous failures reach
 * the bridge as a failure reply instead of an exception. Asynchronous handlers answer later from
 * SDK callbacks or from ThreadPoolScheduler threads. processOpenEvent routes to the four process*
 * handlers; getMessages relies on replyMessages and OnlineMessageCallback, getSessionList on
 * filterSessions, and sendMessage and resendMessage both end in sendMessageInternal.
 */
package com.sankuai.xm.im.bridge.business.proto.im;

import android.content.Context;

import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.base.entity.BatchQueryRes;
import com.sankuai.xm.base.hornconfig.HornSDK;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.JavaFileUtils;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.IMBridge;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoMethodResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.message.api.MsgAdditionService;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.Message;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.history.HistoryController;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.utils.IMLog;
import com.sankuai.xm.im.utils.IMUtils;
import com.sankuai.xm.im.utils.MessageUtils;
import com.sankuai.xm.im.vcard.InfoQueryParams;
import com.sankuai.xm.im.vcard.VCardController;
import com.sankuai.xm.im.vcard.entity.VCardInfo;
import com.sankuai.xm.imextra.service.chatpresent.SessionMsgSpecialTag;
import com.sankuai.xm.imextra.service.chatpresent.SessionPresentService;
import com.sankuai.xm.log.MLog;
import com.sankuai.xm.login.AccountManager;
import com.sankuai.xm.monitor.MonitorSDKUtils;
import com.sankuai.xm.monitor.cat.CATInfo;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.threadpool.scheduler.ThreadPoolScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields of its own, so each call depends only on its arguments and on SDK singletons;
 * entry points take the request JSON and an IProtoMethodResult, in one order or the other, and
 * report exactly through that result object.
 */
public class MethodLogicUtil {
    /**
     * Answers {"isSupport": bool} for the channel named in the request, as reported by
     * IMClient.isSupportGroupOpposite.
     */
    public static void isSupportGroupOpposite(final JSONObject json, final IProtoMethodResult result) {
        try {
            short channel = ProtoUtil.getChannel(json);
            // A negative channel from ProtoUtil.getChannel is rejected with 10009 before IMClient
            // is touched.
            if (channel < 0) {
                result.onFailure(10009, "channel param error");
                return;
            }
            // The channel is read from json a second time here instead of using the local that was
            // just checked.
            boolean support = IMClient.getInstance().isSupportGroupOpposite(ProtoUtil.getChannel(json));
            JSONObject resultJson = new JSONObject();
            resultJson.put("isSupport", support);
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("isSupportGroupOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Same shape as isSupportGroupOpposite, asking IMClient about person opposite support for the
     * request's channel.
     */
    public static void isSupportPersonOpposite(final JSONObject json,final IProtoMethodResult result) {
        try {
            short channel = ProtoUtil.getChannel(json);
            if (channel < 0) {
                result.onFailure(10009, "channel param error");
                return;
            }
            boolean support = IMClient.getInstance().isSupportPersonOpposite(ProtoUtil.getChannel(json));
            JSONObject resultJson = new JSONObject();
            resultJson.put("isSupport", support);
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("isSupportPersonOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Same shape as isSupportGroupOpposite, asking IMClient about public-account opposite support
     * for the request's channel.
     */
    public static void isSupportPubOpposite(final JSONObject json,final IProtoMethodResult result) {
        try {
            short channel = ProtoUtil.getChannel(json);
            if (channel < 0) {
                result.onFailure(10009, "channel param error");
                return;
            }
            boolean support = IMClient.getInstance().isSupportPubOpposite(ProtoUtil.getChannel(json));
            JSONObject resultJson = new JSONObject();
            resultJson.put("isSupport", support);
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("isSupportPubOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMCLient 参数为sid
    public static void leaveSession(final JSONObject json,final IProtoMethodResult result) {
        try {
            // Success is answered as soon as leaveSession returns; the parsed session id is passed
            // on without a null check.
            IMClient.getInstance().leaveSession(ProtoUtil.parseSessionId(json));
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("leaveSession exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // internal use
    public static void processLog(final IProtoMethodResult result, JSONObject json) {
        try {
            if (json == null) {
                result.onFailure(-1, "param error");
                return;
            }
            // A missing type defaults to "", which the empty check then rejects, so absent and
            // empty types fail the same way.
            String type = json.optString("type", "");
            if (TextUtils.isEmpty(type)) {
                result.onFailure(-1, "param error");
                return;
            }

            // Each of the four levels writes the text under the tag IMKNB; a missing text logs an
            // empty string rather than failing.
            if (TextUtils.equals(type, "debug")) {
                MLog.debug("IMKNB", json.optString("text", ""));
            } else if (TextUtils.equals(type, "info")) {
                MLog.info("IMKNB", json.optString("text", ""));
            } else if (TextUtils.equals(type, "warn")) {
                MLog.warn("IMKNB", json.optString("text", ""));
            } else if (TextUtils.equals(type, "error")) {
                MLog.error("IMKNB", json.optString("text", ""));
            }else if (TextUtils.equals(type, "upload")) {
                // The upload is labelled with the passport and the uid joined by an underscore,
                // for example passport "abc" and uid 42 give "abc_42".
                MLog.upload(AccountManager.getInstance().getPassport() + "_" + AccountManager.getInstance().getUid());
            } else {
                // for other type of process
                BridgeLog.logDebug("not found type:" + type);
            }
            // Unknown types reach this line too after only a debug log, so the caller gets success
            // whether or not the type was handled.
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("logProcess exception:" + e);
            // Unlike most handlers this one reports e.getMessage() without the "exception:"
            // prefix, so the reason may be null.
            result.onFailure(-1, e.getMessage());
        }
    }

    // IMClient only
    public static void loginCancel(final JSONObject json,final IProtoMethodResult result) {
        try {
            // Success only means cancelLogin returned; no outcome of the cancellation is awaited.
            IMClient.getInstance().cancelLogin();
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("loginCancel exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    public static void loginPassport(final JSONObject json, final IProtoMethodResult result) {
        try {
            // Passport is checked before token, so a request missing both reports only the
            // passport error.
            String passport = json.optString("passport", "");
            if (TextUtils.isEmpty(passport)) {
                result.onFailure(10009, "passport param error");
                return;
            }
            String token = json.optString("token", "");
            if (TextUtils.isEmpty(token)) {
                result.onFailure(10009, "token param error");
                return;
            }
            BridgeLog.logWarn("LoginByPassportJsHandler::innerExe passport:" + passport);
            // Success is answered as soon as loginByPassport returns; the login itself is not
            // awaited here.
            IMClient.getInstance().loginByPassport(passport, token);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("loginPassport exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    public static void loginUid(final JSONObject json, final IProtoMethodResult result) {
        try {
            // optLong defaults to 0 and also converts numeric strings, so "uid":"123" is accepted
            // as 123 while a missing, zero or negative uid is rejected.
            long uid = json.optLong("uid", 0);
            if (uid <= 0) {
                result.onFailure(10009, "uid param error");
                return;
            }
            String token = json.optString("token", "");
            if (TextUtils.isEmpty(token)) {
                result.onFailure(10009, "token param error");
                return;
            }
            BridgeLog.logWarn("LoginByUidJsHandler::innerExe passport:" + uid);
            // As with loginPassport, the reply does not wait for the login to complete.
            IMClient.getInstance().loginByUid(uid, token);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("loginUid exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    public static void logout(final JSONObject json,final IProtoMethodResult result) {
        try {
            BridgeLog.logWarn("LogoffJsHandler::innerExe");
            // The warn log runs before logout so the request is recorded even if logout throws
            // into the catch.
            IMClient.getInstance().logout();
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("logout exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Wraps one message as {"message": ...}; used by sendMessageInternal, updateLocalMessage,
     * insertLocalMessage and getMessageByUUID, and turns any conversion error into a -1 failure.
     */
    private static void replyMessage(final IProtoMethodResult result, Message msg) {
        try {
            JSONObject resultJson = new JSONObject();
            resultJson.put("message", ProtoUtil.messageToJson(msg));
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("onMessageResult exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }


    /**
     * Shared reply for message lists; hasMore is null for local-only queries, which leaves the key
     * out, and carries the history callback's end flag otherwise.
     */
    public static void replyMessages(final IProtoMethodResult result, List<IMMessage> list, Boolean hasMore) {
        JSONObject resultJson = new JSONObject();
        try {
            // sort message list
            IMUtils.sortMessages(list, true);
            // Only logs the ids of the outgoing messages; it does not change the list.
            MessageUtils.printMsgIds(list);
            resultJson.put("messages", ProtoUtil.messagesToJson(list));
            if (hasMore != null) {
                resultJson.put("hasMore", hasMore);
            }
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("onMessageResult exception:" + e);
            result.onFailure(-1, "onMessageResult exception:" + e);
        }
    }

    /**
     * Wraps the sessions as {"sessions": [...]} for getSessionList through filterSessions;
     * conversion errors become -1.
     */
    private static void replySessions(final IProtoMethodResult result, List<Session> sessions) {
        JSONObject resultJson = new JSONObject();
        try {
            resultJson.put("sessions", ProtoUtil.sessionsToJson(sessions));
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("onSessionsResult exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Entry point for the open event channel: the request carries a type and a data object, and
     * data is handed unchanged to the matching process* handler, which then answers the result
     * itself.
     */
    public static void processOpenEvent(final JSONObject json, final IProtoMethodResult result) {
        try {
            String type = json.optString("type", "");
            JSONObject data = json.optJSONObject("data");

            // Both a non-empty type and an object-valued data are required; data given as a string
            // or array fails optJSONObject and is rejected here.
            if (TextUtils.isEmpty(type) || (data == null)) {
                result.onFailure(-1, "param error");
                return;
            }

            if (TextUtils.equals(type, "log")) {
                processLog(result, data);
            } else if (TextUtils.equals(type,  "report")) {
                processReport(result, data);
            } else if (TextUtils.equals(type, "config")) {
                processConfig(result, data);
            } else if (TextUtils.equals(type, "cat")) {
                processCat(result, data);
            } else {
                // for other type of process
                BridgeLog.logDebug("not found type:" + type);
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("openDXSDKEvent exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Builds SessionIds from the "sessionIds" array; returns null, not an empty list, when the
     * array is missing or empty, and callers pass that null on as is.
     */
    private static List<SessionId> parseSessionIds(JSONObject json) {
        JSONArray idsArray = json.optJSONArray("sessionIds");
        List<SessionId> ids = null;
        if (idsArray != null && idsArray.length() > 0) {
            ids = new ArrayList<>();
            for (int i = 0; i < idsArray.length(); ++i) {
                // Fields absent from an entry fall back to 0 or "", and sessionType is turned into
                // a category by MessageUtils.pushChatTypeToCategory.
                JSONObject idObj = idsArray.optJSONObject(i);
                long uid = idObj.optLong("uid");
                long peerUid = idObj.optLong("peerUid");
                // The casts to short wrap values outside the short range, for example 40000
                // becomes -25536.
                short peerAppId = (short) idObj.optInt("peerAppId");
                short channelId = (short) idObj.optInt("channelId");
                String sessionType = idObj.optString("sessionType");
                String sid = idObj.optString("sid");
                ids.add(SessionId.create(uid, peerUid, MessageUtils.pushChatTypeToCategory(sessionType), peerAppId, channelId, sid));
            }
        }
        return ids;
    }

    /**
     * Starts playback of a local voice file; the listener is handed to IMClient and receives
     * playback events there, while this method answers success once playVoice returns.
     */
    public static void playVoice(final JSONObject json, final IProtoMethodResult result, IAudioPlayListener listener) {
        try {
            String msgUuid = json.optString("uuid", "");
            // Both uuid and path must be non-empty; uuid is checked first.
            if (android.text.TextUtils.isEmpty(msgUuid)) {
                result.onFailure(10009, "msgUuid param error");
                return;
            }
            String fileLocalPath = json.optString("path", "");
            if (android.text.TextUtils.isEmpty(fileLocalPath)) {
                result.onFailure(10009, "path param error");
                return;
            }
            BridgeLog.logWarn("PlayVoiceJsHandler::innerExe msgUuid:" + msgUuid + " path:" + fileLocalPath);
            IMClient.getInstance().playVoice(msgUuid, fileLocalPath, listener);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("playVoice exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void queryGroupOpposite(final JSONObject json, final IProtoMethodResult result) {
        // Requires a non-empty messages array, which ProtoUtil.parseMessages converts; the reply
        // does not wait for the opposite query to finish.
        try {
            JSONArray msgArr = json.optJSONArray("messages");
            if ((msgArr == null) || (msgArr.length() <= 0)) {
                result.onFailure(10009, "messages param error");
                return;
            }
            List<Message> msgs = ProtoUtil.parseMessages(msgArr);
            IMClient.getInstance().queryGroupOpposite(ProtoUtil.parseSessionId(json), msgs);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("queryGroupOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Looks up additions for a list of message ids in one session type and channel and answers
     * {"additions": [...]} from the service callback.
     */
    public static void queryMsgAddition(final JSONObject json, final IProtoMethodResult result) {
        try {
            JSONArray array = json.optJSONArray("mids");
            String sessionType = json.optString("sessionType");
            // channelId defaults to 0 and is narrowed to short; sessionType is required and
            // becomes a category through pushChatTypeToCategory.
            short channelId = (short) json.optInt("channelId", 0);
            if ((array == null) || (array.length() <= 0) || TextUtils.isEmpty(sessionType)) {
                result.onFailure(10009, "messages param error");
                return;
            }
            List<Long> mids = new ArrayList<>();
            // Ids arrive as strings; optString also renders a numeric element as text. Empty
            // entries are skipped, but a non-numeric one makes Long.parseLong throw, which aborts
            // the whole request into the catch. Example: ["12","","x"] keeps 12, skips "", then
            // fails on "x".
            for (int i = 0; i < array.length(); i++) {
                String midStr = array.optString(i);
                if (!TextUtils.isEmpty(midStr)) {
                    mids.add(Long.parseLong(midStr));
                }
            }

            IMClient.getInstance().getService(MsgAdditionService.class).getAdditions(mids, channelId, MessageUtils.pushChatTypeToCategory(sessionType), 0, new Callback<List<MsgAddition>>() {
                @Override
                public void onSuccess(List<MsgAddition> data) {
                    JSONObject resultJson = new JSONObject();
                    try {
                        resultJson.put("additions", ProtoUtil.additionsToJson(data));
                        result.onSuccess(resultJson);
                    } catch (JSONException e) {
                        result.onFailure(-1, e.getMessage());
                    }

                }

                @Override
                public void onFailure(int code, String reason) {
                    // SDK failure codes are mapped through ProtoUtil.convertErrorCode before
                    // reaching the bridge.
                    result.onFailure(ProtoUtil.convertErrorCode(code), "QueryMsgAdditionJsHandler::exception info: message=" + reason);
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("queryMsgAddition exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void queryPersonOpposite(final JSONObject json, final IProtoMethodResult result) {
        // Collects sent and received message ids; getLong throws on an entry that is not numeric,
        // so one bad id fails the whole request with -1.
        try {
            List<Long> sendMsgs = new ArrayList<>();
            JSONArray sendArr = json.optJSONArray("msgIdsSend");
            if ((sendArr != null) && (sendArr.length() > 0)) {
                for (int i = 0; i < sendArr.length(); i++) {
                    long id = sendArr.getLong(i);
                    sendMsgs.add(id);
                }
            }

            List<Long> recvMsgs = new ArrayList<>();
            JSONArray recvArr = json.optJSONArray("msgIdsRecv");
            if ((recvArr != null) && (recvArr.length() > 0)) {
                for (int i = 0; i < recvArr.length(); i++) {
                    long id = recvArr.getLong(i);
                    recvMsgs.add(id);
                }
            }

            // At least one of the two lists must have entries; for example msgIdsSend [5] with
            // msgIdsRecv missing passes with an empty received list.
            if (CollectionUtils.isEmpty(sendMsgs) && CollectionUtils.isEmpty(recvMsgs)) {
                result.onFailure(10009, "messages param error");
                return;
            }
            IMClient.getInstance().queryPersonOpposite(ProtoUtil.parseSessionId(json), sendMsgs, recvMsgs);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("queryPersonOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void queryPubOpposite(final JSONObject json, final IProtoMethodResult result) {
        try {
            // Takes only the session id; success is answered once queryPubOpposite returns.
            IMClient.getInstance().queryPubOpposite(ProtoUtil.parseSessionId(json));
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("queryPubOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Marks one session as read by wrapping its id in a single-element list for readSessions; the
     * answer comes from that callback, not from this method.
     */
    public static void readSession(final JSONObject json, final IProtoMethodResult result) {
        try {
            SessionId sid = ProtoUtil.parseSessionId(json);
            BridgeLog.logWarn("ReadSessionJsHandler::innerExe sessionid:" + sid);
            IMClient.getInstance().readSessions(CollectionUtils.asList(sid), new Callback<String>() {
                @Override
                public void onSuccess(String data) {
                    result.onSuccess(new JSONObject());
                }

                @Override
                public void onFailure(int code, String reason) {
                    // Failure codes are converted for the bridge, unlike readSessionsWithStamp.
                    result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                }
            });

        } catch (Throwable e) {
            BridgeLog.logDebug("readSessions exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void readSessionsWithStamp(final JSONObject json, final IProtoMethodResult result) {
        // Marks several sessions read up to given stamps; each sessionReads entry holds a
        // sessionId object and a positive stamp.
        try {
            JSONArray readArray = json.optJSONArray("sessionReads");
            if ((readArray == null) || (readArray.length() <= 0)) {
                result.onFailure(10009, "param error");
                return;
            }

            // Keyed by SessionId, so an entry whose id equals an earlier one replaces that earlier
            // stamp.
            HashMap<SessionId, Long> stampMap = new HashMap<>();
            for (int index = 0; index < readArray.length(); index++) {
                // Entries that are not objects, whose id parses to null, or whose stamp is missing
                // or not positive are skipped silently instead of failing the request.
                JSONObject sessionRead = readArray.optJSONObject(index);
                if (sessionRead != null) {
                    SessionId sid = ProtoUtil.parseSessionId(sessionRead.optJSONObject("sessionId"));
                    if (sid != null) {
                        long stamp = sessionRead.optLong("stamp", 0);
                        if (stamp > 0) {
                            stampMap.put(sid, stamp);
                        }
                    }
                }
            }

            // Rejects the request only when every entry was skipped, so partly valid input is
            // accepted for its valid part.
            if (stampMap.isEmpty()) {
                result.onFailure(10009, "param error");
                return;
            }

            IMClient.getInstance().readSessionsWithStamp(stampMap, new Callback<String>() {
                @Override
                public void onSuccess(String messageId) {
                    result.onSuccess(new JSONObject());
                }

                @Override
                public void onFailure(int code, String reason) {
                    // The SDK code is passed through unconverted here, with the reason prefixed by
                    // the method name.
                    result.onFailure(code, "readSessionsWithStamp info: message=" + reason);
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("readSessionsWithStamp exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void recordAmplitude(final JSONObject json, final IProtoMethodResult result) {
        try {
            // The amplitude from IMClient is narrowed to int by the cast before being sent as
            // {"amplitude": n}.
            int amp = (int) IMClient.getInstance().getRecordAmplitude();
            JSONObject ampJsonObject = new JSONObject();
            ampJsonObject.put("amplitude", amp);
            result.onSuccess(ampJsonObject);
        } catch (Throwable e) {
            BridgeLog.logDebug("recordAmplitude exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void recordDuration(final JSONObject json, final IProtoMethodResult result) {
        try {
            // Only a positive duration is accepted; a missing one defaults to 0 and is rejected.
            int duration = json.optInt("duration", 0);
            if (duration <= 0) {
                result.onFailure(10009, "duration param error");
                return;
            }
            IMClient.getInstance().setMaxRecordDuration(duration);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("recordDuration exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // internal use
    public static void processReport(final IProtoMethodResult result, JSONObject json) {
        try {
            if (json == null) {
                result.onFailure(-1, "param error");
                return;
            }
            String type = json.optString("type", "");
            String subType = json.optString("subType", "");
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(subType)) {
                result.onFailure(-1, "param error");
                return;
            }

            // Only type "magic" is acted on; other types are logged and still answered with
            // success below.
            if (TextUtils.equals(type, "magic")) {
                // A missing data array skips the report entirely yet still returns success.
                JSONArray array = json.optJSONArray("data");
                if (array != null) {
                    Map<String, Object> data = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject tmp = array.optJSONObject(i);
                        if (tmp != null) {
                            // Entries that are not objects are skipped, values are kept as
                            // strings, and a repeated key overwrites the earlier one:
                            // [{"key":"a","value":"1"},{"key":"a","value":"2"}] reports {"a":"2"}.
                            data.put(tmp.optString("key"), tmp.optString("value"));
                        }
                    }
                    // The collected map is reported under subType, so subType names the monitor
                    // event.
                    MonitorSDKUtils.report(subType, data);
                }
            } else {
                BridgeLog.logDebug("not found type:" + type);
            }
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("reportProcess exception:" + e);
            result.onFailure(-1, e.getMessage());
        }
    }

    /**
     * Resends a stored message: it is looked up by category and uuid, then pushed through
     * sendMessageInternal with resend set, which answers the result.
     */
    public static void resendMessage(final JSONObject json, final IProtoMethodResult result, final IMClient.SendMessagePreProcessableCallback callback) {
        try {
            final String uuid = json.optString("uuid");
            if (TextUtils.isEmpty(uuid)) {
                BridgeLog.logDebug("ResendMessageJsHandler,msg uuid cannot be null.");
                result.onFailure(-1, "msg uuid cannot be null.");
                return;
            }
            BridgeLog.logWarn("ResendMessageJsHandler::innerExe category:" + ProtoUtil.getCategory(json) + " msgUuid:" + uuid);

            IMClient.getInstance().getMessageByUuid(ProtoUtil.getCategory(json), uuid, new IMClient.OperationCallback<IMMessage>() {
                @Override
                public void onResult(IMMessage result1) {
                    // A uuid with no stored message in that category fails with -1 instead of
                    // sending anything.
                    if (result1 == null) {
                        BridgeLog.logDebug("ResendMessageJsHandler, cannot find msg with uuid " + uuid);
                        result.onFailure(-1, "cannot find msg with uuid " + uuid);
                    } else {
                        sendMessageInternal(result, result1, true, callback);
                    }
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("resendMessage exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void sendGroupOpposite(final JSONObject json, final IProtoMethodResult result) {
        // Same validation and parsing as queryGroupOpposite, then hands the messages to
        // sendGroupOpposite without awaiting it.
        try {
            JSONArray msgArr = json.optJSONArray("messages");
            if ((msgArr == null) || (msgArr.length() <= 0)) {
                result.onFailure(10009, "messages param error");
                return;
            }
            List<Message> msgs = ProtoUtil.parseMessages(msgArr);
            IMClient.getInstance().sendGroupOpposite(ProtoUtil.parseSessionId(json), msgs);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("sendGroupOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    public static void sendMessage(final JSONObject json, final IProtoMethodResult result, final IMClient.SendMessagePreProcessableCallback callback) {
        try {
            // ProtoUtil.parseMessage builds the outgoing message from the request; a null result
            // means the JSON could not be turned into a message.
            IMMessage msg = ProtoUtil.parseMessage(json);
            if (msg == null) {
                result.onFailure(10009, "param error");
                return;
            }

            // Categories that ProtoUtil marks app-id free get both peer and target app ids cleared
            // to 0; for others the peer app id is copied from the target app id so the two agree
            // before sending.
            if (ProtoUtil.isAppIdFreeCategory(msg.getCategory())) {
                msg.setPeerAppId((short) 0);
                msg.setToAppId((short) 0);
            } else {
                msg.setPeerAppId(msg.getToAppId());
            }

            // resend is false here, which is what separates a new send from resendMessage.
            sendMessageInternal(result, msg, false, callback);

        } catch (Throwable e) {
            BridgeLog.logDebug("sendMessage exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void sendPersonOpposite(final JSONObject json, final IProtoMethodResult result) {
        // Unlike sendGroupOpposite, the parsed messages are reduced to their message ids before
        // the call.
        try {
            JSONArray msgArr = json.optJSONArray("messages");
            if ((msgArr == null) || (msgArr.length() <= 0)) {
                result.onFailure(10009, "messages param error");
                return;
            }
            List<Message> msgs = ProtoUtil.parseMessages(msgArr);
            // A non-empty array can still parse into no messages, so the parsed list is checked
            // again.
            if (CollectionUtils.isEmpty(msgs)) {
                result.onFailure(10009, "messages param error");
                return;
            }
            List<Long> msgIds = new ArrayList<>();
            // Ids keep the order of the messages array, for example messages with ids 7 and 9 give
            // [7, 9].
            for (int i = 0, size = msgs.size(); i < size; i++) {
                msgIds.add(msgs.get(i).getMsgId());
            }
            IMClient.getInstance().sendPersonOpposite(ProtoUtil.parseSessionId(json), msgIds);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("sendPersonOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void addDownload(final JSONObject json, final IProtoMethodResult result) {
        // Two modes: a non-zero downloadType downloads a plain URL into the media folder for its
        // file type; zero means the body object describes a media message whose attachment is
        // downloaded.
        try {
            String url = json.optString("url", "");
            if (TextUtils.isEmpty(url)) {
                result.onFailure(10009, "url param error");
                return;
            }
            int value = json.optInt("downloadType", 0);
            // The target path is the media folder for the mapped file type joined with the file
            // name taken from the url.
            if (value != 0) {
                int fileType = ProtoUtil.downloadTypeToFileType(value);
                String fileLocalPath = JavaFileUtils.joinPath(IMClient.getInstance().getMediaFolder(fileType), FileUtils.getFileName(url));
                BridgeLog.logWarn("AddDownloadJsHandler::innerExe url:" + url + " localPath:" + fileLocalPath + " fileType:" + value);
                // The request's raw downloadType value is passed to addDownload, while the folder
                // above was chosen from the mapped file type.
                IMClient.getInstance().addDownload(url, fileLocalPath, value, true);
                result.onSuccess(new JSONObject());
            } else {
                JSONObject json2 = json.optJSONObject("body");
                Message message = ProtoUtil.parseMessage(json2);
                // instanceof is false for null too, so both an unparsable body and a non-media
                // message are rejected here.
                if (!(message instanceof MediaMessage)) {
                    result.onFailure(10009, "cannot obtain IMMessage from json.");
                    return;
                }
                int msgType = message.getMsgType();
                // In this mode the file type comes from the message type, not from downloadType.
                int fileType = ProtoUtil.msgTypeToFileType(message.getMsgType());
                String fileLocalPath = JavaFileUtils.joinPath(IMClient.getInstance().getMediaFolder(fileType), FileUtils.getFileName(url));
                BridgeLog.logWarn(
                        "AddDownloadJsHandler::innerExe url:" + url + " localPath:" + fileLocalPath + " fileType:" + fileType + " message:" + message.keyParamToString());
                IMClient.getInstance().addMessageDownload((MediaMessage) message, url, fileLocalPath, fileType);
                result.onSuccess(new JSONObject());
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("addDownload exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void sendPubOpposite(final JSONObject json, final IProtoMethodResult result) {
        // The pub opposite mark is taken from the "time" field and must be positive; a missing
        // field defaults to 0 and is rejected.
        try {
            long mid = json.optLong("time", 0);
            if (mid <= 0) {
                result.onFailure(10009, "time param error");
                return;
            }
            IMClient.getInstance().sendPubOpposite(ProtoUtil.parseSessionId(json), mid);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("sendPubOpposite exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Recalls a stored message found by category and uuid; the SDK returns a code synchronously
     * and the passed callback receives later events.
     */
    public static void cancelMessage(final JSONObject json, final IProtoMethodResult result, final IMClient.SendMessagePreProcessableCallback callback) {
        try {
            final String uuid = json.optString("uuid");
            if (TextUtils.isEmpty(uuid)) {
                BridgeLog.logDebug("CancelMessageJsHandler,msgUuid cannot be null" + uuid);
                result.onFailure(-1, "msgUuid cannot be null" + uuid);
                return;
            }

            // When the admin flag is set, the current user's uid is stamped as admin uid on the
            // message before cancelling, so the cancel is sent as an admin action.
            final boolean isAdminCancel = json.optBoolean("isAdminCancel", false);
            BridgeLog.logWarn("CancelMessageJsHandler::innerExe category:" + ProtoUtil.getCategory(json) + " msgUuid:" + uuid + " isCancelledByAdmin:" + isAdminCancel);

            IMClient.getInstance().getMessageByUuid(ProtoUtil.getCategory(json), uuid, new IMClient.OperationCallback<IMMessage>() {
                @Override
                public void onResult(IMMessage result1) {
                    if (result1 != null) {
                        if (isAdminCancel) {
                            result1.setAdminUid(IMClient.getInstance().getUid());
                        }
                        // A non-zero code is converted and reported as failure; zero answers
                        // success right away without waiting for callback events.
                        int resultcode = IMClient.getInstance().cancelMessage(result1, callback);
                        if (resultcode != 0) {
                            result.onFailure(ProtoUtil.convertErrorCode(resultcode), "cancel message fail");
                        } else {
                            result.onSuccess(new JSONObject());
                        }
                    } else {
                        BridgeLog.logDebug("CancelMessageJsHandler,cannot find msg with msgUuid" + uuid);
                        result.onFailure(-1, "cannot find msg with msgUuid " + uuid);
                    }
                }
            });

        } catch (Throwable e) {
            BridgeLog.logDebug("cancelMessage exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void setAllowBackgroundLogin(final JSONObject json, final IProtoMethodResult result) {
        try {
            // A missing allow field defaults to false, so omitting it turns background login off.
            boolean allow = json.optBoolean("allow", false);
            IMClient.getInstance().getConnectionClient().setAllowBackgroundLogin(allow);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("setAllowBackgroundLogin exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // internal use
    public static void processCat(final IProtoMethodResult result, JSONObject json) {
        try {
            if (json == null) {
                result.onFailure(-1, "param error");
                return;
            }
            String url = json.optString("url", "");
            // url is the only required field; the numeric fields default to 0 and extra to "".
            if (TextUtils.isEmpty(url)) {
                result.onFailure(-1, "param error");
                return;
            }
            CATInfo catEntityProxy = new CATInfo();
            catEntityProxy.url = url;
            catEntityProxy.code = json.optInt("code", 0);
            catEntityProxy.requestSize = json.optInt("requestSize", 0);
            catEntityProxy.responseSize = json.optInt("responseSize", 0);
            catEntityProxy.time = json.optLong("time", 0);
            catEntityProxy.extra = json.optString("extra", "");
            catEntityProxy.tunnel = json.optInt("tunnel", 0);
            ServiceManager.getMonitorService().reportCat(catEntityProxy);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("catProcess exception:" + e);
            result.onFailure(-1, e.getMessage());
        }
    }

    /**
     * Starts recording with the given listener; a non-zero start code is passed to the bridge
     * unconverted and with an empty reason.
     */
    public static void startAudioRecord(final JSONObject json, final IProtoMethodResult result, IRecordListener listener) {
        try {
            BridgeLog.logWarn("StartRecordVoiceJsHandler::innerExe");
            int resultcode = IMClient.getInstance().startRecordVoice(listener);
            if (resultcode != 0) {
                result.onFailure(resultcode, "");
            } else {
                result.onSuccess(new JSONObject());
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("startAudioRecord exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Clears sessions filtered by optional channel ids and session types up to cleanTs; the answer
     * comes from the cleanSessions callback.
     */
    public static void cleanSessions(final JSONObject json, final IProtoMethodResult result) {
        try {
            JSONArray array = json.optJSONArray("channelIds");
            JSONArray categoryArray = json.optJSONArray("sessionTypes");
            // cleanTs defaults to 0 when absent.
            long cleanTs = json.optLong("cleanTs");
            short[] channelIds = null;
            int[] category = null;

            // A missing or empty channelIds array leaves channelIds null rather than an empty
            // array; entries are narrowed to short.
            if (array != null && array.length() > 0) {
                channelIds = new short[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    channelIds[i] = (short) array.optInt(i);
                }
            }

            // Session type strings are turned into categories by ProtoUtil.sessionTypeToCategory;
            // for example channelIds [1,2] with no sessionTypes passes short[]{1,2} and a null
            // category array.
            if (categoryArray != null && categoryArray.length() > 0) {
                category = new int[categoryArray.length()];
                for (int i = 0; i < categoryArray.length(); i++) {
                    category[i] = ProtoUtil.sessionTypeToCategory(categoryArray.optString(i));
                }
            }

            IMClient.getInstance().cleanSessions(channelIds, category, cleanTs, new Callback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    result.onSuccess(new JSONObject());
                }

                @Override
                public void onFailure(int code, String reason) {
                    result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("cleanSessions exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Stops or cancels recording; cancelling also calls the listener directly, while a normal stop
     * leaves the listener untouched by this method.
     */
    public static void stopAudioRecord(final JSONObject json, final IProtoMethodResult result, IRecordListener listener) {
        try {
            BridgeLog.logWarn("StopRecordVoiceJsHandler::innerExe");
            boolean isCancel = json.optBoolean("isCancel", false);
            if (isCancel) {
                IMClient.getInstance().cancelRecordVoice();
                // After a cancel the listener gets a finish callback with zero values and a null
                // third argument, so it learns the recording ended.
                listener.onRecordFinished(0L, 0L, null);
            } else {
                IMClient.getInstance().stopRecordVoice();
            }
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            result.onFailure(-1, "exception:" + e);
        }
    }

    // internal use
    public static void processConfig(final IProtoMethodResult result, JSONObject json) {
        try {
            if (json == null) {
                result.onFailure(-1, "param error");
                return;
            }
            String type = json.optString("type", "");
            String key = json.optString("key", "");
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(key)) {
                result.onFailure(-1, "param error");
                return;
            }
            if (TextUtils.equals(type, "localGet")) {
                JSONObject retObject = new JSONObject();
                // A key never stored reads back as "".
                retObject.put("value", ElephantSharedPreference.getInstance().getString(key, ""));
                result.onSuccess(retObject);
            } else if (TextUtils.equals(type, "localSet")) {
                String value = json.optString("value", "");
                // The value defaults to "" when missing, and the stored value is echoed back in
                // the reply.
                ElephantSharedPreference.getInstance().putString(key, value);
                JSONObject retObject = new JSONObject();
                retObject.put("value", value);
                result.onSuccess(retObject);
            } else if (TextUtils.equals(type, "onlineGet")) {
                JSONObject retObject = new JSONObject();
                // If getConfig returns null, JSONObject.put with null removes the key, so the
                // reply is an empty object.
                retObject.put("value", HornSDK.getInstance().getConfig(key));
                result.onSuccess(retObject);
            } else {
                // for other type of process
                BridgeLog.logDebug("not found type:" + type);
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("configProcess exception:" + e);
            result.onFailure(-1, e.getMessage());
        }
    }

    // IMClient only
    public static void stopPlayVoice(final JSONObject json, final IProtoMethodResult result) {
        try {
            BridgeLog.logWarn("StopPlayVoiceJsHandler::innerExe");
            // Success is answered once stopPlayVoice returns.
            IMClient.getInstance().stopPlayVoice();
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("stopPlayVoice exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Deletes a message parsed from the request; on success the reply holds the message the SDK
     * returns.
     */
    public static void deleteLocalMessage(final JSONObject json, final IProtoMethodResult result) {
        try {
            IMMessage message = ProtoUtil.parseMessage(json);
            if (message == null) {
                result.onFailure(10009, "cannot obtain IMMessage from json.");
            } else {
                BridgeLog.logWarn("DeleteLocalMsgJsHandler::innerExe message:" + message.keyParamToString());
                IMClient.getInstance().deleteLocalMessage(message, new Callback<IMMessage>() {
                    @Override
                    public void onSuccess(IMMessage data) {
                        try {
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("message", ProtoUtil.messageToJson(data));
                            result.onSuccess(resultJson);
                        } catch (Throwable e) {
                            BridgeLog.logDebug("DeleteLocalMsgJsHandler::exception info: " + e);
                            result.onFailure(-1, "DeleteLocalMsgJsHandler::exception info: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int code, String reason) {
                        // The SDK's code and reason are dropped here; the bridge gets -1 with a
                        // fixed text.
                        result.onFailure(-1, "failed in inserting local message.");
                    }
                });
            }

        } catch (Throwable e) {
            BridgeLog.logDebug("deleteLocalMessage exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void updateLocalMessage(final JSONObject json, final IProtoMethodResult result) {
        // Updates a stored message; the parsed message needs a non-empty msgUuid, and the answer
        // comes from the update callback.
        try {
            IMMessage message = ProtoUtil.parseMessage(json);
            if ((message == null) || TextUtils.isEmpty(message.getMsgUuid())) {
                result.onFailure(10009, "cannot obtain IMMessage from json.");
            } else {
                BridgeLog.logWarn("UpdateLocalMsgJsHandler::innerExe message:" + message);
                IMClient.getInstance().updateMessage(message, new IMClient.OperationCallback<IMMessage>() {
                    @Override
                    public void onResult(IMMessage result1) {
                        // A null result from updateMessage is treated as a failed update and
                        // reported with 10009.
                        if (result1 == null) {
                            result.onFailure(10009, "failed in updateMessage local message.");
                        } else {
                            replyMessage(result, result1);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("updateLocalMessage exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Deletes a session in two steps: fetch it first, then delete, so the listener can be given
     * the session as it was before deletion.
     */
    public static void deleteSession(final JSONObject json, final IProtoMethodResult result, final IMClient.OnSessionChangeListener listener) {
        try {
            // shouldDeleteMessage defaults to false, so without it the session is removed but its
            // messages are not asked to be deleted.
            final boolean delete = json.optBoolean("shouldDeleteMessage", false);
            final SessionId sid = ProtoUtil.parseSessionId(json);
            if (sid == null) {
                result.onFailure(10009, "param error");
                return;
            }
            IMClient.getInstance().getSession(sid, new IMClient.OperationCallback<Session>() {
                @Override
                public void onResult(Session sessionWrapper) {
                    // A session that cannot be found is answered with success, so deleting an
                    // absent session is not an error.
                    if (sessionWrapper != null) {
                        IMClient.getInstance().deleteSession(sid, delete, new Callback<Void>() {
                            @Override
                            public void onSuccess(Void data) {
                                final List<Session> sessions = new ArrayList<>();
                                sessions.add(sessionWrapper);
                                // The listener is optional and is notified before the bridge gets
                                // its success reply.
                                if (listener != null) {
                                    listener.onSessionDeleted(sessions);
                                }
                                result.onSuccess(new JSONObject());
                            }

                            @Override
                            public void onFailure(int code, String reason) {
                                result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                            }
                        });
                    } else {
                        result.onSuccess(new JSONObject());
                    }
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("deleteSession exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Sends or resends a message; the immediate reply reflects only the synchronous result code,
     * while delivery events go to the callbacks.
     */
    public static void sendMessageInternal(final IProtoMethodResult result, IMMessage message, boolean resend, IMClient.SendMessagePreProcessableCallback callback) {

        // The bridge-wide pre-process callback is fetched on each call, so a callback set on
        // IMBridge takes effect from the next send.
        final IMClient.SendMessagePreProcessableCallback preProcessCallback = IMBridge.getInstance().getPreProcessCallback();
        final IMClient.SendMessagePreProcessableCallback exeCallback = callback;

        // Forwards each event first to the pre-process callback and then to the caller's callback;
        // preProcess goes only to the pre-process callback.
        IMClient.SendMessagePreProcessableCallback actualCallBack = new IMClient.SendMessagePreProcessableCallback() {
            @Override
            public void onSuccess(IMMessage message) {
                preProcessCallback.onSuccess(message);
                exeCallback.onSuccess(message);
            }

            @Override
            public void onStatusChanged(IMMessage message, int executerId) {
                preProcessCallback.onStatusChanged(message, executerId);
                exeCallback.onStatusChanged(message, executerId);
            }

            @Override
            public void onPrepared(IMMessage message) {
                preProcessCallback.onPrepared(message);
                exeCallback.onPrepared(message);
            }

            @Override
            public void onMediaStatusChanged(MediaMessage message, int filetype) {
                preProcessCallback.onMediaStatusChanged(message, filetype);
                exeCallback.onMediaStatusChanged(message, filetype);
            }

            @Override
            public void onFailure(IMMessage msg, int code) {
                // The code is converted once here so both callbacks see the same bridge-level
                // code.
                int tempCode = ProtoUtil.convertErrorCode(code);
                preProcessCallback.onFailure(msg, tempCode);
                exeCallback.onFailure(msg, tempCode);
            }

            @Override
            public void onProgress(MediaMessage message, double sendProgress, double uploadProgress) {
                preProcessCallback.onProgress(message, sendProgress, uploadProgress);
                exeCallback.onProgress(message, sendProgress, uploadProgress);
            }

            @Override
            public void preProcess(IMMessage message, com.sankuai.xm.base.callback.Callback<IMMessage> callback) {
                preProcessCallback.preProcess(message, callback);
            }
        };

        int resultcode = 0;
        // Data messages go through sendDataMessage with only the caller's callback, so the
        // pre-process callback does not see them.
        if (message instanceof DataMessage) {
            resultcode = IMClient.getInstance().sendDataMessage((DataMessage)message, callback);
        } else {
            // The wrapper is used only when a pre-process callback exists, since the wrapper calls
            // it without a null check.
            resultcode = IMClient.getInstance().sendMessage(message, resend, preProcessCallback != null ? actualCallBack : exeCallback);
        }

        if (resultcode == 0) {
            // On code 0 the reply carries the message as it stands when send returns; later status
            // changes reach only the callbacks.
            replyMessage(result, message);
        } else {
            result.onFailure(ProtoUtil.convertErrorCode(resultcode), "send message failed.");
        }
    }

    // IMClient only
    public static void enterSession(final JSONObject json, final IProtoMethodResult result) {
        try {
            // Success is answered as soon as enterSession returns.
            IMClient.getInstance().enterSession(ProtoUtil.parseSessionId(json));
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("enterSession exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Feeds callback with an unread total: without tags IMClient counts for the channel; with tags
     * a pool thread sums the sessions matching the tags.
     */
    private static void fetchUnreadCount(final IProtoMethodResult result, final short channel, final JSONArray tagIds, final Callback<Integer> callback) {
        if (tagIds == null) {
            IMClient.getInstance().getUnreadCount(channel, callback);
        } else {
            //获取unreadCount
            final SessionPresentService service = ServiceManager.getService(SessionPresentService.class);
            // Without the SessionPresentService the failure goes straight to result and callback
            // is never called.
            if (service == null) {
                result.onFailure(10009, "SessionPresentService is not available.");
                return;
            }
            ThreadPoolScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Tag ids are read as strings into a set, so repeated tags collapse into one.
                    Set<String> tagSet = new HashSet<>(tagIds.length());
                    for (int i = 0; i < tagIds.length(); i++) {
                        tagSet.add(tagIds.optString(i));
                    }

                    List<Session> tagSessions = service.querySessionsByTags(0, channel, tagSet);
                    int unreadCount = 0;
                    if (!CollectionUtils.isEmpty(tagSessions)) {
                        for (Session item : tagSessions) {
                            // Channel -1 counts every returned session; otherwise only sessions in
                            // that channel. Example: unread 3 in channel 1 and 5 in channel 2 give
                            // 3 for channel 1 and 8 for -1.
                            if (channel == -1 || item.getSessionId().getChannel() == channel) {
                                unreadCount += item.getUnRead();
                            }
                        }
                    }
                    // The total is delivered on the pool thread, not on the caller's thread.
                    CallbackHelper.onSuccess(callback, unreadCount);
                }
            });
        }
    }

    /**
     * Fetches one message by uuid or, failing that, by mid; uuid wins when both are present.
     */
    public static void getMessageByUUID(final JSONObject json, final IProtoMethodResult result) {
        try {
            String uuid = json.optString("uuid");
            // mid comes from a string parsed with a default of 0, so {"mid":"abc"} with no uuid
            // ends in the params error.
            long mid = TextUtils.parseLong(json.optString("mid"), 0);
            if (!TextUtils.isEmpty(uuid) || (mid > 0)) {
                IMClient.OperationCallback<IMMessage> callback = new IMClient.OperationCallback<IMMessage>() {
                    @Override
                    public void onResult(IMMessage message) {
                        // The callback answers with whatever the lookup returns, including a
                        // missing message, through replyMessage.
                        replyMessage(result, message);
                    }
                };
                if (!TextUtils.isEmpty(uuid)) {
                    IMClient.getInstance().getMessageByUuid(ProtoUtil.getCategory(json), uuid, callback);
                } else {
                    IMClient.getInstance().getMessageByMsgId(ProtoUtil.getCategory(json), mid, callback);
                }
            } else {
                result.onFailure(10009, "params error");
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("getMessageByUUID exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Loads a page of messages for a session; direction, type and queryType choose between
     * directional history, local only, server only, or local first and then server.
     */
    public static void getMessages(final JSONObject json, final IProtoMethodResult result) {
        try {
            final SessionId sid = ProtoUtil.parseSessionId(json);
            String type = json.optString("type", "mid");
            final int limit;
            // The limit is kept within 1 to 30: 50 becomes 30, 0 and -5 become 30, 10 stays 10.
            int temp = json.optInt("limit", 30);
            if (temp > 30) {
                BridgeLog.logVerbose("GetMessagesJsHandler::innerExe params limit");
                temp = 30;
            }
            limit = (temp <= 0) ? 30 : temp;
            // Unset bounds default to the widest range: mid, end and sts to Long.MAX_VALUE and
            // start to 0.
            final long mid = json.optLong("mid", Long.MAX_VALUE);
            final long st = json.optLong("start", 0);
            final long et = json.optLong("end", Long.MAX_VALUE);
            final long sts = json.optLong("sts", Long.MAX_VALUE);
            final int direction = json.optInt("direction", 0);
            String queryType = json.optString("queryType", "");
            BridgeLog.logWarn(
                    "GetMessagesJsHandler::innerExe sid:" + sid + " type:" + type + " limit:" + limit + " mid:" + mid + " st:" + st + " et:" + et + " sts:" + sts + " direction:" + direction + " queryType:" + queryType);

            // A positive direction overrides type and queryType and runs a directional history
            // query from mid, merged by OnlineMessageCallback with an empty local list.
            if (direction > 0) {
                IMClient.getInstance()
                        .queryHistoryMessagesByDirection(sid, mid, limit, 1, new OnlineMessageCallback(result, new ArrayList<IMMessage>()));
            } else if (TextUtils.equalsAny(type, "mid", "timeRange")) {
                final String messageType = type;
                // The upper bound depends on type: "mid" uses sts and "timeRange" uses end; for
                // example type "mid" with sts 1000 and end 2000 gives 1000.
                final long endTimestamp = TextUtils.equals(messageType, "mid") ? sts : et;
                // queryType "local" answers with local results only, so hasMore is left out of the
                // reply.
                if (TextUtils.equals(queryType, "local")) {
                    IMClient.OperationCallback<List<IMMessage>> callback = new IMClient.OperationCallback<List<IMMessage>>() {
                        @Override
                        public void onResult(List<IMMessage> result1) {
                            replyMessages(result, result1, null);
                        }
                    };

                    if (TextUtils.equals(messageType, "mid")) {
                        IMClient.getInstance().getLocalMessagesByMid(sid, endTimestamp, st, limit, callback);
                    } else {
                        IMClient.getInstance().getLocalMessagesByTimeRange(sid, st, endTimestamp, limit, (short) 0, callback);
                    }
                } else if (TextUtils.equals(queryType, "server")) {
                    HistoryController.HistoryMessageCallback callback = new HistoryController.HistoryMessageCallback() {
                        @Override
                        public void onFailure(int code, String reason) {
                            result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                        }

                        // For server queries the history end flag is passed to the reply as
                        // hasMore.
                        @Override
                        public void onSuccess(SessionId sid, List<IMMessage> messages, boolean end) {
                            replyMessages(result, messages, end);

                        }
                    };

                    if (TextUtils.equals(messageType, "timeRange")) {
                        IMClient.getInstance().queryHistoryMessagesByTimeRange(sid, st, endTimestamp, limit, callback);
                    } else if (TextUtils.equals(messageType, "mid")) {
                        // The server mid query passes mid and start; the computed upper bound is
                        // not used on this path.
                        IMClient.getInstance().queryHistoryMessagesByMid(sid, mid, st, limit, false, callback);
                    }
                } else {
                    // Any other queryType, including the empty default, reads local messages first
                    // and goes to the server only when they fall short.
                    IMClient.OperationCallback<List<IMMessage>> callback = new IMClient.OperationCallback<List<IMMessage>>() {
                        @Override
                        public void onResult(List<IMMessage> messages) {
                            // For example with limit 30, 12 local messages trigger a history query
                            // whose results are merged with those 12, while 30 are answered
                            // directly.
                            if (CollectionUtils.size(messages) < limit) {
                                // 首先本地查询，查询完成后会上上网络查询，仍然没达到查询条数后，再拉历史，然后展示
                                if (TextUtils.equals(messageType, "timeRange")) {
                                    IMClient.getInstance()
                                            .queryHistoryMessagesByTimeRange(sid, st, endTimestamp, limit, new OnlineMessageCallback(result, messages));
                                } else if (TextUtils.equals(messageType, "mid")) {
                                    IMClient.getInstance()
                                            .queryHistoryMessagesByMid(sid, mid, st, limit, false, new OnlineMessageCallback(result, messages));
                                }
                            } else {
                                replyMessages(result, messages, null);
                            }
                        }
                    };

                    if (TextUtils.equals(messageType, "mid")) {
                        IMClient.getInstance().getLocalMessagesByMid(sid, endTimestamp, st, limit, callback);
                    } else {
                        IMClient.getInstance().getLocalMessagesByTimeRange(sid, st, endTimestamp, limit, (short) 0, callback);
                    }
                }
            } else {
                result.onFailure(-1, "unknown type for getting messages.");
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("getMessages exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient只
    public static void getMyDxUid(final JSONObject json, final IProtoMethodResult result) {
        try {
            JSONObject resultJson = new JSONObject();
            long myUid = IMClient.getInstance().getUid();
            // The uid is sent as a decimal string, for example 12345 becomes "12345", not as a
            // JSON number.
            resultJson.put("uid", "" + myUid);
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("getMyDxUid exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Fetches one session by id and answers {"session": ...}; the answer comes from the getSession
     * callback.
     */
    public static void getSession(final JSONObject json, final IProtoMethodResult result) {
        try {
            SessionId sid = ProtoUtil.parseSessionId(json);
            IMClient.getInstance().getSession(sid, new IMClient.OperationCallback<Session>() {
                @Override
                public void onResult(Session session) {
                    try {
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("session", ProtoUtil.sessionToJson(session));
                        result.onSuccess(resultJson);
                    } catch (Throwable e) {
                        result.onFailure(-1, "exception:" + e);
                    }
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("getSession exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void getSessionExtensions(final JSONObject json, final IProtoMethodResult result) {
        short channelId = ProtoUtil.getChannel(json);
        // The id list is null when sessionIds is missing or empty, and it is passed on in that
        // state.
        List<SessionId> sessionIds = parseSessionIds(json);
        IMClient.getInstance().getSessionExtensions(channelId, sessionIds, new Callback<Map<SessionId, JSONObject>>() {
            @Override
            public void onSuccess(Map<SessionId, JSONObject> data) {
                try {
                    JSONObject resultJson = new JSONObject();
                    resultJson.put("sessionExts", ProtoUtil.sessionExtensionsToJson(data));
                    result.onSuccess(resultJson);
                } catch (Throwable e) {
                    BridgeLog.logDebug("sessionsExtension::getSessionExtensions exception:" + e);
                    result.onFailure(-1, "sessionsExtension::getSessionExtensions exception:" + e);
                }
            }

            @Override
            public void onFailure(int code, String reason) {
                // The failure code is passed through unconverted.
                result.onFailure(code, reason);
            }
        });
    }

    /**
     * Lists sessions for a channel, optionally restricted to tags, then filters and pages them in
     * filterSessions.
     */
    public static void getSessionList(final JSONObject json, final IProtoMethodResult result) {
        try {
            final short channel = ProtoUtil.getChannel(json);
            final int category = ProtoUtil.getCategory(json);
            final int peerAppId = json.optInt("peerAppId", 0);
            final JSONArray tagIds = json.optJSONArray("tagIds");

            final int offset = json.optInt("offset", 0);
            int temp = json.optInt("limit", 0);
            // With no positive limit and no positive offset every filtered session is returned
            // unpaged; for example limit 0 with offset 10 instead pages 30 sessions from index 10.
            final boolean getAllSession = (temp <= 0 && offset <= 0);
            // The page size falls back to 30 when limit is not positive or above 30.
            final int limit = (temp <= 0 || temp > 30) ? 30 : temp;
            final int subCategory = ProtoUtil.getSubCategory(json);
            BridgeLog.logWarn(
                    "GetSessionsJsHandler::innerExe channel:" + channel + " category:" + category + " offset:" + offset + " limit:" + limit + " subCategory:" + subCategory + " bGetAllSession:" + getAllSession);

            // Without tagIds all sessions of the channel come from IMClient; with tags they come
            // from the SessionPresentService on a pool thread.
            if (tagIds == null) {
                IMClient.getInstance().getAllSessions(channel, new IMClient.OperationCallback<List<Session>>() {
                    @Override
                    public void onResult(List<Session> sessions) {
                        filterSessions(result, getAllSession, sessions, category, subCategory, peerAppId, offset, limit);
                    }
                });
            } else {
                final SessionPresentService service = ServiceManager.getService(SessionPresentService.class);
                if (service == null) {
                    result.onFailure(10009, "exception:SessionPresentService not available.");
                    return;
                }
                ThreadPoolScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Set<String> tagSet = new HashSet<>(tagIds.length());
                        for (int i = 0; i < tagIds.length(); i++) {
                            tagSet.add(tagIds.optString(i));
                        }

                        List<Session> sessions = service.querySessionsByTags(0, channel, tagSet);
                        filterSessions(result, getAllSession, sessions, category, subCategory, peerAppId, offset, limit);
                    }
                });
            }

        } catch (Throwable e) {
            BridgeLog.logDebug("getSessionList exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    public static void getSessionListUnreadCount(final JSONObject json,final IProtoMethodResult result) {
        try {
            final short channel = ProtoUtil.getChannel(json);
            final JSONArray tagIds = json.optJSONArray("tagIds");
            // The unread total from fetchUnreadCount is answered as {"unreadCount": n}, and
            // failures are converted.
            fetchUnreadCount(result, channel, tagIds, new Callback<Integer>() {
                @Override
                public void onSuccess(Integer unreadCount) {
                    IMLog.logDebug("GetUnreadCountJsHandler::innerExe channel:%d tagIds %s unreadCount:%s", channel,
                            tagIds, unreadCount);
                    JSONObject sessionJson = new JSONObject();
                    try {
                        sessionJson.put("unreadCount", unreadCount);
                        result.onSuccess(sessionJson);
                    } catch (JSONException e) {
                        result.onFailure(-1, "getSessionListUnreadCount exception:" + e);
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("getSessionListUnreadCount exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Collects the special tags of the given sessions from SessionPresentService on a pool thread.
     */
    public static void getSessionsByTag(final JSONObject json,final IProtoMethodResult result) {
        try {
            JSONArray sessionIdsArray = json.optJSONArray("sessionIds");
            // The raw array is checked here because parseSessionIds returns null for a missing or
            // empty list.
            if (sessionIdsArray == null || sessionIdsArray.length() <= 0) {
                result.onFailure(10009, "GetSessionByTagJsHandler::sessionIds is empty");
                return;
            }
            final List<SessionId> sids = parseSessionIds(json);
            final SessionPresentService service = ServiceManager.getService(SessionPresentService.class);
            if (service == null) {
                result.onFailure(10009, "SessionPresentService is not available.");
                return;
            }

            ThreadPoolScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Map<SessionId, List<SessionMsgSpecialTag<SessionId>>> map = service.queryTagsBySessions(0, sids);
                    if (map != null && !map.isEmpty()) {
                        List<SessionMsgSpecialTag<SessionId>> specialTags = new ArrayList<>();
                        // Tags of all sessions are flattened into one list, so the reply does not
                        // group them by session; null lists are skipped.
                        for (List<SessionMsgSpecialTag<SessionId>> value : map.values()) {
                            if (value != null) {
                                specialTags.addAll(value);
                            }
                        }
                        try {
                            JSONObject resultJson = new JSONObject();
                            resultJson.put("specialTags", ProtoUtil.specialTagsToJson(specialTags));
                            result.onSuccess(resultJson);
                        } catch (JSONException e) {
                            result.onFailure(-1, "GetSessionByTagJsHandler::result convert error");
                        }
                    } else {
                        // No tags found gives success with an empty object, without a specialTags
                        // key.
                        result.onSuccess(new JSONObject());
                    }
                }
            });
        } catch (Throwable t) {
            result.onFailure(-1, "getSessionsByTag: exception: " + t);
        }
    }

    /**
     * Fetches one vcard; the result is converted with the same type string that chose the info
     * type.
     */
    public static void getVCard(final JSONObject json, final IProtoMethodResult result) {
        try {
            // uid is parsed from a string with a default of 0, and channelId defaults to -1 here
            // rather than going through ProtoUtil.getChannel.
            long uid = TextUtils.parseLong(json.optString("uid"), 0);
            short channelId = (short) json.optInt("channelId", -1);
            final String type = json.optString("type");
            short bizType = ProtoUtil.vcardTypeToInfoType(type);
            String uuid = json.optString("uuid");
            String sid = json.optString("sid", "");
            long cacheExpire = json.optLong("cacheExpire", 0);

            InfoQueryParams params = InfoQueryParams.of(uid, channelId, bizType, uuid, 1, cacheExpire);
            // The sid string is attached to the query as its extra value.
            params.setExtra(sid);
            VCardController.getInstance().queryVCard(params, new Callback<VCardInfo>() {
                @Override
                public void onSuccess(VCardInfo result1) {
                    try {
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("vcard", ProtoUtil.vcardToJson(result1, type));
                        result.onSuccess(resultJson);
                    } catch (Throwable e) {
                        result.onFailure(-1, "queryUIInfo exception:" + e);
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("getVCard exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Fetches vcards for a list of uids and answers with the converted getResults() of the batch.
     */
    public static void getVCards(final JSONObject json, final IProtoMethodResult result) {
        try {
            short channelId = ProtoUtil.getChannel(json);
            final String type = json.optString("type");
            JSONArray uidArray = json.optJSONArray("uids");
            List<Long> uidList = new ArrayList<>();
            if (uidArray != null && uidArray.length() > 0) {
                for (int i = 0; i < uidArray.length(); i++) {
                    // optLong returns 0 for an entry it cannot read as a number, and that 0 is
                    // still added: ["5","x"] gives [5, 0].
                    long uid = uidArray.optLong(i);
                    uidList.add(uid);
                }
            }
            // A missing or empty uids array sends an empty uid list to the controller.
            long cacheExpire = json.optLong("cacheExpire", 0);
            InfoQueryParams params = InfoQueryParams.ofList(uidList, channelId, ProtoUtil.vcardTypeToInfoType(type), cacheExpire);
            VCardController.getInstance().batchQueryVCards(params, new Callback<BatchQueryRes<VCardInfo, Long>>() {
                @Override
                public void onSuccess(BatchQueryRes<VCardInfo, Long> result1) {
                    try {
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("vcards", ProtoUtil.vcardsToJson(result1.getResults(), type));
                        result.onSuccess(resultJson);
                    } catch (JSONException e) {
                        result.onFailure(-1, e.getMessage());
                    }
                }

                @Override
                public void onFailure(int code, String reason) {
                    result.onFailure(ProtoUtil.convertErrorCode(code), reason);
                }
            });

        } catch (Throwable e) {
            BridgeLog.logDebug("getMessageByUUID exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // private
    private static void filterSessions(final IProtoMethodResult result, boolean getAllSession, List<Session> sessions, int category, int subCategory, int peerAppId, int offset, int limit) {
        List<Session> filterSessions = new ArrayList<>();
        if (!CollectionUtils.isEmpty(sessions)) {
            for (Session item : sessions) {
                if (item == null) {
                    continue;
                }

                SessionId sid = item.getSessionId();
                // Filters apply only when non-zero: a category needs an equal category and a chat
                // type equal to subCategory; a peerAppId needs an IM peer service category with
                // that peer app id.
                if ((category != 0 && sid.getCategory() != category) ||
                        (category != 0 && subCategory != sid.getChatType()) ||
                        (peerAppId != 0 && (!MessageUtils.isIMPeerService(sid.getCategory())
                                || peerAppId != sid.getPeerAppId()))) {
                    continue;
                }
                filterSessions.add(item);
            }
        }

        if (getAllSession) {
            replySessions(result, filterSessions);
            return;
        }

        // Example: 45 matches with offset 30 and limit 30 yield indexes 30 to 44, 15 sessions;
        // offset 45 or beyond gives an empty list.
        if (offset >= 0 && offset < filterSessions.size()) {
            int toIndex = offset + limit;
            if (toIndex > filterSessions.size()) {
                toIndex = filterSessions.size();
            }

            BridgeLog.logWarn("GetSessionsJsHandler::innerExe result sessions:" + CollectionUtils.size(sessions) + " filter sessions:" + CollectionUtils.size(filterSessions));
            // The page is copied into a new list so the reply does not hold a view over
            // filterSessions.
            replySessions(result, new ArrayList<>(filterSessions.subList(offset, toIndex)));
        } else {
            replySessions(result, new ArrayList<Session>());
        }
    }


    /**
     * Initialises IMClient from the request; appId is required, the rest have defaults.
     */
    public static void initSDK(final JSONObject json, final IProtoMethodResult result, Context context) {
        try {
            // The cast to short happens before the check, so 70000 becomes 4464 and passes while
            // 40000 becomes -25536 and is rejected.
            short appId = (short) json.optInt("appId", 0);
            if (appId <= 0) {
                result.onFailure(10009, "appId param error");
                return;
            }
            String appVersion = json.optString("appVersion", "");
            // envType is given as an int and mapped by ProtoUtil.toEnvType; 0 is used when it is
            // missing.
            EnvType envType = ProtoUtil.toEnvType(json.optInt("envType", 0));
            long defaultUid = TextUtils.parseLong(json.optString("uid"), 0);
            short defaultChannelId = ProtoUtil.getChannel(json);
            String swim = json.optString("swim", "");
            boolean supportMultiDevice = json.optBoolean("supportMultiDevice", false);
            IMClient.getInstance().init(context, appId, appVersion, envType, defaultUid, defaultChannelId);
            // The swimlane and multi-device settings are applied after init.
            IMClient.getInstance().setSwimlane(swim);
            IMClient.getInstance().setSupportMultiDevices(supportMultiDevice);
            result.onSuccess(new JSONObject());
        } catch (Throwable e) {
            BridgeLog.logDebug("initSDK exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void insertLocalMessage(final JSONObject json, final IProtoMethodResult result) {
        // Inserts a message locally or, if one with the same category and uuid exists, updates its
        // addition; notified defaults to false.
        try {
            final boolean notified = json.optBoolean("notified");
            final IMMessage inputMessage = ProtoUtil.parseMessage(json);
            if (inputMessage == null) {
                result.onFailure(10009, "cannot obtain IMMessage from json.");
                return;
            }

            BridgeLog.logWarn("InsertLocalMsgJsHandler::innerExe message:" + inputMessage);
            IMClient.getInstance().getMessageByUuid(inputMessage.getCategory(), inputMessage.getMsgUuid(), new IMClient.OperationCallback<IMMessage>() {
                @Override
                public void onResult(IMMessage result1) {
                    // 调用updateAddition更新result的addition，若没有result，
                    // 则插入inputMessage对应的消息
                    if (result1 != null) {
                        // The input message, not the stored one, is passed to updateAddition, so
                        // its fields drive the update.
                        IMClient.getInstance()
                                .updateAddition(inputMessage, notified, new IMClient.OperationCallback<IMMessage>() {
                                    @Override
                                    public void onResult(IMMessage result1) {
                                        if (result1 == null) {
                                            result.onFailure(10009, "failed in inserting local message.");
                                        } else {
                                            replyMessage(result, result1);
                                        }
                                    }
                                });
                    } else {
                        IMClient.getInstance().insertLocalMessages(CollectionUtils.asList(inputMessage), notified,
                                new IMClient.OperationCallback<List<IMMessage>>() {
                                    @Override
                                    public void onResult(List<IMMessage> op) {
                                        // The insert is answered with the first returned message,
                                        // since exactly one was submitted.
                                        if (CollectionUtils.isEmpty(op)) {
                                            result.onFailure(10009, "failed in inserting local message.");
                                        } else {
                                            replyMessage(result, op.get(0));
                                        }
                                    }
                                });
                    }
                }
            });
        } catch (Throwable e) {
            BridgeLog.logDebug("insertLocalMessage exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    // IMClient only
    public static void isDXSDKLogin(final JSONObject json,final IProtoMethodResult result) {
        try {
            // Reports the connection client's login state as {"isLogin": bool}.
            boolean login = IMClient.getInstance().getConnectionClient().isLogin();
            JSONObject resultJson = new JSONObject();
            resultJson.put("isLogin", login);
            result.onSuccess(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("isDXSDKLogin exception:" + e);
            result.onFailure(-1, "exception:" + e);
        }
    }

    /**
     * Merges a history page with messages already found locally, then answers through
     * replyMessages, which sorts the merged list.
     */
    public static final class OnlineMessageCallback implements HistoryController.HistoryMessageCallback {
        /**
         * Local messages collected before the history query; never null because the constructor
         * replaces null with an empty list.
         */
        private List<IMMessage> messages;
        /**
         * The bridge result this callback answers once, on success or failure.
         */
        private IProtoMethodResult result;

        public OnlineMessageCallback(IProtoMethodResult result, List<IMMessage> list) {
            this.messages = (list == null ? new ArrayList<IMMessage>() : list);
            this.result = result;
        }

        @Override
        public void onSuccess(SessionId sid, List<IMMessage> messages1, boolean end) {
            List<IMMessage> newMessages;
            // An empty history page returns just the local messages.
            if (CollectionUtils.isEmpty(messages1)) {
                newMessages = messages;
            } else {
                // Local messages not already in the page, by equals, are appended to the page list
                // itself; for example local [A,B] and page [B,C] give [B,C,A] before sorting.
                for (IMMessage temp : messages) {
                    if (!messages1.contains(temp)) {
                        messages1.add(temp);
                    }
                }
                newMessages = messages1;
            }
            // The history end flag is forwarded as hasMore.
            replyMessages(result, newMessages, end);
        }

        @Override
        public void onFailure(int code, String reason) {
            // Failures are converted, and any local messages already found are not sent.
            result.onFailure(ProtoUtil.convertErrorCode(code), reason);
        }
    }
}
