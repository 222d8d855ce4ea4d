/*
 * Uploads level 2 messages as single-entry JSON arrays through UploadUtils on one background
 * thread; other levels are ignored, and traces go to HandlerHooksKt. Each message becomes an
 * OnlineLog task that builds its body on the executor and uploads it. A failed task waits in a
 * shared list capped at 10, and the next successful upload from any task resubmits everything
 * waiting. onDestroy shuts the executor down, after which new and retried tasks are not run.
 */
package com.sankuai.saas.foundation.log.handlers;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dianping.codelog.Utils.UploadListener;
import com.dianping.codelog.Utils.UploadUtils;
import com.dianping.networklog.Logan;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.Handler;
import com.sankuai.saas.foundation.log.HandlerHooksKt;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.Serializer;
import com.sankuai.saas.foundation.log.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class OnlineLogHandler implements Handler {
    private boolean enable = false;
    /**
     * A single worker, so uploads run one at a time in submission order.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();

    public OnlineLogHandler() {
    }

    @Override
    public boolean handle(Message message) {
        if (message.getLevel() == 2) {
            // The report uses the title, or the event when the title is empty.
            CodeLogger.reportNormalContent("OnlineLogHandler handle : " + (TextUtils.isEmpty(message.getTitle()) ? message.getEvent() : message.getTitle()));
            (new OnlineLog(message, this.service)).exec();
        }

        return false;
    }

    @Override
    public void onDestroy() {
        // The field is nulled after shutdown, so a second onDestroy does nothing. OnlineLogs
        // already built still hold the old executor, whose execute then throws
        // RejectedExecutionException, which exec catches.
        if (this.service != null) {
            this.service.shutdown();
            this.service = null;
        }

    }

    @Override
    public boolean handle(Trace trace) {
        return HandlerHooksKt.interceptTrace(this, trace);
    }

    @Override
    public void upload() {
        HandlerHooksKt.onStop(this);
    }

    /**
     * One pending upload: it holds its message, the executor it was created with, the derived key
     * and, once built, the cached body.
     */
    private static class OnlineLog implements Runnable, UploadListener {
        private ExecutorService service;
        private Message message;
        private String key;
        /**
         * Shared by all instances and guarded by the OnlineLog class lock.
         */
        private static ArrayList<OnlineLog> failList = new ArrayList();
        private String content;

        private void exec() {
            // With no executor, or one already shut down, the upload is silently skipped.
            if (this.service != null) {
                try {
                    this.service.execute(this);
                } catch (RejectedExecutionException e) {
                    SaLogger.warnWithThrowable("OnlineLogHandler", "exec rejected", e);
                }
            }

        }

        @Override
        public void onFail() {
            // Keep at most 10 failed uploads for a later retry
            synchronized(OnlineLog.class) {
                failList.add(this);

                // Appends go to the end and trimming also removes from the end, so once 10 are
                // queued the new failure is the one dropped: an 11th makes the size 11 and is
                // removed again.
                while(failList.size() > 10) {
                    failList.remove(failList.size() - 1);
                }
            }

        }

        @Override
        public void onSuccess() {
            List<OnlineLog> pending;
            // The list is copied and cleared under the lock, and resubmission happens after the
            // lock is released; a retried task that fails again re-enters the list through onFail.
            synchronized(OnlineLog.class) {
                pending = new ArrayList(failList);
                failList.clear();
            }

            // Retry the uploads that failed before
            Iterator<OnlineLog> iterator = pending.iterator();

            while(iterator.hasNext()) {
                OnlineLog onlineLog = iterator.next();
                onlineLog.exec();
            }
        }

        @Override
        public void run() {
            // The body is built only on the first run and then cached, so a retry sends exactly
            // the same JSON, including the original time.
            if (this.content == null) {
                Serializer serializer = Serializer.obtain().setScene(this.message.getScene()).setModule(this.message.getModule()).setEvent(this.message.getEvent()).setHash(this.message.collectHash()).setkValue(this.message.getkValues()).setSession(this.message.getSession()).setThrowable(this.message.getThrowable());
                JSONObject log = new JSONObject();

                // If serialising fails, the entry is still sent, just without its log field.
                try {
                    log.put("log", serializer.toJsonObject().toString());
                } catch (JSONException e) {
                    SaLogger.warnWithThrowable("OnlineLogHandler","run exception", e);
                    Logan.w("OnlineLogHandler handle JSONException", 3);
                }

                log.put("category", this.key);
                log.put("time", SntpClock.currentTimeMillis());
                // Type 0 is reported as normal and any other type as error; category and module
                // both carry the key.
                log.put("level", this.message.getType() == 0 ? "normal" : "error");
                log.put("module", this.key);
                log.put("reportValue", this.message.getReportValue());
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(log);
                this.content = jsonArray.toString();
            }

            // UploadUtils reports back through onSuccess or onFail on this same object.
            UploadUtils.upload(this.content, this);
        }

        private OnlineLog(Message message, ExecutorService service) {
            this.message = message;
            this.service = service;
            String key;
            // Same rule as the monitor key: scene Pay and module Order give Pay_Order, an empty
            // side is dropped, and type 1 adds _error.
            if (TextUtils.isEmpty(message.getScene())) {
                key = message.getModule();
            } else if (TextUtils.isEmpty(message.getModule())) {
                key = message.getScene();
            } else {
                key = message.getScene() + '_' + message.getModule();
            }

            if (message.getType() == 1) {
                key = key + "_error";
            }

            this.key = key;
        }
    }
}
