/*
 * Defines the fixed order in which every enricher runs: preProcess, then appendFields on the
 * event's lx_inner_data object only if enabled, then reset.
 */
package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import org.json.JSONObject;

/**
 * DataEnricher 是指在准备发送的数据上，进一步拼上附加字段的组件。
 */
public abstract class DataEnricher {

    // 是否启用
    volatile boolean enabled = true;

    /**
     * public方法。补充必要字段，做收尾工作
     */
    public final void enrich(Context context, JSONObject eventOriginData, JSONObject extensionResult, long tempTimeStamp) {
        // A null event returns before preProcess, so reset is not called either.
        if (eventOriginData == null) return;

        // 在未启用时亦需先执行preProcess，之后再判断是否启用，避免出现原始字段需要被移除而无法移除的情况。
        preProcess(eventOriginData);

        if (isEnabled()) {
            // 附加字段统一写在lx_inner_data节点下
            JSONObject innerData = eventOriginData.optJSONObject("lx_inner_data");
            // optJSONObject also returns null when lx_inner_data holds a non-object, and in that
            // case a fresh object replaces it.
            if (innerData == null) {
                try {
                    innerData = new JSONObject();
                    eventOriginData.put("lx_inner_data", innerData);
                } catch (Exception e) {
                    // ignore
                }
            }
            // Subclasses write into innerData, not into the extensionResult argument.
            appendFields(context, eventOriginData, innerData);
        }

        // Runs whether or not appendFields ran, so per-event state set in preProcess is cleared
        // before the next event.
        reset();
    }

    /**
     * 扩展类使用，正式添加附加字段的地方
     */
    protected abstract void appendFields(Context context, JSONObject eventOriginData, JSONObject extensionResult);

    /**
     * 扩展类可用，当某些附加字段的添加需要依赖原始字段时，在preProcess中拦取出来。
     */
    protected void preProcess(JSONObject eventOriginData) {

    }

    /**
     * 无论是否启用，处理结束后都会调用，用于恢复初始状态
     */
    protected void reset() {

    }

    /**
     * 是否添加附加字段
     */
    protected abstract boolean isEnabled();
}
