// Stand-in for the web container's offline package config: a project's version and resource rules.
package com.dianping.titans.offline.entity;

import java.util.List;

public class OfflineConfig {
    public int version;
    private String scope;
    private String zip0FileHash;
    private List<OfflineRuleItem> resource;

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setZip0FileHash(String zip0FileHash) {
        this.zip0FileHash = zip0FileHash;
    }

    public List<OfflineRuleItem> getResource() {
        return resource;
    }

    public void setResource(List<OfflineRuleItem> resource) {
        this.resource = resource;
    }
}
