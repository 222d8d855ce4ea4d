/*
 * Adapts the MSI dxsdk adaptor calls to the IM bridge logic. Each call turns its MSI param bean
 * into an org.json object through Gson plus a top-level key rename, wraps the typed MSI callback
 * as an IProtoMethodResult, and hands both to MethodLogicUtil or to a bridge handler. Calls that
 * produce ongoing events also pass a listener from PublisherRepo for the event name and the
 * caller's container, and that container's event output is re-published through MSI.publishEvent.
 * Results come back as JSON and Gson converts them into the response type the MSI callback
 * expects.
 */
package com.sankuai.xm.im.bridge.msi;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.msi.MSI;
import com.meituan.msi.api.ICustomCallback;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiCustomContext;
import com.meituan.msi.dxsdk.base.AddDownloadParam;
import com.meituan.msi.dxsdk.base.DeleteSessionParam;
import com.meituan.msi.dxsdk.base.EnterSessionParam;
import com.meituan.msi.dxsdk.base.GetMessageByUUIDParam;
import com.meituan.msi.dxsdk.base.GetMessageByUUIDResponse;
import com.meituan.msi.dxsdk.base.GetMessagesParam;
import com.meituan.msi.dxsdk.base.GetMessagesResponse;
import com.meituan.msi.dxsdk.base.GetMyDXUidResponse;
import com.meituan.msi.dxsdk.base.GetSessionListParam;
import com.meituan.msi.dxsdk.base.GetSessionListResponse;
import com.meituan.msi.dxsdk.base.GetSessionListUnreadCountParam;
import com.meituan.msi.dxsdk.base.GetSessionListUnreadCountResponse;
import com.meituan.msi.dxsdk.base.GetVcardParam;
import com.meituan.msi.dxsdk.base.GetVcardResponse;
import com.meituan.msi.dxsdk.base.IBaseBizAdaptor;
import com.meituan.msi.dxsdk.base.IsDXSDKLoginResponse;
import com.meituan.msi.dxsdk.base.LeaveSessionParam;
import com.meituan.msi.dxsdk.base.LoginPassportParam;
import com.meituan.msi.dxsdk.base.OpenDXSDKEventParam;
import com.meituan.msi.dxsdk.base.OpenDXSDKEventResponse;
import com.meituan.msi.dxsdk.base.PlayVoiceParam;
import com.meituan.msi.dxsdk.base.ReadSessionParam;
import com.meituan.msi.dxsdk.base.RegisterDXSDKEventParam;
import com.meituan.msi.dxsdk.base.RegisterDXSDKEventResponse;
import com.meituan.msi.dxsdk.base.ResendMessageParam;
import com.meituan.msi.dxsdk.base.SendMessageParam;
import com.meituan.msi.dxsdk.base.SendMessageResponse;
import com.meituan.msi.dxsdk.base.UnregisterDXSDKEventParam;
import com.sankuai.xm.base.util.TextUtils;
import com.sankuai.xm.base.voicemail.IAudioPlayListener;
import com.sankuai.xm.base.voicemail.IRecordListener;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.im.bridge.base.FrontendContainer;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoEventResult;
import com.sankuai.xm.im.bridge.base.bridge_impl.proto_result.IProtoMethodResult;
import com.sankuai.xm.im.bridge.base.util.BridgeLog;
import com.sankuai.xm.im.bridge.business.proto.im.MethodLogicUtil;
import com.sankuai.xm.im.bridge.handler.IMBridgeHandler;
import com.sankuai.xm.im.bridge.handler.RegisterEventHandler;
import com.sankuai.xm.im.bridge.handler.UnregisterEventHandler;
import com.sankuai.xm.im.bridge.publish.PublisherRepo;
import com.sankuai.xm.im.utils.IMLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSIBridge extends IBaseBizAdaptor {


    /**
     * One Gson instance serves both directions: param beans to JSON text in toJsonObject, and
     * result JSON back into response beans in wrapCallback.
     */
    private static final Gson gson = new Gson();

    /**
     * Converts org.json event payloads into Gson trees for MSI.publishEvent.
     */
    private static final JsonParser jsonParser = new JsonParser();
    /**
     * Serializes the bean with Gson, reparses it as an org.json object and renames aliased
     * top-level keys, e.g. {"st":1,"et":5,"ext":"a"} becomes {"start":1,"end":5,"extension":"a"};
     * nested objects keep their keys. On a JSONException the error is logged and an empty object
     * is returned, so callers never get null from here.
     */
    static JSONObject toJsonObject(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(gson.toJson(object));

            for(String originKey: keyAliases.keySet()) {
                if (!jsonObject.has(originKey)) {
                    continue;
                }

                // An empty or missing alias leaves the key as it is.
                String aliasKey = keyAliases.get(originKey);
                if(TextUtils.isEmpty(aliasKey)) {
                    continue;
                }

                // Put comes before remove so the value survives the move; if the alias key already
                // exists, the short key's value overwrites it.
                jsonObject.put(aliasKey, jsonObject.opt(originKey));
                jsonObject.remove(originKey);
            }

            return jsonObject;
        } catch (JSONException e) {
            IMLog.logError(e);
            return new JSONObject();
        }
    }

    // short keys of the MSI params renamed to the keys the bridge logic reads
    private static final HashMap<String, String> keyAliases = new HashMap<>();
    static {
        // Filled when the class is initialized, before toJsonObject can run.
        keyAliases.put("st", "start");
        keyAliases.put("et", "end");
        keyAliases.put("ext", "extension");
    }

    /**
     * Passes FrontendContainer.getOrCreate the converted type and a key of container type and id
     * joined by an underscore, e.g. type "mrn" and id "42" give key "mrn_42" and type "msi_mrn".
     * The event sink it installs sends each payload to MSI under the payload's own "action" value,
     * reparsed into a Gson JsonObject, with "dxsdk" passed along.
     */
    private static FrontendContainer createFrontendContainer(MsiCustomContext context) {
        return FrontendContainer.getOrCreate(MSIConverter.toMsiType(context.getContainerInfo().containerType),
                String.format("%s_%s", context.getContainerInfo().containerType, context.getContainerInfo().containerId),
                context.getActivity(), new IProtoEventResult() {
                    @Override
                    public void publish(JSONObject object) {
                        // The cast holds because the text comes from a JSONObject, which always
                        // serializes as a JSON object.
                        JsonObject jsonObject = (JsonObject) jsonParser.parse(object.toString());
                        MSI.publishEvent(object.optString("action"), "dxsdk", jsonObject);
                    }
                });
    }

    @Override
    public void deleteSession(MsiCustomContext context, DeleteSessionParam param,
            ICustomCallback<EmptyResponse> callback) {
        // Besides the params and the callback, the logic gets the session-change listener looked
        // up for "dxsdk.sessionsChange" and this container.
        MethodLogicUtil.deleteSession(toJsonObject(param),
                wrapCallback(EmptyResponse.class, callback),
                getPublisher(IMClient.OnSessionChangeListener.class, "dxsdk.sessionsChange", context));
    }

    @Override
    public void playVoice(MsiCustomContext context, PlayVoiceParam param,
            ICustomCallback<EmptyResponse> callback) {
        // Playback events go to the IAudioPlayListener looked up for "dxsdk.audioPlay" on this
        // container.
        MethodLogicUtil.playVoice(toJsonObject(param),
                wrapCallback(EmptyResponse.class, callback),
                getPublisher(IAudioPlayListener.class, "dxsdk.audioPlay", context));
    }

    @Override
    public void registerDXSDKEvent(MsiCustomContext context, RegisterDXSDKEventParam param, ICustomCallback<RegisterDXSDKEventResponse> callback) {
        // The handler answers with {"idIMEvent": id}, which Gson maps onto the response class in
        // wrapCallback.
        invokeHandler(RegisterEventHandler.class, context, param, wrapCallback(RegisterDXSDKEventResponse.class, callback)).handle();
    }

    @Override
    public void resendMessage(MsiCustomContext context, ResendMessageParam param,
            ICustomCallback<EmptyResponse> callback) {
        // Resend and send both use the SendMessagePreProcessableCallback listener for
        // "dxsdk.messagesStatusChange" on the caller's container.
        MethodLogicUtil.resendMessage(toJsonObject(param),
                wrapCallback(EmptyResponse.class, callback),
                getPublisher(IMClient.SendMessagePreProcessableCallback.class,
                        "dxsdk.messagesStatusChange", context));
    }

    @Override
    public void sendMessage(MsiCustomContext context, SendMessageParam param,
            ICustomCallback<SendMessageResponse> callback) {
        MethodLogicUtil.sendMessage(toJsonObject(param),
                wrapCallback(SendMessageResponse.class, callback),
                getPublisher(IMClient.SendMessagePreProcessableCallback.class,
                        "dxsdk.messagesStatusChange", context));
    }

    @Override
    public void startAudioRecord(MsiCustomContext context,
            ICustomCallback<EmptyResponse> callback) {
        // Recording takes no params, so null is passed; start and stop look up the same
        // IRecordListener for "dxsdk.audioRecord".
        MethodLogicUtil.startAudioRecord(null,
                wrapCallback(EmptyResponse.class, callback),
                getPublisher(IRecordListener.class,
                        "dxsdk.audioRecord", context));
    }

    @Override
    public void stopAudioRecord(MsiCustomContext context, ICustomCallback<EmptyResponse> callback) {
        MethodLogicUtil.stopAudioRecord(null,
                wrapCallback(EmptyResponse.class, callback),
                getPublisher(IRecordListener.class,
                        "dxsdk.audioRecord", context));
    }

    @Override
    public void unregisterDXSDKEvent(MsiCustomContext context, UnregisterDXSDKEventParam param, ICustomCallback<EmptyResponse> callback) {
        // Follows the same path as registerDXSDKEvent, with an empty response on success.
        invokeHandler(UnregisterEventHandler.class, context, param, wrapCallback(EmptyResponse.class, callback)).handle();
    }

    private static <T extends IMBridgeHandler> T invokeHandler(Class<T> clazz, MsiCustomContext context, Object param, IProtoMethodResult callback) {
        // A new container lookup and param conversion run on every call, and the handler receives
        // both through IMBridgeHandler.create.
        return IMBridgeHandler.create(clazz, createFrontendContainer(context), toJsonObject(param), callback);
    }

    /**
     * Bridges JSON results to the typed MSI callback. EmptyResponse skips parsing and uses its
     * shared instance, so the payload is ignored; any other type is built by Gson from the payload
     * text. A null callback drops the result, while failures are always logged first and then
     * passed on with their code and message.
     */
    private <T> IProtoMethodResult wrapCallback(Class<T> tCls, ICustomCallback<T> callback) {
        return new IProtoMethodResult() {
            @Override
            public void onSuccess(JSONObject object) {
                if(callback != null) {
                    Object result;
                    if(tCls == EmptyResponse.class) {
                        result = EmptyResponse.INSTANCE;
                    } else {
                        result = gson.fromJson(object.toString(), tCls);
                    }

                    callback.onSuccess(tCls.cast(result));
                }
            }

            @Override
            public void onFailure(final int code, final String msg) {
                BridgeLog.logDebug("methodCallback fail: cls: %s, code: %s, msg: %s", tCls, code, msg);
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        };
    }

    /**
     * Looks up in PublisherRepo the listener of the given type for this event and the caller's
     * container; a fresh container lookup runs on each call.
     */
    private static <T> T getPublisher(Class<T> clazz, String event, MsiCustomContext context) {
        return PublisherRepo.getCallback(clazz, event, createFrontendContainer(context));
    }

    /**
     * From here on, each method only converts its param (or passes null when it has none) and
     * wraps the callback; none of them passes a listener, and none uses the context.
     */
    @Override
    public void addDownload(MsiCustomContext context, AddDownloadParam param, ICustomCallback<EmptyResponse> callback) {
        MethodLogicUtil.addDownload(toJsonObject(param), wrapCallback(EmptyResponse.class, callback));
    }

    @Override
    public void enterSession(MsiCustomContext context, EnterSessionParam param, ICustomCallback<EmptyResponse> callback) {
        MethodLogicUtil.enterSession(toJsonObject(param), wrapCallback(EmptyResponse.class, callback));
    }

    @Override
    public void getMessageByUUID(MsiCustomContext context, GetMessageByUUIDParam param, ICustomCallback<GetMessageByUUIDResponse> callback) {
        MethodLogicUtil.getMessageByUUID(toJsonObject(param), wrapCallback(GetMessageByUUIDResponse.class, callback));
    }

    @Override
    public void getMessages(MsiCustomContext context, GetMessagesParam param, ICustomCallback<GetMessagesResponse> callback) {
        MethodLogicUtil.getMessages(toJsonObject(param), wrapCallback(GetMessagesResponse.class, callback));
    }

    @Override
    public void getMyDXUid(MsiCustomContext context, ICustomCallback<GetMyDXUidResponse> callback) {
        MethodLogicUtil.getMyDxUid(null, wrapCallback(GetMyDXUidResponse.class, callback));
    }

    @Override
    public void getSessionList(MsiCustomContext context, GetSessionListParam param, ICustomCallback<GetSessionListResponse> callback) {
        MethodLogicUtil.getSessionList(toJsonObject(param), wrapCallback(GetSessionListResponse.class, callback));
    }

    @Override
    public void getSessionListUnreadCount(MsiCustomContext context, GetSessionListUnreadCountParam param, ICustomCallback<GetSessionListUnreadCountResponse> callback) {
        MethodLogicUtil.getSessionListUnreadCount(toJsonObject(param), wrapCallback(GetSessionListUnreadCountResponse.class, callback));
    }

    @Override
    public void getVcard(MsiCustomContext context, GetVcardParam param, ICustomCallback<GetVcardResponse> callback) {
        MethodLogicUtil.getVCard(toJsonObject(param), wrapCallback(GetVcardResponse.class, callback));
    }

    @Override
    public void isDXSDKLogin(MsiCustomContext context, ICustomCallback<IsDXSDKLoginResponse> callback) {
        MethodLogicUtil.isDXSDKLogin(null, wrapCallback(IsDXSDKLoginResponse.class, callback));
    }

    @Override
    public void leaveSession(MsiCustomContext context, LeaveSessionParam param, ICustomCallback<EmptyResponse> callback) {
        MethodLogicUtil.leaveSession(toJsonObject(param), wrapCallback(EmptyResponse.class, callback));
    }

    @Override
    public void loginPassport(MsiCustomContext context, LoginPassportParam param, ICustomCallback<EmptyResponse> callback) {
        MethodLogicUtil.loginPassport(toJsonObject(param), wrapCallback(EmptyResponse.class, callback));
    }

    @Override
    public void openDXSDKEvent(MsiCustomContext context, OpenDXSDKEventParam param, ICustomCallback<OpenDXSDKEventResponse> callback) {
        MethodLogicUtil.processOpenEvent(toJsonObject(param), wrapCallback(OpenDXSDKEventResponse.class, callback));
    }

    @Override
    public void readSession(MsiCustomContext context, ReadSessionParam param, ICustomCallback<EmptyResponse> callback) {
        MethodLogicUtil.readSession(toJsonObject(param), wrapCallback(EmptyResponse.class, callback));
    }

    @Override
    public void stopPlayVoice(MsiCustomContext context, ICustomCallback<EmptyResponse> callback) {
        // Stopping playback passes no listener, unlike playVoice, which uses the "dxsdk.audioPlay"
        // listener.
        MethodLogicUtil.stopPlayVoice(null, wrapCallback(EmptyResponse.class, callback));
    }
}
