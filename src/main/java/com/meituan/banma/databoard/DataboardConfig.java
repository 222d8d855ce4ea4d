/*
 * Receives report events from CipsMonitor: a category name plus parameters such as cache_key.
 */
package com.meituan.banma.databoard;

import java.util.Map;

public interface DataboardConfig {
    void reportEvent(String category, Map<String, Object> params);
}
