// Stand-in for the speech SDK's MSI adaptor (the service table's speech_base_biz_adaptor): MSI's speech APIs
// (ttsInit, ttsStart, ttsStop, addTTSStateEventListener) on the SDK's TTSManager in the build, as the app's
// TTS player uses it. The SDK's refusals (not initialised, no auth keys, an empty or too long text ...) come
// back as the API's failure with the SDK's code; each SDK event goes to the page's state listeners.
package com.meituan.ai.speech.fusetts.msi;

import android.text.TextUtils;

import com.meituan.ai.speech.fusetts.TTSManager;
import com.meituan.ai.speech.fusetts.callback.TTSCallback;
import com.meituan.ai.speech.fusetts.callback.TTSEvent;
import com.meituan.ai.speech.fusetts.config.ITTSEnvironment;
import com.meituan.ai.speech.fusetts.config.TTSSynthesisConfig;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.ICustomCallback;
import com.meituan.msi.api.IEventListener;
import com.meituan.msi.bean.EmptyResponse;
import com.meituan.msi.bean.MsiCustomContext;
import com.meituan.msi.speech.base.IBaseBizAdaptor;
import com.meituan.msi.speech.base.TtsInitParam;
import com.meituan.msi.speech.base.TtsStartParam;
import com.meituan.msi.speech.base.TtsStateEventResponse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * initTts succeeds at once if the SDK is already initialised; otherwise it waits for an
 * init-complete event, where value 0 means success and any other value, or an init-failed event,
 * fails with that value. startTts counts a failure as the SDK's refusal only if the SDK reports it
 * before start returns; later events go only to the state listeners, and every event reaches them.
 * A null key, secret or text is sent as an empty string.
 */
public class TTSMsiExtendApi extends IBaseBizAdaptor {

    private final List<IEventListener<TtsStateEventResponse>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void initTts(MsiCustomContext context, TtsInitParam initParam, final ICustomCallback<EmptyResponse> callback) {
        TTSManager manager = TTSManager.Companion.getInstance();
        if (manager.isTTSInitComplete()) {
            callback.onSuccess(EmptyResponse.INSTANCE);
            return;
        }
        manager.initTTSManager(ApiPortalGlobalEnv.getContext(), new ITTSEnvironment() {
            @Override
            public int getAppId() {
                String appId = ApiPortalGlobalEnv.getProvider().getAppID();
                return TextUtils.isDigitsOnly(appId) && !appId.isEmpty() ? Integer.parseInt(appId) : 0;
            }

            @Override
            public String getUUID() {
                return ApiPortalGlobalEnv.getProvider().getUUID();
            }
        }, new TTSCallback() {
            @Override
            public void onEvent(TTSEvent event) {
                if (event.getCode() == TTSEvent.EVENT_INIT_COMPLETE && event.getValue() == 0) {
                    callback.onSuccess(EmptyResponse.INSTANCE);
                } else if (event.getCode() == TTSEvent.EVENT_INIT_COMPLETE || event.getCode() == TTSEvent.EVENT_INIT_FAILED) {
                    callback.onFail(event.getValue(), event.getMessage());
                }
            }
        });
    }

    /**
     * Succeeds once the SDK has taken the text; a request it refuses fails at once with its code.
     */
    @Override
    public void startTts(MsiCustomContext context, TtsStartParam startParam, ICustomCallback<EmptyResponse> callback) {
        TTSSynthesisConfig config = new TTSSynthesisConfig();
        config.setAppKey(startParam.appKey == null ? "" : startParam.appKey);
        config.setSecretKey(startParam.secretKey == null ? "" : startParam.secretKey);
        if (!TextUtils.isEmpty(startParam.synthMode)) {
            config.setSynthMode(startParam.synthMode);
        }
        final TTSEvent[] refused = new TTSEvent[1];
        final boolean[] starting = {true};
        TTSManager.Companion.getInstance().start(startParam.text == null ? "" : startParam.text, config, new TTSCallback() {
            @Override
            public void onEvent(TTSEvent event) {
                if (starting[0] && event.getCode() == TTSEvent.EVENT_FAILED) {
                    refused[0] = event;
                }
                report(event);
            }
        });
        starting[0] = false;
        if (refused[0] != null) {
            callback.onFail(refused[0].getValue(), refused[0].getMessage());
        } else {
            callback.onSuccess(EmptyResponse.INSTANCE);
        }
    }

    @Override
    public void stopTts(MsiCustomContext context, ICustomCallback<EmptyResponse> callback) {
        TTSManager.Companion.getInstance().stop();
        callback.onSuccess(EmptyResponse.INSTANCE);
    }

    @Override
    public void registerTtsStateListener(MsiCustomContext context, IEventListener<TtsStateEventResponse> listener) {
        listeners.add(listener);
    }

    private void report(TTSEvent event) {
        TtsStateEventResponse response = new TtsStateEventResponse();
        response.code = event.getCode();
        response.message = event.getMessage();
        for (IEventListener<TtsStateEventResponse> listener : listeners) {
            listener.onEvent(response);
        }
    }
}
