/*
 * Turns IM SDK listener callbacks into JSON events sent through an IProtoEventResult publisher.
 * Each public factory returns an anonymous listener that captures the publisher. On each callback
 * the listener builds a map or a JSONObject with a status code from the private constant
 * interfaces and passes it to publishMap or to one of the private publish helpers, which convert
 * it to JSON and call publish. Every callback catches Throwable and logs it, so conversion or
 * publishing failures do not propagate back into the SDK. The listeners share no state beyond
 * their own publisher.
 */
package com.sankuai.xm.im.bridge.business.proto.im;

import android.media.MediaPlayer;

import com.sankuai.xm.base.callback.Callback;
import com.sankuai.xm.base.callback.OnEventListener;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.connection.ConnectStatus;
import com.sankuai.xm.im.message.api.MsgAdditionService;
import com.sankuai.xm.im.message.bean.DataMessage;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.MediaMessage;
import com.sankuai.xm.im.message.bean.MsgAddition;
import com.sankuai.xm.im.message.bean.SyncRead;
import com.sankuai.xm.im.message.opposite.GroupOppositeController;
import com.sankuai.xm.im.message.opposite.OppositeController;
import com.sankuai.xm.im.message.opposite.PubOppositeController;
import com.sankuai.xm.im.notice.bean.IMNotice;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.im.session.entry.Session;
import com.sankuai.xm.im.session.listener.SessionExtensionEvent;
import com.sankuai.xm.im.transfer.download.DownloadOperationListener;
import com.sankuai.xm.login.AccountManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventLogicUtil {

    /**
     * Copies the data messages into an IMMessage list because publishMessages takes
     * List<IMMessage> and Java generic lists are not covariant. A null or empty list returns here,
     * before the warning that publishMessages would log.
     */
    private static void publishDataMessages(IProtoEventResult eventPublisher, List<DataMessage> dataMessages) {
        if (CollectionUtils.isEmpty(dataMessages)) {
            return;
        }
        List<IMMessage> messages = new ArrayList<>();
        messages.addAll(dataMessages);
        publishMessages(eventPublisher, messages);
    }

    /**
     * Publishes the whole batch as one event under the "messages" key. A null or empty list is
     * logged as a warning and publishes nothing. Any failure, including one thrown by the
     * publisher, is caught and logged at debug level.
     */
    private static void publishMessages(IProtoEventResult eventPublisher, List<IMMessage> messages) {
        try {
            if (CollectionUtils.isEmpty(messages)) {
                BridgeLog.logWarn("onReceiveMessages, messages is null");
                return;
            }
            JSONObject resultJson = new JSONObject();
            // The conversion is given a fresh ArrayList copy rather than the caller's list.
            ArrayList<IMMessage> arrayList = new ArrayList<>(messages);
            JSONArray jsonArray = ProtoUtil.messagesToJson(arrayList);
            resultJson.put("messages", jsonArray);
            BridgeLog.logWarn("onReceiveMessages, messages: %d", CollectionUtils.size(messages));
            // The timing covers only the publish call, not the JSON conversion above it.
            long before_time = System.currentTimeMillis();
            eventPublisher.publish(resultJson);
            long after_time = System.currentTimeMillis();
            BridgeLog.logWarn("onReceiveMessages, messages publish time cost: %s ", after_time - before_time);
        } catch (Throwable e) {
            BridgeLog.logDebug("onReceiveMessages exception:" + e);
        }
    }

    /**
     * Unlike publishMessages this has no emptiness check, so whatever sessionsToJson returns for
     * the list is published together with the isDeleted flag. sessionChangeListener uses it with
     * false for changes and true for deletions.
     */
    public static void publishSessionChange(IProtoEventResult eventPublisher, List<Session> sessions, boolean isDeleted){
        JSONObject resultJson = new JSONObject();
        try {
            JSONArray sessionsJson = ProtoUtil.sessionsToJson(sessions);
            resultJson.put("sessions", sessionsJson);
            resultJson.put("isDeleted", isDeleted);
            eventPublisher.publish(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("onSessionChangedEvent exception:" + e);
        }
    }

    /**
     * Shared sink for every map-based event below. A null or empty map publishes nothing, and
     * otherwise the entries are copied into a new JSONObject. A failure from the publisher is
     * caught and logged here.
     */
    public static void publishMap(IProtoEventResult eventPublisher, Map<String, Object> event) {
        try {
            if (event != null && event.size() > 0) {
                eventPublisher.publish(new JSONObject(event));
            }
        } catch (Throwable e) {
            BridgeLog.logDebug("publish exception:" + e);
        }
    }

    /**
     * Wraps one message in a one-element array under "messages", so receivers see the same shape
     * as a batch from publishMessages.
     */
    private static void publishMessageStatus(IProtoEventResult eventPublisher, IMMessage message) {
        try {
            JSONObject resultJson = new JSONObject();
            JSONObject jsonObject = ProtoUtil.messageToJson(message);
            JSONArray array = new JSONArray();
            array.put(jsonObject);
            resultJson.put("messages", array);
            eventPublisher.publish(resultJson);
        } catch (Throwable e) {
            BridgeLog.logDebug("publishMessageStatusChange exception:" + e);
        }
    }

    //region 业务参数定义

    /**
     * 音频播放的状态
     */
    private interface AudioPlayStatus {
        // 准备开始播放
        int PREPARED = 1;
        // 播放完成
        int COMPLETION = 2;
        // 播放错误
        int ERROR = 3;
    }

    /**
     * 录音的状态
     */
    private interface AudioRecordStatus {
        // 录制开始
        int START = 1;
        // 录制成功
        int FINISH = 2;
        // 录制错误
        int ERROR = 3;
        // 录制异常
        int EXCEPTION = 4;
    }

    /**
     * 消息同步的状态
     */
    private interface MsgSyncStatus {
        // 消息同步开始
        int START = 1;
        // 消息同步完成
        int COMPLETION = 2;
    }

    /**
     * 群消息反漏读 操作状态
     */
    private interface GroupReadStatus {
        // SDK内：获取到群消息反漏读配置
        int ON_CONFIG_CHANGED = 1;
        // SDK内：获取到反漏读消息
        int ON_RECEIVE = 2;
    }

    /**
     * 个人消息反漏读 操作状态
     */
    private interface PersonReadStatus {
        // SDK内：获取到个人消息反漏读配置
        int ON_CONFIG_CHANGED = 1;
        // SDK内：获取到反漏读消息
        int ON_RECEIVE = 2;
    }

    /**
     * 系统号消息已读状态
     */
    private interface PubReadStatus {
        // SDK内：获取到系统号消息已读配置
        int onConfigChanged = 1;
        // SDK内：获取到已读消息
        int onChanged = 2;
    }

    /**
     * 媒体消息下载的状态
     */
    private interface MediaDownloadStatus {
        // SDK内：下载进度
        int ON_PROGRESS = 1;
        // SDK内：下载成功
        int ON_SUCCESS = 2;
        // SDK内：下载失败
        int ON_FAILURE = 3;
    }

    //endregion 业务参数定义

    //region event

    public static IAudioPlayListener audioPlayListener(IProtoEventResult publisher) {
        // Each callback publishes only a "status" value, 1 for prepared, 2 for completion and 3
        // for error; the MediaPlayer arguments and the error codes are not forwarded. publishMap
        // already catches publishing failures, so the local catch covers building the map.
        return new IAudioPlayListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", AudioPlayStatus.PREPARED);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("audioPlay::onPrepared exception:" + e);
                }
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", AudioPlayStatus.COMPLETION);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("audioPlay::onCompletion exception:" + e);
                }
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", AudioPlayStatus.ERROR);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("audioPlay::onError exception:" + e);
                }
                // Returns false whether or not the publish succeeded.
                return false;
            }
        };
    }

    /**
     * Recording events carry a "status" value: 1 on start with the local path, 3 on error, and 2
     * or 4 when recording ends.
     */
    public static IRecordListener audioRecordListener(IProtoEventResult publisher) {
        return new IRecordListener() {
            @Override
            public void onStart(String localPath) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", AudioRecordStatus.START);
                    event.put("filePath", localPath);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("audioRecord::onStart exception:" + e);
                }
            }

            @Override
            public void onError(String reason) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", AudioRecordStatus.ERROR);
                    // The error reason travels in the "filePath" field, so for status 3 receivers
                    // read the reason from there.
                    event.put("filePath", reason);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("audioRecord::onError exception:" + e);
                }
            }

            @Override
            public void onRecordFinished(long duration, long size, File file) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    // A null file turns a finished recording into status 4 with an empty filePath.
                    // Example: file null, duration 1200 and size 0 publish status 4, filePath "",
                    // duration 1200 and size 0; with a file the status is 2 and the File object
                    // itself is put in the map.
                    int status = (file != null ? AudioRecordStatus.FINISH : AudioRecordStatus.EXCEPTION);
                    event.put("status", status);
                    event.put("filePath", file == null ? "" : file);
                    event.put("duration", duration);
                    event.put("size", size);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("audioRecord::onRecordFinished exception:" + e);
                }
            }
        };
    }


    /**
     * 消息同步状态
     */
    public static IMClient.SyncMessageListener syncMessageListener(IProtoEventResult publisher) {
        // Sync start publishes syncStatus 1 whatever isFinish holds, and completion publishes
        // syncStatus 2.
        return new IMClient.SyncMessageListener() {
            @Override
            public void onSyncMessageStart(boolean isFinish) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("syncStatus", MsgSyncStatus.START);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("dataSyncStatus::onSyncMessageStart exception:" + e);
                }
            }

            @Override
            public void onSyncMessageComplete() {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("syncStatus", MsgSyncStatus.COMPLETION);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("dataSyncStatus::onSyncMessageComplete exception:" + e);
                }
            }

            @Override
            public void onSyncMessageProgress(int count) {
            }
        };
    }

    /**
     * 消息附加状态变更
     */
    public static MsgAdditionService.MsgAdditionListener msgAdditionListener(IProtoEventResult publisher) {
        // Builds the JSONObject directly instead of going through publishMap, so the array from
        // additionsToJson is placed as is. The change code is passed through unchanged under
        // "source".
        return new MsgAdditionService.MsgAdditionListener() {
            @Override
            public void onAdditions(int change, List<MsgAddition> msgAdditions) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("additions", ProtoUtil.additionsToJson(msgAdditions));
                    result.put("source", change);
                    publisher.publish(result);
                } catch (Throwable e) {
                    BridgeLog.logDebug("msgAddition::onAdditions exception:" + e);
                }
            }
        };
    }

    /**
     * Maps connection callbacks to "loginStatus" events through ProtoUtil.toLoginStatus. Only
     * onConnected adds account fields, and only onConnected and onAuthError add a "resCode".
     */
    public static IMClient.IConnectListener connectListener(IProtoEventResult publisher) {
        return new IMClient.IConnectListener() {
            @Override
            public void onConnected(long uid, String xmToken, String alToken, String businessInfo) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("loginStatus", ProtoUtil.toLoginStatus(ConnectStatus.CONNECTED));
                    event.put("resCode", 0);
                    // The uid is sent as its decimal string, for example 123 becomes "123".
                    event.put("uid", uid + "");
                    event.put("xmToken", xmToken);
                    event.put("alToken", alToken);
                    event.put("businessInfo", businessInfo);
                    // Whether the device changed is read from AccountManager at publish time, not
                    // passed in by the callback.
                    event.put("isDeviceChange", AccountManager.getInstance().isDeviceChanged());
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("loginStatus::onConnected exception:" + e);
                }
            }

            @Override
            public void onStatusChanged(ConnectStatus status) {
                try {
                    // Only these three statuses are forwarded here and any other status is
                    // dropped. Connected, kicked-off, logged-off and auth-failure states are
                    // published by their own callbacks instead.
                    if (status == ConnectStatus.NONE_NET || status == ConnectStatus.CONNECTING || status == ConnectStatus.DISCONNECTED) {
                        Map<String, Object> event = new HashMap<>();
                        event.put("loginStatus", ProtoUtil.toLoginStatus(status));
                        publishMap(publisher, event);
                    }
                } catch (Throwable e) {
                    BridgeLog.logDebug("loginStatus::onStatusChanged exception:" + e);
                }
            }

            @Override
            public void onKickedOut(long code, int reason) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("loginStatus", ProtoUtil.toLoginStatus(ConnectStatus.KICKOFF));
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("loginStatus::onKickedOut exception:" + e);
                }
            }

            @Override
            public void onLogoff(boolean isFromServer) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("loginStatus", ProtoUtil.toLoginStatus(ConnectStatus.LOGOFF));
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("loginStatus::onLogoff exception:" + e);
                }
            }

            @Override
            public void onAuthError(int resCode) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("loginStatus", ProtoUtil.toLoginStatus(ConnectStatus.AUTH_FAILURE));
                    event.put("resCode", resCode);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("loginStatus::onAuthError exception:" + e);
                }
            }
        };
    }

    /**
     * Download events carry a "status" value of 1 for progress, 2 for success and 3 for failure,
     * together with the url and the local path. Status-change callbacks publish nothing.
     */
    public static DownloadOperationListener downloadListener(IProtoEventResult publisher) {
        return new DownloadOperationListener() {
            @Override
            public void onProgress(String url, String localPath, int percent) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", MediaDownloadStatus.ON_PROGRESS);
                    event.put("url", url);
                    event.put("localPath", localPath);
                    event.put("percent", percent);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("mediaDownload::onProgress exception:" + e);
                }
            }

            @Override
            public void onSuccess(String url, String localPath) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", MediaDownloadStatus.ON_SUCCESS);
                    event.put("url", url);
                    event.put("localPath", localPath);
                    // Success always reports percent 100, so receivers that track only the
                    // percentage still see completion.
                    event.put("percent", 100);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("mediaDownload::onSuccess exception:" + e);
                }
            }

            @Override
            public void onStatusChanged(String url, String localPath, int status) {
            }

            @Override
            public void onFailure(String url, String localPath, int code, String message) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", MediaDownloadStatus.ON_FAILURE);
                    event.put("url", url);
                    event.put("localPath", localPath);
                    // The SDK failure code is mapped through ProtoUtil.toResultCode before it is
                    // sent; the message text is passed through.
                    event.put("code", ProtoUtil.toResultCode(code));
                    event.put("message", message);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("mediaDownload::onFailure exception:" + e);
                }
            }
        };
    }

    /**
     * Failure, status change and success all publish the full message, serialized again as a
     * one-element array. The separate status and error code arguments are not included. Progress,
     * creation and media-status callbacks publish nothing.
     */
    public static IMClient.SendMessagePreProcessableCallback sendMessageCallback(IProtoEventResult publisher) {
        return new IMClient.SendMessagePreProcessableCallback() {
            @Override
            public void onProgress(MediaMessage message, double progress, double totalProgress) {
            }

            @Override
            public void onFailure(IMMessage message, int code) {
                try {
                    publishMessageStatus(publisher, message);
                } catch (Throwable e) {
                    BridgeLog.logDebug("messagesStatusChange::onFailure exception:" + e);
                }
            }

            @Override
            public void onStatusChanged(IMMessage message, int status) {
                try {
                    publishMessageStatus(publisher, message);
                } catch (Throwable e) {
                    BridgeLog.logDebug("messagesStatusChange::onStatusChanged exception:" + e);
                }
            }

            @Override
            public void onCreated(IMMessage message) {
            }

            @Override
            public void onSuccess(IMMessage message) {
                try {
                    publishMessageStatus(publisher, message);
                } catch (Throwable e) {
                    BridgeLog.logDebug("messagesStatusChange::onSuccess exception:" + e);
                }
            }

            @Override
            public void onMediaStatusChanged(MediaMessage message, int progress) {
            }

            @Override
            public void preProcess(IMMessage message, Callback<IMMessage> callback) {
                // Passes the same message back at once, so sending goes on without any change made
                // here.
                callback.onSuccess(message);
            }
        };
    }

    /**
     * Person read-state events: a config change publishes status 1, and a read-state change
     * publishes status 2 with the unread and read message id lists converted to JSON arrays.
     */
    public static OppositeController.OnOppositeChangeListener personOppositeListener(IProtoEventResult publisher) {
        return new OppositeController.OnOppositeChangeListener() {

            @Override
            public void onOppositeConfigChanged() {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", PersonReadStatus.ON_CONFIG_CHANGED);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("personOpposite::onOppositeConfigChanged exception:" + e);
                }
            }

            @Override
            public void onOppositeChanged(List<Long> unreadMsgIds, List<Long> readMsgIds) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", PersonReadStatus.ON_RECEIVE);
                    event.put("unreadMsgIds", ProtoUtil.msgIdsToJson(unreadMsgIds));
                    event.put("readMsgIds", ProtoUtil.msgIdsToJson(readMsgIds));
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("personOpposite::onOppositeChanged exception:" + e);
                }
            }
        };
    }


    /**
     * Public-account read-state events: a config change publishes status 1 through publishMap. A
     * change builds on the JSON of the session id instead.
     */
    public static PubOppositeController.PubOppositeChangeListener pubOppositeListener(IProtoEventResult publisher) {
        return new PubOppositeController.PubOppositeChangeListener() {
            @Override
            public void onOppositeConfigChanged() {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", PubReadStatus.onConfigChanged);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("pubOpposite::onOppositeConfigChanged exception:" + e);
                }
            }

            @Override
            public void onOppositeChanged(SessionId sessionId, long fromMsgId, long toMsgId) {
                try {
                    // The session fields become the top level of the event, to which status 2 and
                    // "receiveOppositeTime" are added. fromMsgId is not used, and when
                    // sessionIdToJson returns null nothing is published.
                    JSONObject event = ProtoUtil.sessionIdToJson(sessionId);
                    if (event == null) {
                        return;
                    }
                    event.put("status", PubReadStatus.onChanged);
                    event.put("receiveOppositeTime", toMsgId);
                    publisher.publish(event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("pubOpposite::onOppositeChanged exception:" + e);
                }
            }
        };
    }

    /**
     * Group read-state events: a config change publishes status 1, while send results and received
     * info both publish status 2 with a "data" array of per-message statuses.
     */
    public static GroupOppositeController.OnGroupOppositeChangeListener groupOppositeListener(IProtoEventResult publisher) {
        return new GroupOppositeController.OnGroupOppositeChangeListener() {
            @Override
            public void onOppositeConfigChanged() {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", GroupReadStatus.ON_CONFIG_CHANGED);
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("groupOpposite::onOppositeConfigChanged exception:" + e);
                }
            }

            @Override
            public void onSendOppositeRes(int result, List<Long> msgId) {
                try {
                    // A null or empty id list publishes nothing.
                    if (CollectionUtils.isEmpty(msgId)) {
                        return;
                    }
                    List<GroupOppositeController.GroupOppositeMsgStatus> statusList = new ArrayList<GroupOppositeController.GroupOppositeMsgStatus>();
                    // One result code is spread across every id. Example: result 0 with ids 11 and
                    // 12 gives two status entries, message 11 and message 12, each with status 0,
                    // in the same shape that onReceiveOppositeInfo publishes.
                    for (Long msgIdItem : msgId) {
                        GroupOppositeController.GroupOppositeMsgStatus msgStatus = new GroupOppositeController.GroupOppositeMsgStatus();
                        msgStatus.setMsgId(msgIdItem);
                        msgStatus.setStatus(result);
                        statusList.add(msgStatus);
                    }
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", GroupReadStatus.ON_RECEIVE);
                    event.put("data", ProtoUtil.groupOppositeStatusToJson(statusList));
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("groupOpposite::onSendOppositeRes exception:" + e);
                }
            }

            @Override
            public void onReceiveOppositeInfo(List<GroupOppositeController.GroupOppositeMsgStatus> statusList) {
                try {
                    Map<String, Object> event = new HashMap<>();
                    event.put("status", GroupReadStatus.ON_RECEIVE);
                    event.put("data", ProtoUtil.groupOppositeStatusToJson(statusList));
                    publishMap(publisher, event);
                } catch (Throwable e) {
                    BridgeLog.logDebug("groupOpposite::onReceiveOppositeInfo exception:" + e);
                }
            }
        };
    }

    /**
     * Received data messages go through publishDataMessages; the offline flag is not forwarded.
     */
    public static IMClient.OnReceiveDataMsgListener dataMessageListener(IProtoEventResult publisher) {
        return new IMClient.OnReceiveDataMsgListener() {
            @Override
            public void onReceived(List<DataMessage> datas, boolean isOffline) {
                try {
                    publishDataMessages(publisher, datas);
                } catch (Throwable e) {
                    BridgeLog.logDebug("receiveDataMessage::onReceived exception:" + e);
                }
            }
        };
    }

    /**
     * Notices are published under the same "messages" key that messages use; a null or empty list
     * publishes nothing.
     */
    public static IMClient.ReceiveNoticeListener receiveNoticeListener(IProtoEventResult publisher) {
        return new IMClient.ReceiveNoticeListener() {

            @Override
            public void onReceived(List<IMNotice> notices) {
                try {
                    if (CollectionUtils.isEmpty(notices)) {
                        return;
                    }
                    JSONObject result = new JSONObject();
                    JSONArray jsonArray = ProtoUtil.noticesToJson(notices);
                    result.put("messages", jsonArray);
                    publisher.publish(result);
                } catch (Throwable e) {
                    BridgeLog.logDebug("receiveNotice::onReceived exception:" + e);
                }
            }
        };
    }

    /**
     * Received messages are published as one batch; the offline flag is not forwarded.
     */
    public static IMClient.ReceiveMessageListener receiveMessageListener(IProtoEventResult publisher) {
        return new IMClient.ReceiveMessageListener() {


            @Override
            public void onReceived(List<IMMessage> messages, boolean isOffline) {
                try {
                    publishMessages(publisher, messages);
                } catch (Throwable e) {
                    BridgeLog.logDebug("receiveMessage::onReceived exception:" + e);
                }
            }
        };
    }

    /**
     * Both callbacks send the same payload shape and differ only in the isDeleted flag.
     */
    public static IMClient.OnSessionChangeListener sessionChangeListener(IProtoEventResult publisher) {
        return new IMClient.OnSessionChangeListener() {
            @Override
            public void onSessionChanged(List<Session> sessions) {
                try {
                    publishSessionChange(publisher, sessions, false);
                } catch (Throwable e) {
                    BridgeLog.logDebug("sessionsChange::onSessionChanged exception:" + e);
                }
            }

            @Override
            public void onSessionDeleted(List<Session> sessions) {
                try {
                    publishSessionChange(publisher, sessions, true);
                } catch (Throwable e) {
                    BridgeLog.logDebug("sessionsChange::onSessionDeleted exception:" + e);
                }
            }
        };
    }

    /**
     * The event data is cast to a raw Map, so data that is not a Map, or a null event, throws
     * inside the try and is only logged. The listener returns false in every case.
     */
    public static OnEventListener<SessionExtensionEvent> sessionExtensionListener(IProtoEventResult publisher) {
        return new OnEventListener<SessionExtensionEvent>() {
            @Override
            public boolean onEvent(SessionExtensionEvent event) {
                try {
                    JSONObject result = new JSONObject();
                    JSONArray sessionExts = ProtoUtil.sessionExtsToJson((Map) event.getData());
                    result.put("sessionExts", sessionExts);
                    publisher.publish(result);
                } catch (Throwable e) {
                    BridgeLog.logDebug("sessionsExtension::onSessionsExtensionChange exception:" + e);
                }
                return false;
            }
        };
    }

    /**
     * Publishes on every call, so a null or empty list still sends an empty "sessionReads" array.
     * Failures are logged at error level with the throwable, unlike the debug logging in the other
     * callbacks.
     */
    public static IMClient.SynReadChangeListener synReadChangeListener(IProtoEventResult publisher) {
        return new IMClient.SynReadChangeListener() {

            @Override
            public void onSyncReadChanged(List<SyncRead> syncReads) {
                try {
                    JSONObject result = new JSONObject();
                    JSONArray sessionReads = new JSONArray();
                    if (!CollectionUtils.isEmpty(syncReads)) {
                        for (SyncRead read : syncReads) {
                            JSONObject readJson = new JSONObject();
                            // The stamp is the later of the two read times; for example lsts 1000
                            // and rsts 1200 give 1200.
                            readJson.put("stamp", Math.max(read.getLsts(), read.getRsts()));
                            readJson.put("sessionId", ProtoUtil.sessionIdToJson(read.getSessionId()));
                            sessionReads.put(readJson);
                        }
                    }
                    result.put("sessionReads", sessionReads);
                    publisher.publish(result);
                } catch (Throwable e) {
                    BridgeLog.logErrorWithThrowable(e, "syncReadChange error.");
                }
            }
        };
    }
    //endregion event
}
