package com.sankuai.meituan.router.config;

import java.util.List;

/**
 * Local route rules that RouteInstrumentation falls back to when no online rule matches.
 */
public interface RouteConfigProvider {

    List<RouteConfig> getConfigs();
}
