/*
 * Runs one dictation session at a time on a shared SpeechRecognizer and reports speech begin and
 * end, volume and the assembled text to a single OnVoiceRecogCallback. start claims the callback
 * slot, creates the recognizer on first use, and either starts listening at once or leaves the
 * start to initListener while initialization is pending. iatState is the lifecycle shared by
 * start, stop and both listeners: 1 while initialization is pending, 2 after a failure, 3 when
 * ready or after speech ended, 4 while listening, 0 after deinit. Result fragments are buffered by
 * sequence number and joined when the last arrives.
 */
package com.sankuai.saas.foundation.xunfei.Internal;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.xunfei.callback.OnVoiceRecogCallback;
import com.sankuai.saas.foundation.xunfei.model.IatResult;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.functions.Actions;

public class IATManager {

    //语音听写对象
    private volatile SpeechRecognizer iat = null;

    private final AtomicInteger iatState = new AtomicInteger(0);

    /**
     * A non-null value means a session is in progress, which makes further start calls fail;
     * getAndSet on completion or error frees the slot, so each callback gets at most one final
     * notification.
     */
    private final AtomicReference<OnVoiceRecogCallback> callbackRef = new AtomicReference<>();

    /**
     * Each accepted start takes the next value, and stop compares against the latest one, so a
     * token from an earlier session is ignored.
     */
    private static final AtomicInteger TOKEN_GENERATOR = new AtomicInteger(0);

    private static final int INVALID_TOKEN = -1;

    /**
     * Fragments of the current utterance keyed by their sn field; cleared when speech begins and
     * after the full text is delivered.
     */
    private final SparseArray<IatResult> iatResultArray = new SparseArray<>();

