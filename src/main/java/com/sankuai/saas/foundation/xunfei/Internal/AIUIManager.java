/*
 * Sends text sentences to an AIUI agent for semantic recognition and routes each asynchronous
 * answer back to its caller by a numeric tag. recognizeSemanteme creates the agent on demand
 * through init, registers the callback in stringRecognizer under a fresh tag and sends the
 * sentence with that tag in its parameters. Agent events arrive in onEvent, which parses result
 * events and, for the nlp kind, removes and invokes the callback whose tag the event carries.
 * deinit destroys the agent so the next request creates a new one.
 */
package com.sankuai.saas.foundation.xunfei.Internal;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.iflytek.aiui.AIUIAgent;
import com.iflytek.aiui.AIUIEvent;
import com.iflytek.aiui.AIUIMessage;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.xunfei.callback.OnSemantemeRecogCallback;
import com.sankuai.saas.foundation.xunfei.model.AIUIInfo;
import com.sankuai.saas.foundation.xunfei.util.AIUIUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Actions;

public final class AIUIManager {

    private static final AtomicInteger TAG_GENERATOR = new AtomicInteger(1);

    private final AtomicInteger agentState = new AtomicInteger(1);

    /**
     * Volatile so the unlocked check in init and the reads in recognizeSemanteme see an agent
     * published inside the synchronized block.
     */
    private volatile AIUIAgent agent;

    /**
     * 按 tag 保存的语义识别回调
     */
    private Map<String, OnSemantemeRecogCallback> stringRecognizer = new ConcurrentHashMap<>();

    private void onEvent(AIUIEvent aiuiEvent) {
        SaLogger.debug("xunfei", "onEvent-->" + aiuiEvent.eventType);
        if (aiuiEvent.eventType == 1) {
            onEventResult(aiuiEvent);
        }
    }

    private void onEventResult(AIUIEvent aiuiEvent) {
        // Only the first data entry and its first content are used; a parse error or an empty list
        // ends the chain quietly through the empty subscriber actions.
        Observable.fromCallable(() -> JSON.parseObject(aiuiEvent.info, AIUIInfo.class))
                .filter(aiuiInfo -> aiuiInfo != null && CollectionUtils.isNotEmpty(aiuiInfo.data))
                .map(aiuiInfo -> aiuiInfo.data.get(0))
                .filter(data -> data != null && CollectionUtils.isNotEmpty(data.contents))
                .doOnNext(data -> {
                    if (TextUtils.equals(data.params.sub, "nlp")) {
                        onNlpEventResult(data.contents.get(0), aiuiEvent);
                    } else if (TextUtils.equals(data.params.sub, "iat")) {
                        onIatEventResult(data.contents.get(0), aiuiEvent);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void onNlpEventResult(AIUIInfo.Content content, AIUIEvent aiuiEvent) {
        // The tag sent with the request comes back in the event bundle; remove makes each callback
        // fire at most once, for success and failure alike.
        String tag = aiuiEvent.data.getString("tag");
        Observable.fromCallable(() -> {
            byte[] data = aiuiEvent.data.getByteArray(content.cntId);
            // Missing payload bytes become an error so the waiting callback gets onFail instead of
            // staying in the map.
            if (data == null || data.length == 0) {
                throw new IllegalArgumentException("there isn't cnt");
            }

            return new String(data, StringUtils.getOrDefaultIfEmpty(content.charset, "utf-8"));
        })
                .doOnNext(value -> {
                    OnSemantemeRecogCallback callback = stringRecognizer.remove(tag);
                    if (callback != null) {
                        callback.onSuccess(value);
                    }
                })
                .doOnError(e -> {
                    OnSemantemeRecogCallback callback = stringRecognizer.remove(tag);
                    if (callback != null) {
                        callback.onFail(e.getMessage(), e);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void onIatEventResult(AIUIInfo.Content content, AIUIEvent aiuiEvent) {

    }

    public void deinit() {
        if (agent != null) {
            agent.destroy();
        }

        agent = null;
    }

    public void init() {
        // Double-checked locking keeps concurrent calls from creating two agents; with empty
        // params the agent stays null and recognizeSemanteme reports a failure.
        if (agent == null) {
            synchronized (AIUIManager.this) {
                String params;

                if (agent == null) {
                    params = AIUIUtils.getAIUIParams();
                    if (!TextUtils.isEmpty(params)) {
                        agent = AIUIAgent.createAgent(SaContext.getContext(), params, aiuiEvent -> onEvent(aiuiEvent));
                    }
                }
            }
        }
    }

    public void recognizeSemanteme(@NonNull String sentence,
                                   @NonNull OnSemantemeRecogCallback callback) {
        String tag = String.valueOf(TAG_GENERATOR.getAndIncrement());
        Observable.fromCallable(() -> {
            Preconditions.requireNonEmpty(sentence);
            Preconditions.requireNonNull(callback);

            // Inside fromCallable, a failed precondition or init reaches the callback as onFail
            // through doOnError instead of being thrown to the caller.
            init();
            if (agent == null) {
                throw new IllegalStateException("初始化失败");
            }

            return agent;
        })
                .doOnNext(agent -> {
                    AIUIMessage message = new AIUIMessage(7, 0, 0, "", null);
                    this.agent.sendMessage(message);
                })
                .map(iatAgent -> com.sankuai.saas.foundation.xunfei.util.StringUtils.convertByteArray(sentence, "utf-8"))
                .doOnNext(data -> {

                    // Registering before sending lets a fast result find its callback; the third
                    // request, for instance, sends "data_type=text,tag=3", and that tag is the key
                    // onNlpEventResult looks up.
                    stringRecognizer.put(tag, callback);
                    AIUIMessage aiuiMessage = new AIUIMessage(2, 0, 0, "data_type=text,tag=" + tag, data);
                    agent.sendMessage(aiuiMessage);
                })
                .doOnError(e -> {
                    // Removing the tag keeps a late result from reaching a callback that has
                    // already been given onFail.
                    stringRecognizer.remove(tag);
                    if (callback != null) {
                        callback.onFail(e.getMessage(), e);
                    }
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    private AIUIManager() {

    }

    public static AIUIManager getInstance() {

        return InnerHolder.INSTANCE;
    }

    private static class InnerHolder {
        private static final AIUIManager INSTANCE = new AIUIManager();
    }
}
