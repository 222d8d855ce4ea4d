/*
 * Bridges the MSI framework to a subclass that implements the dxsdk chat features. Each public
 * msiXxx method carries an @MsiApiMethod registration under scope dxsdk. It receives the request
 * bean and the MsiCustomContext, then calls the matching abstract method with the arguments
 * reordered to context, params, callback. The anonymous ICustomCallback it passes forwards
 * onSuccess to context.success and onFail to context.fail, with the code and message unchanged, so
 * a subclass can finish a request through the callback alone. No state is kept in this class; when
 * and on which thread a request completes is up to the subclass.
 */
package com.meituan.msi.dxsdk.base;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ICustomCallback;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiCustomContext;

/**
 * 每个 msi 接口把请求转给对应的抽象方法，并把回调结果交回 context。
 */
public abstract class IBaseBizAdaptor implements IMsiCustomApi {


    /**
     * desc： 增加下载任务
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void addDownload(MsiCustomContext context, AddDownloadParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Registered as addDownload with AddDownloadParam as the request and no response class,
     * matching the EmptyResponse callback. Note that the parameter order here is params then
     * context, the reverse of the abstract method.
     */
    @MsiApiMethod(name = "addDownload", request = AddDownloadParam.class, scope = "dxsdk")
    public void msiAddDownload(AddDownloadParam params, MsiCustomContext context) {
        // A new callback is built for each call and captures this request's context, so even a
        // late reply completes the request it belongs to.
        addDownload(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                // The subclass's EmptyResponse object is passed straight through; nothing is built
                // or checked here.
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                // Failure keeps the subclass's own code and message; this layer does no mapping of
                // error codes.
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 删除会话
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void deleteSession(MsiCustomContext context, DeleteSessionParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as deleteSession; the same DeleteSessionParam reference reaches deleteSession,
     * including its shouldDeleteMessage flag, without being read here.
     */
    @MsiApiMethod(name = "deleteSession", request = DeleteSessionParam.class, scope = "dxsdk")
    public void msiDeleteSession(DeleteSessionParam params, MsiCustomContext context) {
        deleteSession(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 进入会话
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void enterSession(MsiCustomContext context, EnterSessionParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as enterSession with an empty result; success and failure are relayed in the same
     * way as for addDownload.
     */
    @MsiApiMethod(name = "enterSession", request = EnterSessionParam.class, scope = "dxsdk")
    public void msiEnterSession(EnterSessionParam params, MsiCustomContext context) {
        enterSession(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 通过消息 uuid 获取消息
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void getMessageByUUID(MsiCustomContext context, GetMessageByUUIDParam params, ICustomCallback<GetMessageByUUIDResponse> callback);

    /**
     * Declares GetMessageByUUIDResponse as the response class, so the typed object given to
     * onSuccess is what context.success receives.
     */
    @MsiApiMethod(name = "getMessageByUUID", request = GetMessageByUUIDParam.class, response = GetMessageByUUIDResponse.class, scope = "dxsdk")
    public void msiGetMessageByUUID(GetMessageByUUIDParam params, MsiCustomContext context) {
        getMessageByUUID(context, params, new ICustomCallback<GetMessageByUUIDResponse>() {
            @Override
            public void onSuccess(GetMessageByUUIDResponse response) {
                // If the subclass passes null here, that null reaches context.success unchanged.
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc：加载消息
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void getMessages(MsiCustomContext context, GetMessagesParam params, ICustomCallback<GetMessagesResponse> callback);

    /**
     * Exposed as getMessages with GetMessagesParam in and GetMessagesResponse out; the paging
     * fields such as st, et and limit are left for the subclass to interpret.
     */
    @MsiApiMethod(name = "getMessages", request = GetMessagesParam.class, response = GetMessagesResponse.class, scope = "dxsdk")
    public void msiGetMessages(GetMessagesParam params, MsiCustomContext context) {
        getMessages(context, params, new ICustomCallback<GetMessagesResponse>() {
            @Override
            public void onSuccess(GetMessagesResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 获取当前用户 uid
     *
     * @param context
     * @param callback
     */
    public abstract void getMyDXUid(MsiCustomContext context, ICustomCallback<GetMyDXUidResponse> callback);

    /**
     * Has no request attribute, so this method takes only the context and the abstract getMyDXUid
     * receives no params argument.
     */
    @MsiApiMethod(name = "getMyDXUid", response = GetMyDXUidResponse.class, scope = "dxsdk")
    public void msiGetMyDXUid(MsiCustomContext context) {
        getMyDXUid(context, new ICustomCallback<GetMyDXUidResponse>() {
            @Override
            public void onSuccess(GetMyDXUidResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 分页加载会话列表
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void getSessionList(MsiCustomContext context, GetSessionListParam params, ICustomCallback<GetSessionListResponse> callback);

    /**
     * Exposed as getSessionList; offset and limit from GetSessionListParam go to the subclass
     * without adjustment.
     */
    @MsiApiMethod(name = "getSessionList", request = GetSessionListParam.class, response = GetSessionListResponse.class, scope = "dxsdk")
    public void msiGetSessionList(GetSessionListParam params, MsiCustomContext context) {
        getSessionList(context, params, new ICustomCallback<GetSessionListResponse>() {
            @Override
            public void onSuccess(GetSessionListResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 获取会话未读数
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void getSessionListUnreadCount(MsiCustomContext context, GetSessionListUnreadCountParam params, ICustomCallback<GetSessionListUnreadCountResponse> callback);

    /**
     * Exposed as getSessionListUnreadCount; if the bean is built without a channelId, the subclass
     * sees its initial value of -1.
     */
    @MsiApiMethod(name = "getSessionListUnreadCount", request = GetSessionListUnreadCountParam.class, response = GetSessionListUnreadCountResponse.class, scope = "dxsdk")
    public void msiGetSessionListUnreadCount(GetSessionListUnreadCountParam params, MsiCustomContext context) {
        getSessionListUnreadCount(context, params, new ICustomCallback<GetSessionListUnreadCountResponse>() {
            @Override
            public void onSuccess(GetSessionListUnreadCountResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 获取名片
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void getVcard(MsiCustomContext context, GetVcardParam params, ICustomCallback<GetVcardResponse> callback);

    /**
     * Exposed as getVcard; the subclass returns the card wrapped in GetVcardResponse, and that
     * wrapper is what the caller receives.
     */
    @MsiApiMethod(name = "getVcard", request = GetVcardParam.class, response = GetVcardResponse.class, scope = "dxsdk")
    public void msiGetVcard(GetVcardParam params, MsiCustomContext context) {
        getVcard(context, params, new ICustomCallback<GetVcardResponse>() {
            @Override
            public void onSuccess(GetVcardResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 判断 DX 是否已登录
     *
     * @param context
     * @param callback
     */
    public abstract void isDXSDKLogin(MsiCustomContext context, ICustomCallback<IsDXSDKLoginResponse> callback);

    /**
     * Takes no parameters, like getMyDXUid; the subclass reports the login flag through
     * IsDXSDKLoginResponse.
     */
    @MsiApiMethod(name = "isDXSDKLogin", response = IsDXSDKLoginResponse.class, scope = "dxsdk")
    public void msiIsDXSDKLogin(MsiCustomContext context) {
        isDXSDKLogin(context, new ICustomCallback<IsDXSDKLoginResponse>() {
            @Override
            public void onSuccess(IsDXSDKLoginResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 退出会话
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void leaveSession(MsiCustomContext context, LeaveSessionParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as leaveSession with an empty result; it pairs by name with enterSession, but
     * nothing here enforces calling the two in order.
     */
    @MsiApiMethod(name = "leaveSession", request = LeaveSessionParam.class, scope = "dxsdk")
    public void msiLeaveSession(LeaveSessionParam params, MsiCustomContext context) {
        leaveSession(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 通过 passport 和 token 登录
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void loginPassport(MsiCustomContext context, LoginPassportParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as loginPassport; passport and token travel to the subclass inside
     * LoginPassportParam and are not inspected here.
     */
    @MsiApiMethod(name = "loginPassport", request = LoginPassportParam.class, scope = "dxsdk")
    public void msiLoginPassport(LoginPassportParam params, MsiCustomContext context) {
        loginPassport(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 通用事件接口，按 type 处理 data
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void openDXSDKEvent(MsiCustomContext context, OpenDXSDKEventParam params, ICustomCallback<OpenDXSDKEventResponse> callback);

    /**
     * Exposed as openDXSDKEvent, a generic entry whose type and data are interpreted only by the
     * subclass; the result comes back in OpenDXSDKEventResponse.
     */
    @MsiApiMethod(name = "openDXSDKEvent", request = OpenDXSDKEventParam.class, response = OpenDXSDKEventResponse.class, scope = "dxsdk")
    public void msiOpenDXSDKEvent(OpenDXSDKEventParam params, MsiCustomContext context) {
        openDXSDKEvent(context, params, new ICustomCallback<OpenDXSDKEventResponse>() {
            @Override
            public void onSuccess(OpenDXSDKEventResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc: 播放语音
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void playVoice(MsiCustomContext context, PlayVoiceParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as playVoice with an empty result; stopping playback goes through msiStopPlayVoice,
     * which takes no request bean.
     */
    @MsiApiMethod(name = "playVoice", request = PlayVoiceParam.class, scope = "dxsdk")
    public void msiPlayVoice(PlayVoiceParam params, MsiCustomContext context) {
        playVoice(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc：查看会话
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void readSession(MsiCustomContext context, ReadSessionParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as readSession; ReadSessionParam has the same shape as the enter and leave requests,
     * and the result is empty.
     */
    @MsiApiMethod(name = "readSession", request = ReadSessionParam.class, scope = "dxsdk")
    public void msiReadSession(ReadSessionParam params, MsiCustomContext context) {
        readSession(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc：注册指定 action 的事件
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void registerDXSDKEvent(MsiCustomContext context, RegisterDXSDKEventParam params, ICustomCallback<RegisterDXSDKEventResponse> callback);

    /**
     * Exposed as registerDXSDKEvent; the idIMEvent string the subclass returns reaches the caller
     * through context.success.
     */
    @MsiApiMethod(name = "registerDXSDKEvent", request = RegisterDXSDKEventParam.class, response = RegisterDXSDKEventResponse.class, scope = "dxsdk")
    public void msiRegisterDXSDKEvent(RegisterDXSDKEventParam params, MsiCustomContext context) {
        registerDXSDKEvent(context, params, new ICustomCallback<RegisterDXSDKEventResponse>() {
            @Override
            public void onSuccess(RegisterDXSDKEventResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 重发消息
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void resendMessage(MsiCustomContext context, ResendMessageParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as resendMessage; unlike sendMessage, no response class is declared, so success
     * carries only an EmptyResponse.
     */
    @MsiApiMethod(name = "resendMessage", request = ResendMessageParam.class, scope = "dxsdk")
    public void msiResendMessage(ResendMessageParam params, MsiCustomContext context) {
        resendMessage(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc: 发送消息
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void sendMessage(MsiCustomContext context, SendMessageParam params, ICustomCallback<SendMessageResponse> callback);

    /**
     * Exposed as sendMessage, with a declared SendMessageResponse whose object is forwarded as is
     * on success.
     */
    @MsiApiMethod(name = "sendMessage", request = SendMessageParam.class, response = SendMessageResponse.class, scope = "dxsdk")
    public void msiSendMessage(SendMessageParam params, MsiCustomContext context) {
        sendMessage(context, params, new ICustomCallback<SendMessageResponse>() {
            @Override
            public void onSuccess(SendMessageResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc：开始录音
     *
     * @param context
     * @param callback
     */
    public abstract void startAudioRecord(MsiCustomContext context, ICustomCallback<EmptyResponse> callback);

    /**
     * Has neither a request nor a response attribute: the call carries no parameters and succeeds
     * with an EmptyResponse.
     */
    @MsiApiMethod(name = "startAudioRecord", scope = "dxsdk")
    public void msiStartAudioRecord(MsiCustomContext context) {
        startAudioRecord(context, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc：停止录音
     *
     * @param context
     * @param callback
     */
    public abstract void stopAudioRecord(MsiCustomContext context, ICustomCallback<EmptyResponse> callback);

    /**
     * Counterpart of msiStartAudioRecord with the same bare signature; any required order between
     * start and stop is left to the subclass.
     */
    @MsiApiMethod(name = "stopAudioRecord", scope = "dxsdk")
    public void msiStopAudioRecord(MsiCustomContext context) {
        stopAudioRecord(context, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc：停止播放语音
     *
     * @param context
     * @param callback
     */
    public abstract void stopPlayVoice(MsiCustomContext context, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as stopPlayVoice; it takes no bean, so it cannot name which voice to stop.
     */
    @MsiApiMethod(name = "stopPlayVoice", scope = "dxsdk")
    public void msiStopPlayVoice(MsiCustomContext context) {
        stopPlayVoice(context, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

    /**
     * desc： 取消事件注册
     *
     * @param context
     * @param params
     * @param callback
     */
    public abstract void unregisterDXSDKEvent(MsiCustomContext context, UnregisterDXSDKEventParam params, ICustomCallback<EmptyResponse> callback);

    /**
     * Exposed as unregisterDXSDKEvent with an empty result; UnregisterDXSDKEventParam is handed to
     * the subclass without being read here.
     */
    @MsiApiMethod(name = "unregisterDXSDKEvent", request = UnregisterDXSDKEventParam.class, scope = "dxsdk")
    public void msiUnregisterDXSDKEvent(UnregisterDXSDKEventParam params, MsiCustomContext context) {
        unregisterDXSDKEvent(context, params, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse response) {
                context.success(response);
            }

            @Override
            public void onFail(int code, String msg) {
                context.fail(code, msg);
            }
        });
    }

}
