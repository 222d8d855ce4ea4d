package com.meituan.android.edfu.cvlog.monitor;

/**
 * Which project and group the sampled frames belong to, and the server environment (0 release,
 * 1 test).
 */
public class MonitorConfig {
    private final String projectId;
    private final String groupId;
    private final int env;

    public MonitorConfig(String projectId, String groupId, int env) {
        this.projectId = projectId;
        this.groupId = groupId;
        this.env = env;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getEnv() {
        return env;
    }
}
