/*
 * Routes a push operation to the handler registered for its operation string and folds all results
 * into one integer. dispatch expands a combo operation into one JSON per action and sends each to
 * dispatchOne. It gathers every emitted value with toList and ORs them in mergeResults. The
 * singleton and all handlers are built on the first getInstance call.
 */
package com.sankuai.saas.biz.push.operation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.utils.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class OperationManager {

    private final Map<String, IOperationHandler> handlers = new HashMap<>();

    @NonNull
    static List<JSONObject> expandCombo(JSONObject originalOperation) {
        // A combo removes actions from the parent, which changes the caller's object. It then
        // merges the parent's remaining fields with each action. An absent actions array yields an
        // empty list.
        if (originalOperation.containsKey("combo")
                && originalOperation.getBooleanValue("combo")) {
            JSONArray actions = originalOperation.getJSONArray("actions");
            originalOperation.remove("actions");

            List result = new ArrayList<JSONObject>();
            for (int i = 0, step = actions == null ? 0 : actions.size(); i < step; i++) {
                JSONObject action = actions.getJSONObject(i);
                result.add(JsonParser.mergeJson(originalOperation, action));
            }
            return result;
        } else {
            return Collections.singletonList(originalOperation);
        }
    }

    /**
     * An unknown or missing operation type emits 0 instead of failing.
     */
    private Observable<Integer> dispatchOne(PushMessage pushMessage, JSONObject eachOperation) {
        String operationType = eachOperation.getString("operation");
        IOperationHandler handler = handlers.get(operationType);
        if (handler != null) {
            return handler.handle(eachOperation, pushMessage);
        } else {
            return Observable.just(0);
        }
    }

    /**
     * ORs all the flags; if none are set the result is 1. Example: [0, 512, 2048] gives 2560,
     * while [0, 0] or an empty list gives 1.
     */
    private static Integer mergeResults(List integers) {
        int flags = 0;
        for (Integer flag : (List<Integer>) integers) {
            flags |= flag;
        }
        return (flags == 0 ? 1 : flags);

    }

    /**
     * flatMap may interleave the handlers, which the OR merge ignores. A handler that emits
     * nothing adds no entry, and an error in any one of them fails the whole dispatch.
     */
    public Observable<Integer> dispatch(@NonNull JSONObject originalOperation,
            @Nullable PushMessage pushMessage) {
        return Observable.fromCallable(() -> expandCombo(originalOperation))
                .flatMap(Observable::from)
                .flatMap(eachOperation -> dispatchOne(pushMessage, eachOperation))
                .toList()
                .map(integers -> mergeResults(integers));
    }

    /**
     * Holder class: the instance is created when getInstance first loads this class, and class
     * initialization runs only once.
     */
    private static class InnerHolder {
        private static final OperationManager instance = new OperationManager();
    }

    private OperationManager() {
        handlers.put(AudioMsgHandler.audioOperationType, new AudioMsgHandler());
        handlers.put(NotifyMsgHandler.notifyType, new NotifyMsgHandler());
        handlers.put("print", new PrintMsgHandler());
        handlers.put("printV2", new PrintV2MsgHandler());
        handlers.put("vibrate", new VibrateMsgHandler());
        handlers.put(PopUpHandler.popUpType, new PopUpHandler());
        handlers.put("tts", new TTSMsgHandler());
        handlers.put(FetchFlowHandler.configChangeType, new FetchFlowHandler());
        handlers.put(DeliveryChangeMsgHandler.locationModule, new DeliveryChangeMsgHandler());
    }

    public static OperationManager getInstance() {
        return InnerHolder.instance;
    }

}
