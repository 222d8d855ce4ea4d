/*
 * Defines the callbacks a response-lag listener receives for a page identified by an int id: the
 * pre-response, dispatch and render phases each get a start and an end time, single models can be
 * added or updated, and events can be reported. RespondLaggyManager forwards each call only while
 * isEnabled returns true.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;

import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;

import java.util.Map;

/**
 * Description: 接收响应滞后事件
 */
abstract class BaseResponseListener {
    /**
     * 该监听器是否生效
     */
    public boolean isEnabled() {
        // Disabled unless a subclass overrides this.
        return false;
    }

    public abstract void onSingleModelAdded(int pageId, SingleRespondLaggyModel model);

    public abstract void onActivityStarted(Activity activity, int pageId);

    public abstract void onSingleModelUpdated(int pageId, SingleRespondLaggyModel model);

    public abstract void onDispatchEnd(int pageId, long eventTime);

    public abstract void onDispatchStart(int pageId, long eventTime);

    public abstract void onReportEvent(long eventType, long eventTime, Map<String, Object> props);

    public abstract void onReportNamedEvent(String eventName, long eventTime);

    /**
     * 点击后预响应结束
     *
     * @param eventTime 事件时间
     */
    public abstract void onPreResponseEnd(int pageId, long eventTime);

    /**
     * 点击后预响应开始
     *
     * @param eventTime 事件时间
     */
    public abstract void onPreResponseStart(int pageId, long eventTime);

    public abstract void onRenderEnd(int pageId, long eventTime);

    public abstract void onRenderStart(int pageId, long eventTime);
}
