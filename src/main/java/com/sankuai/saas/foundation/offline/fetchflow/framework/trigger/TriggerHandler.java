package com.sankuai.saas.foundation.offline.fetchflow.framework.trigger;

import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;

/**
 * 触发器处理器接口
 */
public interface TriggerHandler {
    /**
     * 注册触发器
     *
     * @param ruleId 规则ID
     * @param config 触发器配置
     */
    void register(String ruleId, TriggerConfig config);

    /**
     * 取消注册触发器
     *
     * @param ruleId 规则ID
     */
    void unregister(String ruleId);
}
