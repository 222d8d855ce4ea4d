/*
 * Writes every message and trace to the local Logan log and uploads stored log days on request.
 * Each handle call first initialises Logan from SaContext values and the mILikner identity
 * provider. It then serialises the record to JSON and writes it with Logan.w. The constructor
 * registers a Snare crash callback that turns each crash into a message and feeds it through the
 * same handle path, so crash details land in this log too.
 */
package com.sankuai.saas.foundation.log.handlers;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.dianping.networklog.Logan;
import com.meituan.android.time.SntpClock;
import com.meituan.snare.CrashCallback;
import com.meituan.snare.Snare;
import com.sankuai.saas.common.util.DateUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.Handler;
import com.sankuai.saas.foundation.log.HandlerHooksKt;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.Serializer;
import com.sankuai.saas.foundation.log.Trace;

import dianping.com.nvlinker.NVLinker;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OfflineLogHandler implements Handler {
    /**
     * Supplies identity to Logan.init: the city id is fixed at "-1", and the union id comes from
     * SaContext.getUuidAndReportIfEmpty().
     */
    private NVLinker.ILikner mILikner = new NVLinker.ILikner() {
        @Override
        public String getCityID() {
            return "-1";
        }

        @Override
        public String getUnionID() {
            return SaContext.getUuidAndReportIfEmpty();
        }
    };

    public OfflineLogHandler() {
        // Registered once per constructed instance. On a crash, the log text and both flags go
        // into the values of a message with scene Log, module Crash, event onCrash, level 0 and
        // type 0, which handle(Message) then writes like any other record.
        Snare.getInstance().registerCrashCallback(new CrashCallback() {
            @Override
            public void onCrash(String log, boolean isStoreSuccess, boolean isJavaCrash) {
                SaLogger.error("Crash", "==============onCrash==============" + Utils.getCurrentProcessName());
                Map<String, Object> map = new HashMap();
                map.put("log", log);
                map.put("isStoreSuccess", isStoreSuccess);
                map.put("isJavaCrash", isJavaCrash);
                IMessage message = CodeLogger.obtainMessage().setScene("Log").setModule("Crash").setEvent("onCrash").setLevel(0).setType(0).putValues(map).setTitle("!!!!!!!!!!!!!!!!!!!! ***** 收到Crash ***** !!!!!!!!!!!!!!!!!!!!!");
                OfflineLogHandler.this.handle((Message)message);
            }
        });
    }

    private void initLogan() {
        // Debug mode follows the beta flag; init runs on every handle call, before the write.
        Logan.setDebug(SaContext.isBeta());
        Logan.init(SaContext.getContext(), SaContext.getVersionCode(), SaContext.getBuildType(), SaContext.getEffectiveVersionName(), this.mILikner);
    }

    @Override
    public boolean handle(Message message) {
        this.initLogan();
        Serializer serializer = Serializer.obtain().setScene(message.getScene()).setModule(message.getModule()).setEvent(message.getEvent()).setHash(message.collectHash()).setkValue(message.getkValues()).setSession(message.getSession()).setThrowable(message.getThrowable());
        // An explicit title wins; otherwise a non-null detail value supplies it, and with neither
        // the serializer gets no title.
        if (!TextUtils.isEmpty(message.getTitle())) {
            serializer.setTitle(message.getTitle());
        } else if (message.getkValues() != null && message.getkValues().get("detail") != null) {
            String detailMessage = message.getkValues().get("detail").toString();
            // Fall back to scene-module-event when the detail carries no useful text
            if (TextUtils.isEmpty(detailMessage) || TextUtils.equals(detailMessage, "{}") || TextUtils.equals(detailMessage, "{\"message\": \"\"}")) {
                // For example, scene Pay, module Order and event submit give "Pay-Order-submit".
                detailMessage = message.getScene() + "-" + message.getModule() + "-" + message.getEvent();
            }

            serializer.setTitle(detailMessage);
        }

        JSONObject object = serializer.toJsonObject();
        // Type 0 gives monitor_key "Pay_Order" and any other type gives "Pay_Order_error"; empty
        // parts are not dropped here, so an empty scene gives "_Order".
        if (message.getType() == 0) {
            object.put("monitor_key", message.getScene() + "_" + message.getModule());
        } else {
            object.put("monitor_key", message.getScene() + "_" + message.getModule() + "_error");
        }

        try {
            String[] tag = message.getTag();
            // Without tags, the module name becomes the only tag.
            if (tag == null || tag.length == 0) {
                tag = new String[]{message.getModule()};
            }

            // Level 3 messages are written with Logan type 2, and all others with type 3.
            if (message.getLevel() == 3) {
                Logan.w(object.toString(), 2, tag);
            } else {
                Logan.w(object.toString(), 3, tag);
            }
        } catch (JSONException e) {
            SaLogger.warnWithThrowable("PickSelectKNBFragment","destroy exception", e);
            Logan.w("OfflineLogHandler handle JSONException", 3);
        }

        return false;
    }

    @Override
    public void upload() {
        // Dates come from SNTP-corrected time formatted as yyyy-MM-dd: first the date of
        // getTodayStartBefore(1L), then today; the upload is keyed by the device uuid.
        String today = DateUtils.formatDate("yyyy-MM-dd", new Date(SntpClock.currentTimeMillis()));
        Logan.s(new String[]{DateUtils.formatMillis("yyyy-MM-dd", DateUtils.getTodayStartBefore(1L)), today}, SaContext.getUuidAndReportIfEmpty(), "default");
    }

    @Override
    public boolean handle(Trace trace) {
        this.initLogan();
        Serializer serializer = Serializer.obtain().setScene(trace.getScene()).setModule(trace.getModule()).setEvent(trace.getEvent()).setHash(trace.collectHash()).setkValue(trace.getkValues()).setSteps(trace.getSteps()).setSession(trace.getSession());
        // Traces are written as the serializer's toString with type 3, without a title or
        // monitor_key.
        Logan.w(serializer.toString(), 3);
        return false;
    }

    @Override
    public void onDestroy() {
        HandlerHooksKt.onStart(this);
    }
}
