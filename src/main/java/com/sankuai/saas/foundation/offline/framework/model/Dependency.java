/*
 * Holds one dependency of an offline work: the workId it points to and a force flag, which is true
 * unless set otherwise.
 */
package com.sankuai.saas.foundation.offline.framework.model;

public class Dependency {

    private String workId;

    /**
     * 默认为 true
     */
    private boolean force = true;

    public String getWorkId() {
        return workId;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }
}
