package com.meituan.epassport.manage.utils.imageloader;

/**
 * 250 * 1024 * 1024 = 262,144,000 bytes, which fits in an int.
 */
public class Constants {
    /**
     * Default memory cache size in bytes
     */
    public static final int DEFAULT_MEMORY_CACHE_SIZE = 250 * 1024 * 1024;

    /**
     * Default disk cache size in bytes
     */
    public static final int DEFAULT_DISK_CACHE_SIZE = 250 * 1024 * 1024;

    public static final String EMPTY_VALUE = "";
}
