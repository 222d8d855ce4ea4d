/*
 * Reports messages of level 1 or 2 as a metric through MetricMonitorService and ignores other
 * levels. Traces and the lifecycle callbacks are delegated to HandlerHooksKt. Each handled message
 * gets a fresh service object and a metric key built from scene, module and type. It also gets
 * fixed tags for event, platform and app version, plus one tag per entry of the message's two
 * value maps. The metric is then sent at once.
 */
package com.sankuai.saas.foundation.log.handlers;

import android.text.TextUtils;

import com.dianping.monitor.impl.MetricMonitorService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.log.Handler;
import com.sankuai.saas.foundation.log.HandlerHooksKt;
import com.sankuai.saas.foundation.log.Message;
import com.sankuai.saas.foundation.log.Trace;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class BaseMonitorHandler implements Handler {
    public BaseMonitorHandler() {
    }

    @Override
    public boolean handle(Message msg) {
        if (msg.getLevel() != 2 && msg.getLevel() != 1) {
            return false;
        } else {
            // Key derivation: scene "Pay" and module "Order" give "Pay_Order"; an empty scene
            // gives just "Order", and an empty module gives just "Pay"; type 1 then appends
            // "_error", giving for example "Pay_Order_error".
            String key = "";
            MetricMonitorService mms = new MetricMonitorService(SaContext.getVersionCode(), SaContext.getContext());
            if (TextUtils.isEmpty(msg.getScene())) {
                key = msg.getModule();
            } else if (TextUtils.isEmpty(msg.getModule())) {
                key = msg.getScene();
            } else {
                key = msg.getScene() + '_' + msg.getModule();
            }

            if (msg.getType() == 1) {
                key = key + "_error";
            }

            mms.addValues(key, Collections.singletonList(msg.getReportValue())).addTags("event", msg.getEvent()).addTags("platform", "android").addTags("appversion", SaContext.getEffectiveVersionName());

            // Entries from both value maps, fetched with true and then with false, become tags;
            // null values become the text "null" through safeToString.
            Map values = msg.getkValues(true);
            Iterator iterator = values.entrySet().iterator();

            Map.Entry entry;
            while(iterator.hasNext()) {
                entry = (Map.Entry)iterator.next();
                mms.addTags((String)entry.getKey(), safeToString(entry.getValue()));
            }

            values = msg.getkValues(false);
            iterator = values.entrySet().iterator();

            while(iterator.hasNext()) {
                entry = (Map.Entry)iterator.next();
                mms.addTags((String)entry.getKey(), safeToString(entry.getValue()));
            }

            // Sends only after every tag has been added; the method returns false for reported
            // messages as well as skipped ones.
            mms.send();
            return false;
        }
    }

    private static String safeToString(Object obj) {
        return obj == null ? "null" : obj.toString();
    }

    @Override
    public boolean handle(Trace trace) {
        return HandlerHooksKt.interceptTrace(this, trace);
    }

    @Override
    public void onDestroy() {
        HandlerHooksKt.onStart(this);
    }

    @Override
    public void upload() {
        HandlerHooksKt.onStop(this);
    }
}
