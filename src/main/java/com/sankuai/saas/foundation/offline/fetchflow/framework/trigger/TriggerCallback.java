/*
 * Single-method callback through which triggers report the rule id that fired.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger;

/**
 * 触发回调接口
 */
public interface TriggerCallback {
    void onTrigger(String flowManagerId);
}
