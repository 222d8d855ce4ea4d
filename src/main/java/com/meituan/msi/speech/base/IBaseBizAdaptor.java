/*
 * Exposes text-to-speech operations as APIs in the "speech" scope. Each annotated msi* method
 * hands the request to an abstract hook that a subclass implements. It passes a callback that
 * forwards onSuccess to context.success and onFail's code and message to context.fail. The call
 * only gets a reply through that callback, so a hook that never invokes it leaves the call
 * unanswered.
 */
package com.meituan.msi.speech.base;

import com.meituan.msi.annotations.MsiApiMethod;
import com.meituan.msi.api.ICustomCallback;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.api.IMsiCustomApi;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiCustomContext;

public abstract class IBaseBizAdaptor implements IMsiCustomApi {
    /**
     * ttsInit and ttsStop set onUiThread = true, while ttsStart leaves that attribute unset.
     */
    @MsiApiMethod(name = "ttsInit", onUiThread = true, request = TtsInitParam.class, scope = "speech")
    public void msiTtsInit(TtsInitParam initParam, final MsiCustomContext context) {
        initTts(context, initParam, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                context.success(emptyResponse);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                context.fail(errorCode, errorMsg);
            }
        });
    }

    public abstract void initTts(MsiCustomContext context, TtsInitParam initParam,
            ICustomCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "ttsStart", request = TtsStartParam.class, scope = "speech")
    public void msiTtsStart(TtsStartParam startParam, final MsiCustomContext context) {
        startTts(context, startParam, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                context.success(emptyResponse);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                context.fail(errorCode, errorMsg);
            }
        });
    }

    public abstract void startTts(MsiCustomContext context, TtsStartParam startParam,
            ICustomCallback<EmptyResponse> callback);

    @MsiApiMethod(name = "ttsStop", onUiThread = true, scope = "speech")
    public void msiTtsStop(final MsiCustomContext context) {
        stopTts(context, new ICustomCallback<EmptyResponse>() {
            @Override
            public void onSuccess(EmptyResponse emptyResponse) {
                context.success(emptyResponse);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                context.fail(errorCode, errorMsg);
            }
        });

    }

    public abstract void stopTts(MsiCustomContext context, ICustomCallback<EmptyResponse> callback);


    @MsiApiMethod(name = "addTTSStateEventListener", scope = "speech")
    public void msiAddTTSStateEventListener(final MsiCustomContext context) {
        // The listener never answers the call. Each state event is stored as scoped data under
        // "speech"/"ttsStateEvent", the same scope and name that ttsStateEvent declares below.
        registerTtsStateListener(context, new IEventListener<TtsStateEventResponse>() {
            @Override
            public void onEvent(TtsStateEventResponse ttsStateEventResponse) {
                context.putScopedData("speech", "ttsStateEvent", ttsStateEventResponse);
            }
        });
        // Success is reported right after registration, with an empty string rather than an
        // EmptyResponse, whether or not any event ever arrives.
        context.success("");
    }

    public abstract void registerTtsStateListener(MsiCustomContext context,
            IEventListener<TtsStateEventResponse> listener);

    /**
     * The empty body only declares the ttsStateEvent callback and its TtsStateEventResponse type.
     * Its data is the scoped data written in msiAddTTSStateEventListener.
     */
    @MsiApiMethod(isCallback = true, name = "ttsStateEvent", response = TtsStateEventResponse.class, scope = "speech")
    public void ttsStateEvent(MsiCustomContext context) {
    }
}
