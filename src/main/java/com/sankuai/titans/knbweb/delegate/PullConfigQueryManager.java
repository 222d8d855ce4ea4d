/*
 * Implements the KNB config-query hook by passing the pull-config parameter map straight to
 * ConfigManager and returning its result.
 */
package com.sankuai.titans.knbweb.delegate;

import com.sankuai.meituan.android.knb.IConfigQuery;
import com.sankuai.titans.config.ConfigManager;

import java.util.Map;

public class PullConfigQueryManager extends IConfigQuery {

    @Override
    public Map<String, Object> makePullConfigQuery(Map<String, Object> paramsMap) {
        return ConfigManager.makePullConfigQuery(paramsMap);
    }
}
