/*
 * Shows MRN pop-ups for "popUp" push operations and holds high-level ones back while the app is in
 * the background. In the foreground handle shows a pop-up at once. In the background it queues
 * only messages with dialogLevel "high", in a priority queue of capacity 3, and drops the rest.
 * Lifecycle callbacks registered in the constructor track inBackground and drain the queue on the
 * main thread when the app returns to the foreground. When the Horn switch enable_push_popup is
 * off, handle emits 8192 and does nothing else; otherwise it emits 0.
 */
package com.sankuai.saas.biz.push.operation;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.meituan.android.aurora.ActivitySwitchCallbacks;
import com.sankuai.saas.biz.push.util.FixedSizePriorityQueue;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.concurrent.TimeUnit;

import rx.Observable;

public class PopUpHandler implements IOperationHandler {

    public static final String popUpType = "popUp";

    public static final String highLevel = "high";

    private static class PopUpMessage implements Comparable<PopUpMessage> {

        private final long timestamp;
        private final JSONObject payload;

        public PopUpMessage(long timestamp, JSONObject payload) {
            this.timestamp = timestamp;
            this.payload = payload;
        }

        /**
         * Orders later timestamps first. For this message at 1000 and the other at 2000 the result
         * is 1000, which places this one after the other. A null argument sorts after this
         * message.
         */
        @Override
        public int compareTo(PopUpMessage popUpMessage) {
            if (popUpMessage == null) {
                return -1;
            }

            return (int) (popUpMessage.timestamp - timestamp);
        }

    }

    /**
     * Capacity 3. handle and drainQueue access it inside synchronized blocks on the queue itself.
     */
    private final FixedSizePriorityQueue<PopUpMessage> messageQueue = new FixedSizePriorityQueue<>(3);
    /**
     * Starts false, so pop-ups that arrive before the first background event are shown
     * immediately.
     */
    private boolean inBackground = false;

    /**
     * The cast requires SaContext.getContext() to return the Application.
     */
    public PopUpHandler() {
        ((Application) SaContext.getContext()).registerActivityLifecycleCallbacks(new ActivitySwitchCallbacks() {
            private Observable presentMessage(Object poppedMessage) {
                // A null entry or a null payload emits 1, so concatMap moves on to the next item.
                if (poppedMessage == null) {
                    return Observable.just(1);
                }

                PopUpMessage popUpMessage = (PopUpMessage) poppedMessage;
                if (popUpMessage.payload == null) {
                    return Observable.just(1);
                }

                return PopUpDiffHandler.presentPopUp2(popUpMessage.payload.getString("contentData"))
                        // 每个弹窗之间间隔一段时间
                        .delay(
                                1000L,
                                TimeUnit.MILLISECONDS);
            }

            // concatMap shows queued pop-ups one at a time, each followed by a 1 s delay. The
            // queued pop-ups are taken out of the queue before they are shown.
            private void drainQueue() {
                // Copying and clearing under the lock means that messages offered during the drain
                // wait for the next foreground event.
                Object[] pending;
                synchronized (messageQueue) {
                    pending = messageQueue.getElements().clone();
                    messageQueue.clear();
                }
                Observable
                        .from(pending)
                        .concatMap(poppedMessage -> presentMessage(poppedMessage))
                        .subscribe();
            }

            @Override
            public void onForeground() {
                inBackground = false;

                if (messageQueue.getSize() > 0) {
                    // The drain is posted to the main-thread handler and runs after this callback
                    // returns.
                    MainHandlerSchedulers.post(() -> drainQueue());
                }
            }

            @Override
            public void onBackground() {
                inBackground = true;
            }

        });
    }

    @Override
    public Observable<Integer> handle(@NonNull JSONObject jsonObject,
            @Nullable PushMessage pushMessage) {
        if (!BundlePlatform
                .getService(HornService.class)
                .getBoolean("empower_native_config",
                        "enable_push_popup",
                        true)) {
            return Observable.just(8192);
        }

        if (jsonObject.containsKey("contentData")) {
            if (!inBackground) {
                // Fire-and-forget: the pop-up's own result is not part of the emitted value.
                PopUpDiffHandler.presentPopUp2(jsonObject.getString("contentData")).subscribe();
            } else {
                if (highLevel.equals(jsonObject.getString("dialogLevel"))) {
                    synchronized (messageQueue) {
                        messageQueue.offer(new PopUpMessage(System.currentTimeMillis(), jsonObject));
                    }
                }
            }
        } else {
            // Missing contentData is logged, and 0 is still emitted.
            CodeLogger.obtainMessage()
                    .setScene("app_push")
                    .setModule(popUpType)
                    .setEvent("contentData empty")
                    .setLevel(2)
                    .report();
        }
        return Observable.just(0);
    }

}
