/*
 * Holds one business's size limit, path rules and clean-on-start and clean-on-exit flags in final
 * fields, plus two storage type constants. The constructor keeps the path arrays as passed, so
 * later changes to them by the caller show through.
 */
package com.sankuai.meituan.mapfoundation.storage;

public class StorageConfiguration {
    public final long maxSize;
    public final String[] includePaths;
    public final String[] excludePaths;
    public final boolean cleanOnStart;
    public final String[] protectedPaths;
    public final boolean cleanOnExit;

    public StorageConfiguration(long maxSize, String[] includePaths, String[] excludePaths, boolean cleanOnStart, String[] protectedPaths, boolean cleanOnExit) {
        this.maxSize = maxSize;
        this.includePaths = includePaths;
        this.excludePaths = excludePaths;
        this.cleanOnStart = cleanOnStart;
        this.protectedPaths = protectedPaths;
        this.cleanOnExit = cleanOnExit;
    }

    // 存储类型
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_SECURE = 2;
}
