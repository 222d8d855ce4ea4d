/*
 * Collects response-lag data per page and reports it. Page models live in pageModels, keyed by
 * page id, and the current page is flushed and reported when another page starts or the app goes
 * to the background. Each start of the pre-response, dispatch or render phase queues a timeout
 * message on a worker-looper handler. The matching end removes that message and records the delay
 * if it is positive. If a timeout fires first, it removes the page model and reports it with that
 * phase's delay set to the configured timeout. Nothing is collected when the config is disabled or
 * for whitelisted page names.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.meituan.metrics.laggy.respond.config.RespondLaggyConfigManager;
import com.meituan.metrics.laggy.respond.config.RespondLaggyRemoteConfig;
import com.meituan.metrics.laggy.respond.model.PageRespondLaggyModel;
import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;
import com.meituan.metrics.util.thread.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: 接收响应滞后事件，记录各个阶段的数据并上报
 */
final class RespondLaggyListener extends BaseResponseListener {
    private static volatile RespondLaggyListener instance;
    /**
     * 每个页面的滞后数据
     */
    final ConcurrentHashMap<Integer, PageRespondLaggyModel> pageModels = new ConcurrentHashMap<>();
    /**
     * 当前页面
     */
    int currentPageId = -1;
    /**
     * 响应各个阶段超时上报
     */
    final RespondLaggyHandler handler;
    /**
     * 远程配置
     */
    final RespondLaggyRemoteConfig remoteConfig;
    /**
     * 是否开启
     */
    private final boolean enabled;

    /**
     * The enabled state is read from the remote config only once, here, so later config changes do
     * not turn this listener on or off.
     */
    private RespondLaggyListener() {
        // Timeout and report messages run on the worker looper, so pageModels is read and modified
        // from that thread as well as from the callers' thread.
        handler = new RespondLaggyHandler(ThreadManager.getInstance().getWorkLooper(), this);
        remoteConfig = RespondLaggyConfigManager.getInstance().getRemoteConfig();
        enabled = remoteConfig.isEnable();
    }

    /**
     * Double-checked lazy singleton; instance is volatile, so other threads see a fully
     * constructed object.
     */
    public static RespondLaggyListener getInstance() {
        if (instance == null) {
            synchronized (RespondLaggyListener.class) {
                if (instance == null) {
                    instance = new RespondLaggyListener();
                }
            }
        }
        return instance;
    }

    @Override
    public void onSingleModelAdded(int pageId, SingleRespondLaggyModel model) {
        if (!enabled) {
            return;
        }
        if (remoteConfig.inWhiteList(model.getPageName())) {
            // 白名单
            return;
        }
        // Creates the page model if needed, so a single model can be recorded before the page
        // start or without one.
        getOrCreatePageModel(pageId, model.getPageName()).addSingleModel(model);
    }

    @Override
    public void onActivityStarted(Activity activity, int pageId) {
        String className = activity.getClass().getName();
        // The flush runs before the enabled and whitelist checks, so the previous page is reported
        // even when the new page is skipped; a whitelisted page leaves currentPageId at -1.
        flushCurrentPage();
        if (!enabled) {
            return;
        }
        if (remoteConfig.inWhiteList(className)) {
            // 白名单
            return;
        }
        currentPageId = pageId;
        getOrCreatePageModel(pageId, className);
    }

    @Override
    public void onSingleModelUpdated(int pageId, SingleRespondLaggyModel model) {
        if (!enabled) {
            return;
        }
        if (remoteConfig.inWhiteList(model.getPageName())) {
            // 白名单
            return;
        }
        getOrCreatePageModel(pageId, model.getPageName()).updateSingleModel(model);
    }

