package com.sankuai.saas.foundation.log;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.log.environment.EnvironmentCollector;

/**
 * Builds one environment object from static values gathered per collector and dynamic values
 * gathered for each message.
 */
public interface EnvironmentService {

    /**
     * 添加一个环境收集器
     *
     * @param environmentCollector 收集器
     */
    void addEnvironmentCollector(EnvironmentCollector environmentCollector);

    /**
     * 获取指定消息的环境
     *
     * @param message 消息
     * @return 环境信息
     */
    JSONObject getEnvironment(Message message);

    /**
     * 删除一个环境收集器
     *
     * @param environmentCollector 收集器
     */
    void removeEnvironmentCollector(EnvironmentCollector environmentCollector);
}
