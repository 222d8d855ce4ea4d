package com.dianping.titans.offline;

import com.dianping.titans.offline.entity.OfflineConfig;
import com.dianping.titans.offline.entity.OfflineRuleItem;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The offline packages the web container holds, one config per project (scope).
 */
public final class OfflineCenter {
    private static final OfflineCenter INSTANCE = new OfflineCenter();

    private final Map<String, OfflineConfig> configs = new ConcurrentHashMap<>();

    private OfflineCenter() {
    }

    public static OfflineCenter getInstance() {
        return INSTANCE;
    }

    /**
     * A copy of the configs by project.
     */
    public Map<String, OfflineConfig> getAllOfflineConfig() {
        return new HashMap<>(configs);
    }

    public void saveOfflineConfig(String project, OfflineConfig config) {
        if (project != null && config != null) {
            configs.put(project, config);
        }
    }

    /**
     * Drops the project's config and deletes the resource files its rules point at.
     */
    public void removeProjectAssets(String project) {
        OfflineConfig config = project == null ? null : configs.remove(project);
        if (config == null || config.getResource() == null) {
            return;
        }
        for (OfflineRuleItem rule : config.getResource()) {
            if (rule.getResourcePath() != null) {
                new File(rule.getResourcePath()).delete();
            }
        }
    }
}
