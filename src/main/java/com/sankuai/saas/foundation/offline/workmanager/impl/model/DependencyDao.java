package com.sankuai.saas.foundation.offline.workmanager.impl.model;

import java.util.List;

/**
 * Reads and writes of the dependency table: work_spec_id runs after prerequisite_id.
 */
public interface DependencyDao {

    void insertDependency(String workSpecId, String prerequisiteId);

    /**
     * True when every prerequisite of the work has SUCCEEDED (or it has none).
     */
    boolean hasCompletedAllPrerequisites(String id);

    /**
     * The ids this work directly depends on.
     */
    List<String> getPrerequisites(String id);

    /**
     * The ids that directly depend on this work.
     */
    List<String> getDependentWorkIds(String id);
}
