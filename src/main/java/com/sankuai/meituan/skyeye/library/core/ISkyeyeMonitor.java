package com.sankuai.meituan.skyeye.library.core;

import java.util.Map;

/**
 * The monitor behind SkyeyeCenter: a business reports a success (normal, counted) or an error
 * (an abnormal case with a description) of one of its modules.
 */
public interface ISkyeyeMonitor {

    void reportData(String business, String module, String type, String describe, Map map);

    void reportWithMap(String business, String module, String type, Map map);

    void reportSuccess(String business, String module, String type, Map map);

    void reportError(String business, String module, String type, String describe, Map map);
}