    @Override
    public void onDispatchEnd(int pageId, long eventTime) {
        if (!enabled) {
            return;
        }
        // The message id is the low 30 bits of eventTime plus 3. For example, eventTime 0x40000005
        // gives 5 + 3 = 8. The end must therefore receive the same eventTime as the start to
        // cancel its timeout.
        handler.removeMessages((int) (eventTime & TIME_MASK) + MSG_DISPATCH_TIMEOUT);
        // A positive delay is stored on the page model, and zero or less records nothing; the
        // model may already be gone if its timeout fired.
        long delayTime = remoteConfig.getReportLaggyTimeByStartTime(eventTime);
        if (delayTime > 0) {
            PageRespondLaggyModel pageModel = pageModels.get(pageId);
            if (pageModel != null) {
                pageModel.setDispatchDelay(delayTime);
            }
        }
    }

    @Override
    public void onDispatchStart(int pageId, long eventTime) {
        if (!enabled) {
            return;
        }
        // No model means the page never started, or was already flushed or timed out; in that case
        // no timeout is armed.
        PageRespondLaggyModel model = pageModels.get(pageId);
        if (model == null) {
            // 页面数据不正常
            return;
        }
        model.markDispatchStart();
        Message message = Message.obtain();
        // Masking keeps the id positive and at least 3, so it never equals the fixed ids 1 and 2.
        // arg2 carries the phase because the id changes with the time.
        message.what = (int) (eventTime & TIME_MASK) + MSG_DISPATCH_TIMEOUT;
        message.arg1 = pageId;
        message.arg2 = MSG_DISPATCH_TIMEOUT;
        handler.sendMessageDelayed(message, remoteConfig.getTimeout());
    }

    /**
     * Ignored by this listener.
     */
    @Override
    public void onReportEvent(long eventType, long eventTime, Map<String, Object> props) {

    }

    @Override
    public void onReportNamedEvent(String eventName, long eventTime) {

    }

    @Override
    public void onPreResponseEnd(int pageId, long eventTime) {
        if (!enabled) {
            return;
        }
        // 预响应已结束, 取消其超时消息
        handler.removeMessages(MSG_PRE_RESPONSE);
        // MSG_PRE_RESPONSE is a fixed id, so the removal above cancels any pending pre-response
        // timeout for any page; NativeLaggyManager tracks one tap at a time.
        long delayTime = getInstance().remoteConfig.getReportLaggyTimeByStartTime(eventTime);
        if (delayTime > 0) {
            // 超过阈值, 记录预响应耗时
            PageRespondLaggyModel pageModel = getInstance().pageModels.get(pageId);
            if (pageModel != null) {
                pageModel.setPreResponseDelay(delayTime);
            }
        }
    }

    @Override
    public void onPreResponseStart(int pageId, long eventTime) {
        if (!enabled) {
            return;
        }
        PageRespondLaggyModel model = getInstance().pageModels.get(pageId);
        if (model == null) {
            // 页面数据不正常
            return;
        }
        model.markPreResponseStart();
        // 发送超时消息, 若超时前未被移除, 说明预响应超时
        Message message = Message.obtain();
        // Uses the fixed id instead of a time-based one, and sets no arg2, so handleMessage
        // recognises the phase by what.
        message.what = MSG_PRE_RESPONSE;
        message.arg1 = pageId;
        getInstance().handler.sendMessageDelayed(message, remoteConfig.getTimeout());
    }

    @Override
    public void onRenderEnd(int pageId, long eventTime) {
        if (!enabled) {
            return;
        }
        handler.removeMessages((int) (eventTime & TIME_MASK) + MSG_RENDER_TIMEOUT);
        long delayTime = remoteConfig.getReportLaggyTimeByStartTime(eventTime);
        if (delayTime > 0) {
            PageRespondLaggyModel pageModel = pageModels.get(pageId);
            if (pageModel != null) {
                pageModel.setRenderDelay(delayTime);
            }
        }
    }

