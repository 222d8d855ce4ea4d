/*
 * Each source of log context gives per-message data from collectDynamic and message-independent
 * data from collectStatic, and both may return null.
 */
package com.sankuai.saas.foundation.log.environment;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.log.Message;

public interface EnvironmentCollector {

    @Nullable
    JSONObject collectDynamic(Message msg);

    @Nullable JSONObject collectStatic();

}