    /**
     * Takes the first candidate of each segment and skips empty ones, so segments whose candidates
     * start with "ab" and "c" append "abc".
     */
    private static void appendIatResult(@NonNull IatResult iatResult, StringBuilder sb) {

        Preconditions.requireNonNull(iatResult);
        Observable.from(CollectionUtils.emptyIfNull(iatResult.ws))
                .filter(word -> word != null && word.cw != null && word.cw.size() > 0)
                .map(word -> word.cw.get(0))
                .filter(cw -> cw != null && !TextUtils.isEmpty(cw.w))
                .doOnNext(cw -> {
                    sb.append(cw.w);
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    private final RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {

            iatResultArray.clear();
            OnVoiceRecogCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onBeginSpeech();
            }
        }

        @Override
        public void onEndOfSpeech() {

            // Returning to 3 tells stop that speech has ended, so it leaves the callback in place
            // for the result still to come.
            iatState.set(3);
            OnVoiceRecogCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onEndSpeech();
            }
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Every fragment is stored, but only the one marked ls produces text: fragments 1 to
            // its sn are joined in order, so a last fragment with sn 3 yields fragments 1, 2 and 3
            // concatenated. Delivering then takes the callback out of the slot so the next start
            // can be accepted.
            Observable.fromCallable(results::getResultString)
                    .map(resultString -> JSON.parseObject(resultString, IatResult.class))
                    .doOnNext(iatResult -> iatResultArray.put(iatResult.sn, iatResult))
                    .filter(iatResult -> iatResult.ls)
                    .map(iatResult -> {
                        StringBuilder sb = new StringBuilder();
                        for (int i = 1; i <= iatResult.sn; i++) {
                            IatResult result = iatResultArray.get(i);
                            appendIatResult(result, sb);
                        }

                        return sb.toString();
                    })
                    .doOnNext(result -> {
                        iatResultArray.clear();
                        OnVoiceRecogCallback callback = callbackRef.getAndSet(null);
                        if (callback != null) {
                            callback.onFullResult(result);
                        }
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }

        @Override
        public void onError(SpeechError speechError) {

            iatState.set(3);
            OnVoiceRecogCallback callback = callbackRef.getAndSet(null);
            if (callback != null) {
                callback.onError("occur error in listening", speechError);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {
            // Only event code 20001 is reported, as a listening_error log; other events are
            // ignored.
            Observable.just(eventType)
                    .filter(code -> code == 20001)
                    .map(code -> bundle.getString("session_id"))
                    .doOnNext(s -> {
                        BundlePlatform.getService(CodeLogService.class)
                                .obtainMessage()
                                .setScene("xunfei")
                                .setModule("iat")
                                .setEvent("listening_error")
                                .setType(1)
                                .setLevel(0)
                                .report();
                    })
                    .subscribe(Actions.empty(), Actions.empty());
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            OnVoiceRecogCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onVolumeChanged(volume);
            }
        }
    };

    /**
     * Code 0 applies the parameters and moves state 1 to 3, any other code moves it to 2;
     * compareAndSet leaves a state changed meanwhile, such as by deinit, alone. If a start is
     * waiting (callback set and state 3), listening begins here and becomes 4, or 2 when
     * startListening fails. Any exception counts as state 2, and state 2 takes the callback and
     * reports init fail.
     */
    private final InitListener initListener = code -> {
        SaLogger.debug("xunfei", "init code -->" + code);
        Observable.just(code)
                .doOnNext(errorCode -> {
                    if (errorCode == 0) {
                        setParams();
                    }
                })
                .doOnNext(errorCode -> iatState.compareAndSet(1, errorCode == 0 ? 3 : 2))
                .doOnNext(errorCode -> {
                    OnVoiceRecogCallback callback = callbackRef.get();
                    if (callback != null && iatState.get() == 3) {
                        int result = iat.startListening(recognizerListener);
                        iatState.compareAndSet(3, result == 0 ? 4 : 2);
                    }
                })
                .map(errorCode -> iatState.get())
                .onErrorResumeNext(e -> Observable.just(2))
                .doOnNext(state -> {
                    if (state == 2) {
                        OnVoiceRecogCallback callback = callbackRef.getAndSet(null);
                        if (callback != null) {
                            callback.onError("init fail", null);
                        }
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    };

    private void setParams() {
        iat.setParameter("params", null);
        iat.setParameter("engine_type", "cloud");
        iat.setParameter("result_type", "json");
        iat.setParameter("language", "zh_cn");
        iat.setParameter("accent", "mandarin");
        iat.setParameter("vad_bos", "4000");
        iat.setParameter("vad_eos", "1000");
        iat.setParameter("asr_ptt", "0");
        iat.setParameter("audio_format", "wav");
        iat.setParameter("asr_audio_path", SaContext.getContext().getExternalCacheDir() + "/msc/iat.wav");
    }

    public void deinit() {
        // The callback is dropped without being notified; the next start recreates the recognizer
        // through initIat.
        callbackRef.set(null);
        iatState.set(0);
        if (iat != null) {
            iat.cancel();
            iat.destroy();
        }
        iat = null;
    }

    public void initIat() {
        // State is set to 1 before createRecognizer so initListener's compareAndSet(1, ...) can
        // match and start treats the session as pending.
        if (iat == null) {
            synchronized (IATManager.this) {
                if (iat == null) {
                    iatState.set(1);
                    iat = SpeechRecognizer.createRecognizer(SaContext.getContext(), initListener);
                }
            }
        }
    }

    public int start(@NonNull OnVoiceRecogCallback callback) {
        int token;
        // The chain runs synchronously on the calling thread, so tokenBox holds the outcome when
        // read below.
        AtomicInteger tokenBox = new AtomicInteger(INVALID_TOKEN);
        Observable.fromCallable(() -> {
            Preconditions.requireNonNull(callback);
            return callback;
        })
                .filter(cb -> callbackRef.compareAndSet(null, cb))
                .doOnNext(cb -> initIat())
                .map(cb -> iatState.get())
                .map(state -> {

                    int tokenValue = INVALID_TOKEN;
                    // State 3 returns a token only if startListening returns 0; state 1 returns
                    // one and leaves the start to initListener; any other state yields -1.
                    if (state == 3) {
                        int result = iat.startListening(recognizerListener);
                        if (result == 0) {
                            iatState.set(4);
                            tokenValue = TOKEN_GENERATOR.incrementAndGet();
                        }
                    } else if (state == 1) {
                        tokenValue = TOKEN_GENERATOR.incrementAndGet();
                    }

                    return tokenValue;
                })
                .onErrorResumeNext(e -> Observable.just(INVALID_TOKEN))
                .doOnNext(value -> {
                    tokenBox.set(value);

                    // On -1, including an exception after the slot was claimed, the callback is
                    // released only if it is still this one, so another caller's session is left
                    // alone.
                    if (value == INVALID_TOKEN) {
                        callbackRef.compareAndSet(callback, null);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());

        token = tokenBox.get();

        return token;
    }

    /**
     * When listening, this stops and the text arrives later through onResult. After end of speech
     * (state 3) the pending text still arrives through onResult. Otherwise the callback is cleared
     * and told via onError, which also stops a deferred start in initListener from beginning.
     */
    public void stop(int token) {
        // Only the token from the most recent start acts; older tokens do nothing.
        if (token == TOKEN_GENERATOR.get()) {
            if (iat != null && iatState.compareAndSet(4, 3)) {
                iat.stopListening();
            } else if (iatState.get() != 3) {
                OnVoiceRecogCallback callback = callbackRef.getAndSet(null);
                if (callback != null) {
                    callback.onError("关闭成功", null);
                }
            }
        }
    }

    private IATManager() {

    }

    public static IATManager getInstance() {

        return InnerHolder.instance;
    }

    private static class InnerHolder {
        private static final IATManager instance = new IATManager();
    }
}
