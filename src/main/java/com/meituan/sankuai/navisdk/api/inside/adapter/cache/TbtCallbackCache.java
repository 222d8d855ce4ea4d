/*
 * Instance cache for backup route diff tags: an array of them and a single one. Each has a getter
 * and a setter that returns this, so calls can be chained, e.g.
 * cache.setRouteDiffTagInfos(a).setRouteDiffTagInfo(b).
 */
package com.meituan.sankuai.navisdk.api.inside.adapter.cache;

import com.meituan.sankuai.map.navi.naviengine.model.BackupRouteDiffTagInfo;

public class TbtCallbackCache {

    private BackupRouteDiffTagInfo[] routeDiffTagInfos;
    private BackupRouteDiffTagInfo routeDiffTagInfo;

    public BackupRouteDiffTagInfo[] getRouteDiffTagInfos() {
        return routeDiffTagInfos;
    }

    public BackupRouteDiffTagInfo getRouteDiffTagInfo() {
        return routeDiffTagInfo;
    }

    /**
     * Stores the caller's array reference itself, so later edits to that array show through
     * getRouteDiffTagInfos. Null is accepted.
     */
    public TbtCallbackCache setRouteDiffTagInfos(BackupRouteDiffTagInfo[] backupRouteDiffTagInfos) {
        this.routeDiffTagInfos = backupRouteDiffTagInfos;
        return this;
    }

    public TbtCallbackCache setRouteDiffTagInfo(BackupRouteDiffTagInfo backupRouteDiffTagInfo) {
        this.routeDiffTagInfo = backupRouteDiffTagInfo;
        return this;
    }
}
