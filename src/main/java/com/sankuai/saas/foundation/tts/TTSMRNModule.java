/*
 * React Native bridge module named tts that lets script code speak text. playWithText parses the
 * argument map into a TTSBean and passes its text to the registered TTSService. It then settles
 * the promise from the returned state code, using parseErrorMsg to turn failure codes into
 * messages.
 */
package com.sankuai.saas.foundation.tts;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.foundation.mrn.bridge.bean.TTSBean;
import com.sankuai.saas.framework.BundlePlatform;

import rx.Observable;
import rx.functions.Actions;

@ReactModule(name = TTSMRNModule.MODULE_NAME)
public class TTSMRNModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "tts";

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public TTSMRNModule (ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void playWithText(final ReadableMap map, final Promise promise) {
        Observable.fromCallable(() -> TTSBean.parse(map))
                .flatMap(TTSMRNModule::playTTS)
                .doOnNext(state -> {
                    if (promise != null) {
                        // 1 表示播放成功
                        if (state == 1) {
                            promise.resolve(null);
                        } else {
                            // Any other state rejects with the code as a string; for example,
                            // state 5 gives code "5" and the engine-not-initialized message.
                            promise.reject(state + "", parseErrorMsg(state));
                        }
                    }
                })
                .doOnError(throwable -> {
                    if (promise != null) {
                        // Parse failures and the empty-text error from playTTS end up here, with
                        // code "-1".
                        promise.reject("-1", throwable.getLocalizedMessage(), throwable);
                    }
                }).subscribe(Actions.empty(), Actions.empty());
    }

    private static String parseErrorMsg(int state) {
        switch (state) {
            case 2:
                return "音频不存在，请升级至最新版本";
            case 3:
                return "音频次数无效";
            case 4:
                return "音频播放参数非法";
            case 5:
            case 6:
                return "引擎没有初始化完成";
            case 7:
                return "引擎当前不能接收新的合成";
            // Codes without a case, such as 0, reject with an empty message.
            default:
                return "";
        }
    }

    private static Observable<Integer> playTTS(TTSBean ttsBean) {
        // TextUtils.isEmpty also covers null, so neither null nor empty text reaches the service.
        if (!TextUtils.isEmpty(ttsBean.text)) {
            return BundlePlatform.getService(TTSService.class)
                    .playText(ttsBean.text, ttsBean.extInfo);
        }
        return Observable.error(new IllegalArgumentException("the parameter is illegal"));
    }
}