    @Override
    public void onRenderStart(int pageId, long eventTime) {
        if (!enabled) {
            return;
        }
        PageRespondLaggyModel model = pageModels.get(pageId);
        if (model == null) {
            // 页面数据不正常
            return;
        }
        model.markRenderStart();
        Message message = Message.obtain();
        // 渲染耗时开始后发送 MSG_RENDER_TIMEOUT 消息，若 MSG_RENDER_TIMEOUT 未消除，表示渲染耗时超时
        message.what = (int) (eventTime & TIME_MASK) + MSG_RENDER_TIMEOUT;
        message.arg1 = pageId;
        message.arg2 = MSG_RENDER_TIMEOUT;
        handler.sendMessageDelayed(message, remoteConfig.getTimeout());
    }

    @NonNull
    PageRespondLaggyModel getOrCreatePageModel(int pageId, String className) {
        // Returns the existing model, or creates one named after className and stores it; later
        // calls never rename an existing model.
        PageRespondLaggyModel model = pageModels.get(pageId);
        if (model == null) {
            model = new PageRespondLaggyModel(className);
            pageModels.put(pageId, model);
        }
        return model;
    }

    void flushCurrentPage() {
        // Only a positive current id is flushed. The model is removed from the map first, so later
        // events for that page cannot change it, and is then handed to the worker looper for
        // report(false). currentPageId is reset in every case.
        if (currentPageId > 0) {
            PageRespondLaggyModel removed = pageModels.get(currentPageId);
            if (removed != null) {
                pageModels.remove(currentPageId);
                Message m = Message.obtain();
                m.what = MSG_REPORT_MODEL;
                m.obj = removed;
                handler.sendMessage(m);
            }
        }
        currentPageId = -1;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    static class RespondLaggyHandler extends Handler {

        /**
         * Weak, so the handler does not keep the listener alive; if the listener is gone, timeouts
         * are dropped, but queued report messages still carry their model.
         */
        private final WeakReference<RespondLaggyListener> listenerRef;

        private RespondLaggyHandler(Looper looper, RespondLaggyListener respondLaggyListener) {
            super(looper);
            listenerRef = new WeakReference<>(respondLaggyListener);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Report messages carry their own model and do not need the listener.
            if (msg.what == MSG_REPORT_MODEL) {
                if (msg.obj instanceof PageRespondLaggyModel) {
                    ((PageRespondLaggyModel) msg.obj).report(false);
                }
            } else {
                RespondLaggyListener listener = listenerRef.get();
                if (listener == null) {
                    return;
                }
                PageRespondLaggyModel pageModel = listener.pageModels.get(msg.arg1);
                if (pageModel == null) {
                    // 页面数据不正常
                    return;
                }
                // A timed-out page is removed before reporting, so later end calls for it find no
                // model and record nothing.
                listener.pageModels.remove(msg.arg1);
                // Pre-response has a fixed id; dispatch and render have time-based ids and are
                // told apart by arg2.
                if (msg.what == MSG_PRE_RESPONSE) {
                    pageModel.setPreResponseDelay(listener.remoteConfig.getTimeout());
                } else if (msg.arg2 == MSG_DISPATCH_TIMEOUT) {
                    pageModel.setDispatchDelay(listener.remoteConfig.getTimeout());
                } else {
                    pageModel.setRenderDelay(listener.remoteConfig.getTimeout());
                }
                // true is passed only on this timeout path; flushes pass false.
                pageModel.report(true);
            }
        }
    }

    /**
     * Ids 1 and 2 are used directly as message ids; 3 and 4 are offsets added to the masked event
     * time and are also stored in arg2.
     */
    private static final int MSG_REPORT_MODEL = 2;
    public static final int MSG_PRE_RESPONSE = 1;
    static final int MSG_SEGMENT_5 = 5;
    static final int MSG_DISPATCH_TIMEOUT = 3;
    static final int MSG_SEGMENT_6 = 6;
    static final int MSG_RENDER_TIMEOUT = 4;
    /**
     * 消息 id 只取事件时间的低 30 位, 保证 id 为正
     */
    static final int TIME_MASK = 0x3FFFFFFF;

}
