package com.sankuai.saas.foundation.robust;

/**
 * Bundle service for applying Robust patches.
 */
public interface RobustService {
    /**
     * Robust 初始化 task 名称
     */
    String ROBUST_INIT_TASK = "ROBUST_INIT_TASK";

    /**
     * 应用patch
     */
    void loadPatch();
}
