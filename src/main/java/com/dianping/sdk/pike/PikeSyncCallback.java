/*
 * Callback receiving a sync result as a map of business ids to Boolean flags.
 */
package com.dianping.sdk.pike;

import java.util.Map;

public interface PikeSyncCallback extends CommonCallback {
    void onSyncResult(Map<String, Boolean> bizIdMap);
}
